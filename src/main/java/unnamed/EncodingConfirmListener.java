/*
 * Handles the OK button of the encoding dialog by starting an EncodingTask only when a choice has
 * been made and it differs from the charset the dialog opened with.
 */
package unnamed;

import android.content.DialogInterface;

class EncodingConfirmListener implements DialogInterface.OnClickListener {
    final EncodingMenuItem menuItem;
    final String current;

    EncodingConfirmListener(EncodingMenuItem menuItem, String current) {
        this.menuItem = menuItem;
        this.current = current;
    }

    @Override
    public void onClick(DialogInterface dlg, int i) {
        // A null choice, or one equal to the current charset, for example picking the file's own
        // encoding, closes the dialog without reloading anything.
        if (menuItem.selectedEncoding != null && !menuItem.selectedEncoding.equals(current)) {
            FileUtils.executeTask(new EncodingTask(this, menuItem.menu.activity, false), new Void[0]);
        }
    }
}
