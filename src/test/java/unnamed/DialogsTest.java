/*
 * Each test starts an activity of the app's theme and drives one or more of the shared dialogs
 * through their views, recording every callback in the chosen list. The first test covers the
 * options list, the message dialog, a wheel dialog that ignores back, and a list popup. The second
 * covers input validation toggling the OK button and a seek bar dialog's reset and confirm. The
 * third picks a colour by touch and by typed hex.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draravel.edit.view.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The shared dialogs show what they are given and hand back what the user chose. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /** Hosts the dialogs in the app's theme, as its screens do. */
    public static class Host extends BaseActivity {
    }

    /**
     * One list per test instance; entries pile up in call order across dialogs, so later
     * assertions include earlier choices.
     */
    private final List<String> chosen = new ArrayList<>();

    /**
     * Each call builds and starts a new activity, so the dialogs get a window of the app's theme.
     */
    private Activity host() {
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    /**
     * Runs only the main looper's queued work, with no sleep, since these dialogs work on the main
     * thread only.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first view of the type in pre-order, checking the root
     * itself first; it gives null when nothing matches.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void optionsMessageWheelAndListPopup() {
        Activity activity = host();
        OptionsDialog options = new OptionsDialog(activity, Arrays.<OptionItem>asList(
                new OptionItem("Local", R.drawable.ic_folder_24dp) {
                    public void onSelected() {
                        chosen.add("Local");
                    }
                },
                new OptionItem("FTP", R.drawable.ic_net_24dp) {
                    public void onSelected() {
                        chosen.add("FTP");
                    }
                }));
        options.show();
        idle();
        ListView list = (ListView) find(options.getWindow().getDecorView(), ListView.class);
        // Builds row 1 straight from the adapter, so the check does not depend on the list having
        // laid out its children.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("FTP", ((TextView) row.findViewById(R.id.text)).getText().toString());
        // Position 1 runs the FTP item's onSelected and dismisses the dialog.
        list.performItemClick(row, 1, 1);
        assertEquals(Arrays.asList("FTP"), chosen);
        assertFalse(options.isShowing());

        MessageDialog message = new MessageDialog(activity, "Rate", "Enjoying it?");
        message.show();
        idle();
        assertEquals("Rate", ((TextView) message.findViewById(R.id.name)).getText().toString());
        assertEquals("Enjoying it?", ((TextView) message.findViewById(R.id.message)).getText().toString());

        // After onBackPressed below the dialog is still showing, so back does not close it in this
        // mode.
        WheelDialog wheel = new WheelDialog(activity, false);
        wheel.show();
        idle();
        assertTrue(wheel.isShowing());
        wheel.onBackPressed();
        assertTrue(wheel.isShowing());

        ListPopup popup = new ListPopup(activity, Arrays.<ListPopup.ActionItem>asList(
                new ListPopup.ActionItem(R.string.select) {
                    public void invoke() {
                        chosen.add("Select");
                    }
                },
                new ListPopup.ActionItem(R.string.paste) {
                    public void invoke() {
                        chosen.add("Paste");
                    }
                }));
        // Shown at an offset of 10 by 10 from the top-left of the decor view.
        popup.showAt(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, 10, 10);
        idle();
        assertTrue(popup.isShowing());
        // The popup's content is reached through the latest PopupWindow the application shadow
        // recorded.
        PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView items = window.getContentView().findViewById(R.id.listView);
        // A null view is enough, because the popup acts on the position; index 1 is the Paste
        // item.
        items.performItemClick(null, 1, 1);
        assertFalse(popup.isShowing());
        // "FTP" is still there from the options dialog above, which shows the list is shared.
        assertEquals(Arrays.asList("FTP", "Paste"), chosen);
    }

    @Test
    public void textInputAndSeekBar() {
        Activity activity = host();
        TextInputDialog input = new TextInputDialog(activity) {
            protected void setTitleText(TextView v) {
                v.setText("New file");
            }

            protected void setLabelText(TextView v) {
                v.setText("Name");
            }

            protected boolean isValidInput(String text) {
                return text.endsWith(".txt");
            }
        };
        // The positive button has to be set before show() so that getButton can return it and
        // validation can toggle it.
        input.setButton(DialogInterface.BUTTON_POSITIVE, "OK", (DialogInterface.OnClickListener) null);
        input.show();
        idle();
        EditText name = (EditText) find(input.getWindow().getDecorView(), EditText.class);
        // The field starts empty, which fails isValidInput, so OK starts disabled.
        assertFalse(input.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // Validation runs again on every text change, so the button follows each edit both ways.
        name.setText("a.txt");
        assertTrue(input.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        name.setText("a.tx");
        assertFalse(input.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());

        // The label starts at 20. The neutral button moves it to 16 and the bar's progress to 8,
        // which is 16 minus the 8 passed second, so progress is counted from that lower bound.
        SeekBarDialog seek = new SeekBarDialog(activity, R.string.font_size, 8, 56, 20, 16) {
            protected void onValueConfirmed(int value) {
                chosen.add("size " + value);
            }
        };
        seek.show();
        idle();
        TextView label = seek.findViewById(R.id.name);
        assertEquals(activity.getString(R.string.font_size) + ": 20", label.getText().toString());
        seek.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(8, ((SeekBar) seek.findViewById(R.id.seek)).getProgress());
        // After the reset the label marks 16 as the default value.
        assertTrue(label.getText().toString().endsWith("16 (" + activity.getString(R.string.default_value) + ")"));
        // Confirming hands the shown value, 16, to onValueConfirmed, not the raw progress of 8.
        seek.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("size 16"), chosen);
    }

    @Test
    public void colorPickerReturnsPickedAndTypedHex() {
        Activity activity = host();
        ColorPickerDialog dialog = new ColorPickerDialog(activity) {
            protected void onColorChosen(String color) {
                chosen.add(color);
            }
        };
        dialog.show();
        idle();
        ColorPicker picker = dialog.findViewById(R.id.picker);
        // A touch on the wheel's rightmost point picks pure red.
        int cx = picker.getWidth() / 2;
        int cy = picker.getHeight() / 2;
        int edge = Math.min(cx, cy) - ThemeUtils.dpToPixelsRounded(activity.getResources(), 16);
        long t = SystemClock.uptimeMillis();
        // Down, move and up all land on one point, so the picked colour comes from that spot
        // alone.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx + edge, cy, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, cx + edge, cy, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, cx + edge, cy, 0));
        EditText hex = dialog.findViewById(R.id.color);
        assertEquals("FF0000", hex.getText().toString());
        // Confirming reports the picked colour as "#FF0000", the first entry expected at the end.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The same dialog is shown again, so the picker and hex field fetched above are still the
        // live views.
        dialog.show();
        idle();
        // An empty hex field disables OK.
        hex.setText("");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // Text with a non-hex character is not kept, and the field ends up empty.
        hex.setText("a1g");
        assertEquals("", hex.getText().toString());
        // Two hex digits count as the low byte: the picker turns opaque with blue AB, and the
        // reported colour is padded on the left to "#0000AB".
        hex.setText("ab");
        assertEquals(0xFF0000AB, picker.getColor());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("#FF0000", "#0000AB"), chosen);
    }
}
