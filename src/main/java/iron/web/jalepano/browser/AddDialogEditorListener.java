/*
 * Submits the add dialog's URL when the keyboard sends its Go action or an Enter key arrives from
 * the URL field. The inflated dialog view is passed along so the typed text is read from it.
 */
package iron.web.jalepano.browser;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class AddDialogEditorListener implements TextView.OnEditorActionListener {
    final AddSpeedDialRunnable owner;
    final View view;
    final Dialog dialog;

    AddDialogEditorListener(AddSpeedDialRunnable owner, View view, Dialog dialog) {
        this.owner = owner;
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Soft-keyboard actions can arrive with a null event, hence the null check; returning
        // false for anything else leaves the key to the field's default handling.
        if (actionId == EditorInfo.IME_ACTION_GO || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            owner.jsInterface.submitNewSpeedDialFromView(owner.speedDialId, owner.callback, owner.width, owner.height, view, dialog);
            return true;
        } else
            return false;
    }
}
