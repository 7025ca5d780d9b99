/*
 * Submits the edit dialog when OK is tapped; submitNewSpeedDial decides from the shared text field
 * whether the URL changed.
 */
package iron.web.jalepano.browser;

import android.app.Dialog;
import android.view.View;

class ChangeDialogOkListener implements View.OnClickListener {
    final ChangeSpeedDialRunnable owner;
    final Dialog dialog;

    ChangeDialogOkListener(ChangeSpeedDialRunnable owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.jsInterface.submitNewSpeedDial(owner.speedDialId, owner.callback, owner.width, owner.height, dialog);
    }
}
