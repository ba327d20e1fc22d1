/*
 * Lets the user pick an integer between min and max. The seek bar holds an offset from min, and
 * the custom title shows the title text with the chosen value, marking the default. OK passes min
 * plus the progress to the subclass's onValueConfirmed. The neutral button resets to the default
 * without closing the dialog, and Cancel only closes it.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Dialog for picking an integer value with a seek bar.
 */
public abstract class SeekBarDialog extends BaseDialog {
    /**
     * Bounds of the range; the bar itself runs from 0 to maxValue - minValue.
     */
    private int minValue;
    private int maxValue;
    private int currentValue;
    private int defaultValue;

    private int titleResId;

    private SeekBar seekBar;
    private TextView valueLabel;

    public SeekBarDialog(Context context, int titleResId, int min, int max, int current,
                         int defaultValue) {
        super(context);

        this.minValue = min;
        this.maxValue = max;
        this.currentValue = current;
        this.defaultValue = defaultValue;
        this.titleResId = titleResId;

        setButton(BUTTON_POSITIVE, context.getText(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Example: with min 8 and progress 4, the confirmed value is 12.
                onValueConfirmed(minValue + seekBar.getProgress());
            }
        });

        setButton(BUTTON_NEGATIVE, context.getText(R.string.cancel), (OnClickListener) null);
        // A null listener still makes the neutral button appear; its real handler is attached in
        // onShow.
        setButton(BUTTON_NEUTRAL, context.getText(R.string.default_value), (OnClickListener) null);

        // Setting the click listener on the button view after show replaces the dialog's own
        // handler, so pressing the button no longer dismisses the dialog.
        this.setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                ((BaseDialog) dialog).getButton(BUTTON_NEUTRAL).setOnClickListener(new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: default 16 with min 8 moves the bar to progress 8. The label is
                        // set here because onProgressChanged ignores programmatic setProgress
                        // calls.
                        int progress = SeekBarDialog.this.defaultValue - SeekBarDialog.this
                                .minValue;
                        seekBar.setProgress(progress);
                        valueLabel.setText(getContext().getText(SeekBarDialog.this
                                .titleResId).toString() + ": " + SeekBarDialog.this
                                .defaultValue + " (" + getContext().getString(R.string
                                .default_value) + ")");
                    }
                });
            }
        });
    }

    /**
     * Final, so subclasses cannot change the layout and only supply onValueConfirmed; title and
     * content view are set before super.onCreate.
     */
    @Override
    final protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View title = inflater.inflate(R.layout.dialog_title, null);
        valueLabel = (TextView) title.findViewById(R.id.name);

        // When the current value equals the default, the opening label adds the default_value text
        // in parentheses after the number.
        String value = null;
        if (currentValue == defaultValue) {
            value = currentValue + " (" + getContext().getString(R.string.default_value) + ")";
        } else {
            value = Integer.toString(currentValue);
        }

        valueLabel.setText(getContext().getString(titleResId) + ": " + value);

        setCustomTitle(title);

        // Inflate content view
        View panel = inflater.inflate(R.layout.seek, null, false);
        setView(panel);

        TextView minText = (TextView) panel.findViewById(R.id.min);
        TextView maxText = (TextView) panel.findViewById(R.id.max);
        minText.setText(Integer.toString(minValue));
        maxText.setText(Integer.toString(maxValue));

        seekBar = (SeekBar) panel.findViewById(R.id.seek);
        // Example: min 8, max 32 and current 12 give a bar maximum of 24 and a starting progress
        // of 4.
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(currentValue - minValue);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the label here; the neutral button sets the label itself.
                if (fromUser) {
                    int value = minValue + progress;
                    String text = null;
                    if (value == defaultValue) {
                        text = value + " (" + getContext().getString(R.string.default_value) + ")";
                    } else {
                        text = Integer.toString(value);
                    }
                    valueLabel.setText(getContext().getText(titleResId).toString() + ": " + text);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        super.onCreate(savedInstanceState);
    }

    /**
     * Receives the chosen value, min plus progress, when OK is pressed.
     */
    protected abstract void onValueConfirmed(int value);
}
