/*
 * Dialog for naming a bookmark for a path. It shows the path, lets the user edit the proposed
 * name, and passes the entered text to the subclass's onNameEntered when OK is pressed. OK is
 * enabled only while the name is non-empty, and Cancel just closes the dialog.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 
 * 保存文件书签
 * 
 */
public abstract class BookmarkDialog extends BaseDialog
{
	private EditText nameInput;
	private String name;
	private String path;

	protected BookmarkDialog(final Context context, String name, String path)
	{
		super(context);

		// Touches outside the dialog don't cancel it, so a name being edited is not lost by a
		// stray tap.
		this.setCanceledOnTouchOutside(false);

		this.name = name;
		this.path = path;

		setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.ok), new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// nameInput is assigned in onCreate, and the button exists only once the dialog
				// has been created.
				onNameEntered(nameInput.getText().toString());
			}
		});

		setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.cancel), (OnClickListener) null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		// The title and content view must be set before super.onCreate, which builds the alert
		// layout from them.
		LayoutInflater inflater = LayoutInflater.from(getContext());

		View titleLayout = inflater.inflate(R.layout.dialog_title, null);
		final TextView title = (TextView) titleLayout.findViewById(R.id.name);
		title.setText(R.string.bookmark);
		setCustomTitle(titleLayout);

		View updateView = inflater.inflate(R.layout.bookmark, null, false);
		setView(updateView);

		nameInput = (EditText) updateView.findViewById(R.id.name);
		// The initial name is set before the watcher is added, so OK is not re-checked until the
		// first edit.
		nameInput.setText(name);
		nameInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				Button ok = getButton(DialogInterface.BUTTON_POSITIVE);
				// getButton can return null before the alert layout exists, so early text changes
				// are guarded.
				if (ok != null)
				{
					FileUtils.setButtonEnabled(ok, isNameValid(s.toString()));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
		});

		final TextView pathText = (TextView) updateView.findViewById(R.id.path);
		pathText.setText(path);

		super.onCreate(savedInstanceState);

		if(getWindow() != null)
		{
			// Keeps the soft keyboard hidden when the dialog opens.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}

	private boolean isNameValid(String name)
	{
		return !TextUtils.isEmpty(name);
	}

	protected abstract void onNameEntered(String name);
}
