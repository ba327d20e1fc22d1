package unnamed;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Plain-text access to the system clipboard.
 */
public class ClipboardUtils {

    /**
     * Whether the clipboard holds text (of any text MIME type).
     */
    public static boolean hasClipText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipDescription description = clipboard.getPrimaryClipDescription();
        return clipboard.hasPrimaryClip() && description != null && description.hasMimeType("text/*");
    }

    /**
     * Puts the text on the clipboard as plain text.
     */
    public static void setClipText(Context context, CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * The first clip item as text, or null when the clipboard is empty.
     */
    public static CharSequence getClipText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }

        return clip.getItemAt(0).coerceToText(context);
    }
}
