/*
 * Base class for dialogs with a single text field. Subclasses supply the title, the label and a
 * validity test. The final onCreate builds the title and the label_edit body, and configureInput
 * attaches a watcher that enables OK only when isValidInput accepts the text. onStart checks the
 * current text again when the dialog is shown, so OK starts in the right state, and getInputText
 * lets subclass button handlers read the field.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Base class for dialogs that show a text input
 */
public abstract class TextInputDialog extends BaseDialog {

    private EditText inputField;

    protected TextInputDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    protected abstract void setTitleText(TextView v);
    protected abstract void setLabelText(TextView v);
    /**
     * Called on each text change and when the dialog starts, so it must handle any string,
     * including an empty one.
     */
    protected abstract boolean isValidInput(String text);

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_title, null /*root*/);
        setTitleText((TextView)view.findViewById(R.id.name));
        setCustomTitle(view);

        view = inflater.inflate(R.layout.label_edit, null, false);
        setView(view);
        setLabelText((TextView)view.findViewById(R.id.label));

        // inputField stays null until this runs, so getInputText must not be called before
        // onCreate.
        inputField = view.findViewById(R.id.name);
        configureInput(inputField);

        super.onCreate(savedInstanceState);

        if (getWindow() != null)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Subclasses that override this must call super to keep the OK validation, as LineNumberDialog
     * does before it sets its input type.
     */
    protected void configureInput(EditText v) {
        v.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                Button okButton = getButton(DialogInterface.BUTTON_POSITIVE);
                // getButton can return null before the dialog's buttons exist, so the check is
                // skipped until then.
                if (okButton != null)
                    FileUtils.setButtonEnabled(okButton, isValidInput(s.toString()));
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With an empty field in LineNumberDialog, isValidInput("") fails, so OK starts out
        // disabled.
        Button okButton = getButton(DialogInterface.BUTTON_POSITIVE);
        if (okButton != null)
            FileUtils.setButtonEnabled(okButton, isValidInput(inputField.getText().toString()));
    }

    protected final String getInputText() {
        return inputField.getText().toString();
    }
}
