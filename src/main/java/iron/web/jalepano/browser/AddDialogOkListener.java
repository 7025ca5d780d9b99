/*
 * Submits the add dialog when OK is tapped, handing over the whole dialog view so the URL is read
 * from its usr_url field at click time.
 */
package iron.web.jalepano.browser;

import android.app.Dialog;
import android.view.View;

class AddDialogOkListener implements View.OnClickListener {
    final AddSpeedDialRunnable owner;
    final View view;
    final Dialog dialog;

    AddDialogOkListener(AddSpeedDialRunnable owner, View view, Dialog dialog) {
        this.owner = owner;
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.jsInterface.submitNewSpeedDialFromView(owner.speedDialId, owner.callback, owner.width, owner.height, view, dialog);
    }
}
