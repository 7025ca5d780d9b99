/*
 * Closes the add-speed-dial dialog without a URL, first answering the page's callback with
 * invokeScript's empty arguments so the page always hears back.
 */
package iron.web.jalepano.browser;

import android.app.Dialog;
import android.view.View;

class AddDialogCancelListener implements View.OnClickListener {
    final AddSpeedDialRunnable owner;
    final Dialog dialog;

    AddDialogCancelListener(AddSpeedDialRunnable owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.jsInterface.invokeScript(owner.callback, owner.speedDialId);
        dialog.dismiss();
    }
}
