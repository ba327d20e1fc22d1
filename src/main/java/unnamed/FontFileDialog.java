/*
 * A file chooser that shows only font files. A chosen file is first test-loaded as a Typeface.
 * Only if that works is it stored in the default shared preferences as the external font, and the
 * dialog is then dismissed.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * Dialog for picking font files
 */
public class FontFileDialog extends FileChooserDialog {

	public FontFileDialog(Context context) {
		super(context);
	}

	@Override
    protected boolean isFileVisible(File file) {
		return FileUtils.isFontFile(file);
	}

	@Override
	protected void onFileChosen(File result) {
		if (result == null)
			return;

		try {
			// The load only checks that the file is usable, and the Typeface is discarded. On any
			// failure an error is shown, the preferences stay unchanged and the dialog stays open.
			Typeface.createFromFile(result);
		}
		catch (Throwable ex) {
			FileUtils.showErrorResource(getContext(),
				R.string.font_file_error, null, false);
			return;
		}

		PreferenceManager.getDefaultSharedPreferences(getContext()).
			edit().
			putString("fontType", "FONT_EXTERNAL").
			putString("fontPath", result.getPath()).
			apply();

		dismiss();
	}
}
