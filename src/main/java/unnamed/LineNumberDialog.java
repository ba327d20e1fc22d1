/*
 * Asks for a line number from 1 to maxLine. The base TextInputDialog enables OK through
 * isValidInput, and the OK handler parses the text and passes it to the subclass's onLineEntered.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import java.text.MessageFormat;

/**
 * Dialog for entering a line number
 */
public abstract class LineNumberDialog extends TextInputDialog {

    private int maxLine;

    public LineNumberDialog(Context context, int maxLine) {
        super(context);
        this.maxLine = maxLine;

        setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // OK is enabled only for text that isValidInput accepts, so a parse failure
                    // here is simply ignored and onLineEntered is not called.
                    onLineEntered(Integer.parseInt(getInputText()));
                }
                catch (NumberFormatException ex) {
                    // do nothing
                }
            }
        });

        setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    @Override
    protected void setLabelText(TextView v) {
        // maxLine fills the enter_line placeholder. Passing it as a string stops MessageFormat
        // from adding digit grouping, so it shows "1200" rather than "1,200".
        v.setText(MessageFormat.format(getContext().getString(R.string.enter_line), Integer.toString(maxLine)));
    }

    @Override
    protected void setTitleText(TextView v) {
        v.setText(R.string.goto_line);
    }

    @Override
    protected void configureInput(EditText v) {
        super.configureInput(v);
        // A number keyboard without the signed flag, so a minus sign cannot be typed.
        v.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    protected boolean isValidInput(String text) {
        try {
            int i = Integer.parseInt(text);
            // With maxLine 100, "1" to "100" pass while "0" and "101" fail. Text too long for an
            // int, such as "99999999999", throws and returns false.
            return i >= 1 && i <= maxLine;
        }
        catch (NumberFormatException ex) {
            return false;
        }
    }

    protected abstract void onLineEntered(int line);
}
