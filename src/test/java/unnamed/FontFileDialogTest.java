/*
 * Sets up Robolectric's external storage with a folder, a text file and a copy of a real TrueType
 * font from the host machine's font folder, then shows FontFileDialog over SettingsActivity. It
 * waits for the list to fill, checks that the folder and the font appear while the text file does
 * not, then clicks the font row and confirms. Last it reads the fontType and fontPath preferences
 * the dialog wrote.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.draravel.edit.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** The external font chooser lists folders and font files and stores a real font's path. */
@RunWith(RobolectricTestRunner.class)
public class FontFileDialogTest {

    @Test
    public void listsFontsAndStoresChosenFont() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        new File(storage, "Fonts").mkdir();
        // A non-font file the list must leave out.
        new File(storage, "readme.txt").createNewFile();
        File font = new File(storage, "DejaVuSerif.ttf");
        // The test needs the host's DejaVu fonts installed. REPLACE_EXISTING lets the copy
        // overwrite a file already at that path.
        Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf").toPath(), font.toPath(),
                StandardCopyOption.REPLACE_EXISTING);

        // SettingsFragment opens it over its activity when "external font" is chosen.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        FontFileDialog dialog = new FontFileDialog(activity);
        dialog.show();
        ListView list = (ListView) dialog.findViewById(R.id.listView);
        // The list fills on a later looper turn, so this polls up to 100 times, 30 ms apart.
        for (int i = 0; i < 100 && list.getCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        List<String> names = new ArrayList<>();
        // Stays -1 until the font's row is found; the assert below fails the test if it never is.
        int fontRow = -1;
        for (int i = 0; i < list.getCount(); i++) {
            File file = (File) list.getItemAtPosition(i);
            names.add(file.getName());
            if (file.getName().equals(font.getName())) {
                fontRow = i;
            }
        }
        assertTrue(names.toString(), names.contains("Fonts"));
        assertTrue(names.toString(), fontRow >= 0);
        assertFalse(names.toString(), names.contains("readme.txt"));

        // OK stays disabled until a font is picked.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        shadowOf(list).performItemClick(fontRow);
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's queued work so the preferences are written before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("FONT_EXTERNAL", prefs.getString("fontType", null));
        assertEquals(font.getPath(), prefs.getString("fontPath", null));
        assertFalse(dialog.isShowing());
    }
}
