/*
 * Handles the OK button of the syntax dialog by starting a SyntaxTask only when a syntax has been
 * chosen and it differs from the one shown when the dialog opened.
 */
package unnamed;

import android.content.DialogInterface;

class SyntaxConfirmListener implements DialogInterface.OnClickListener {
    final SyntaxMenuItem menuItem;
    final String current;

    SyntaxConfirmListener(SyntaxMenuItem menuItem, String current) {
        this.menuItem = menuItem;
        this.current = current;
    }

    @Override
    public void onClick(DialogInterface dlg, int i) {
        // Re-picking the current syntax, or confirming without any choice, does nothing.
        if (menuItem.selectedSyntax != null && !menuItem.selectedSyntax.equals(current)) {
            FileUtils.executeTask(new SyntaxTask(this, menuItem.menu.activity, false), new Void[0]);
        }
    }
}
