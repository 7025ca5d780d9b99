/*
 * Ends the edit-speed-dial dialog without changes: the page's callback is answered with
 * invokeScript's empty arguments, then the dialog is dismissed.
 */
package iron.web.jalepano.browser;

import android.app.Dialog;
import android.view.View;

class ChangeDialogCancelListener implements View.OnClickListener {
    final ChangeSpeedDialRunnable owner;
    final Dialog dialog;

    ChangeDialogCancelListener(ChangeSpeedDialRunnable owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.jsInterface.invokeScript(owner.callback, owner.speedDialId);
        dialog.dismiss();
    }
}
