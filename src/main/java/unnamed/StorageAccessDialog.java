/*
 * Explains that storage access must be granted and, on OK, opens the system document-tree picker
 * with the caller's request code. It works with a thread waiting on TextFileIo.storageLock. OK
 * clears the value flag before starting the picker. The Cancel button, a back or outside cancel,
 * or a failure to start the picker sets the flag and notifies the lock. The picker's result goes
 * to the activity with requestCode and is not handled in this class.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.text.MessageFormat;

/**
 * Asks the user to pick a document tree. Cancellation is reported through
 * TextFileIo.storageLock: the value flag is set and the lock is notified to wake a waiting
 * thread.
 */
public class StorageAccessDialog extends AlertDialog implements DialogInterface.OnCancelListener  {

    public StorageAccessDialog(final Activity activity, final int requestCode) {
        super(activity);

        setButton(DialogInterface.BUTTON_POSITIVE, activity.getText(R.string.ok), new OnClickListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cleared first, so the flag does not still report an earlier cancellation while
                // the picker is open.
                TextFileIo.storageLock.value = false;

                try {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    activity.startActivityForResult(intent, requestCode);
                }
                catch (Exception e) {
                    // If the picker cannot be started, for example because no app handles
                    // ACTION_OPEN_DOCUMENT_TREE, this counts as a cancellation.
                    onCancel(dialog);
                }
            }
        });

        setButton(DialogInterface.BUTTON_NEGATIVE, activity.getText(R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Called directly because pressing a dialog button dismisses the dialog without
                // firing the cancel listener.
                onCancel(dialog);
            }
        });

        // Covers cancels that bypass the buttons, such as the back key.
        setOnCancelListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.grant_access, null, /*attachToRoot*/false);
        setView(v);

        TextView textView = v.findViewById(R.id.message);
        // The label is wrapped in <b> so that Html.fromHtml turns it into a StyleSpan, which is
        // found below and colored.
        String label = "<b>" + FileUtils.getExternalStorageLabel(getContext()) + "</b>";
        Spanned message = Html.fromHtml(MessageFormat.format(getContext().getString(R.string.grant_access), label));
        SpannableStringBuilder sb = new SpannableStringBuilder(message);
        // The first bold span found also gets the theme accent color. If the text has no bold
        // span, it is shown with only the bold styling, or none.
        StyleSpan spans[] = sb.getSpans(0, message.length(), StyleSpan.class);
        if (spans.length > 0) {
            int start = sb.getSpanStart(spans[0]);
            int end = sb.getSpanEnd(spans[0]);
            int color = ThemeUtils.getThemeAttrData(getContext(), R.attr.colorAccent);
            sb.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        textView.setText(sb);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // true marks a cancellation. notify() requires holding the lock's monitor, hence the
        // synchronized block, and it wakes one thread waiting on the lock.
        TextFileIo.storageLock.value = true;
        synchronized (TextFileIo.storageLock) {
            TextFileIo.storageLock.notify();
        }
    }
}
