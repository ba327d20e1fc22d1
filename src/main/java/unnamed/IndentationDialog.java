/*
 * Lets the user pick tab indentation or a number of spaces, saved under the "indentation"
 * preference with 0 meaning tabs. onCreate builds the title and body, loads the saved value into
 * the radio buttons and the count field, and wires listeners. Those listeners keep the two radio
 * buttons exclusive and call updateOkButton, which allows tabs or a space count from 1 to 50. The
 * positive button writes the preference and then has FileUtils reload the indentation setting.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

public class IndentationDialog extends BaseDialog {

    private RadioButton tabButton;
    private RadioButton spaceButton;
    private EditText spaceInput;

    public IndentationDialog(Context context) {
        super(context);

        // Keeps a stray outside tap from closing the dialog and throwing away the edit.
        setCanceledOnTouchOutside(false);

        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // A checked tab button stores 0. Otherwise the typed count is stored, so "8"
                    // stores 8. A parse failure goes to the catch below and shows an error instead
                    // of being saved.
                    int indent = tabButton.isChecked() ? 0 : Integer.parseInt(spaceInput.getText().toString());

                    PreferenceManager.getDefaultSharedPreferences(getContext()).
                        edit().
                        putInt("indentation", indent).
                        apply();

                    // apply() updates the in-memory preferences at once, so this reload already
                    // sees the new value.
                    FileUtils.loadIndentation(getContext());
                }
                catch (Throwable ex) {
                    FileUtils.showErrorResource(getContext(), R.string.operation_failed, ex, true);
                }
            }
        });

        // A null listener means Cancel only closes the dialog and saves nothing.
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_title, null /*root*/);
        TextView name = view.findViewById(R.id.name);
        name.setText(R.string.indentation);
        setCustomTitle(view);


        view = inflater.inflate(R.layout.indent, null, false);
        setView(view);

        tabButton = view.findViewById(R.id.tabRadio);
        spaceButton = view.findViewById(R.id.spaceRadio);
        spaceInput = view.findViewById(R.id.spaceText);
        TextView text1 = view.findViewById(R.id.spaceText1);
        TextView text2 = view.findViewById(R.id.spaceText2);

        String spaceChar = getContext().getString(R.string.space_char);
        // Splits the label resource around its %d so the text can sit on both sides of the input
        // field. "Use %d spaces" gives "Use " and " spaces". If %d comes last, split drops the
        // trailing empty part and leaves one piece, so the else branch puts all the text after the
        // field.
        String parts[] = spaceChar.split("%d");
        if (parts.length == 2) {
            text1.setText(parts[0]);
            text2.setText(parts[1]);
        } else {
            text1.setText(null);
            text2.setText(spaceChar.replace("%d", ""));
        }

        // Move the cursor to the end of the text and drop the focus
        spaceInput.post(new Runnable() {
            @Override
            public void run() {
                spaceInput.setSelection(spaceInput.getText().length());
                spaceInput.clearFocus();
            }
        });

        int indent = PreferenceManager.getDefaultSharedPreferences(getContext()).
            getInt("indentation", 0);
        // A missing or 0 preference means tabs. The field is pre-filled with 4 but disabled, so
        // switching to spaces starts from 4.
        if (indent == 0) {
            tabButton.setChecked(true);
            spaceButton.setChecked(false);
            spaceInput.setText(Integer.toString(4));
            spaceInput.setEnabled(false);
        } else {
            tabButton.setChecked(false);
            spaceButton.setChecked(true);
            spaceInput.setText(Integer.toString(indent));
            spaceInput.setEnabled(true);
        }

        tabButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each radio button unchecks the other. The nested calls stop because setChecked
                // on a button already in that state fires no listener.
                spaceButton.setChecked(!isChecked);
                spaceInput.setEnabled(!isChecked);
                updateOkButton();
            }
        });

        spaceButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tabButton.setChecked(!isChecked);
                spaceInput.setEnabled(isChecked);
                updateOkButton();
            }
        });

        spaceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateOkButton();
            }
        });

        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the dialog opens, since the field starts unfocused.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Enables OK whenever tabs are chosen. For spaces, the text must parse to a value from 1 to
     * 50: "4" enables it, while "0", "51", an empty field or non-digits disable it.
     */
    private void updateOkButton() {
        boolean enabled = false;
        if (tabButton.isChecked()) {
            enabled = true;
        } else {
            try {
                int i = Integer.parseInt(spaceInput.getText().toString());
                if (i > 0 && i <= 50)
                    enabled = true;
            } catch (Throwable ignored) {
            }
        }

        getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enabled);
    }

}
