/*
 * Submits the edit dialog on the keyboard Go action or an Enter key. The URL is read from the
 * field that ChangeSpeedDialRunnable stored on JavaScriptInterface, not from a passed view.
 */
package iron.web.jalepano.browser;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class ChangeDialogEditorListener implements TextView.OnEditorActionListener {
    final ChangeSpeedDialRunnable owner;
    final Dialog dialog;

    ChangeDialogEditorListener(ChangeSpeedDialRunnable owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Returning false for any other action leaves it to the text field's default handling.
        if (actionId == EditorInfo.IME_ACTION_GO || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            owner.jsInterface.submitNewSpeedDial(owner.speedDialId, owner.callback, owner.width, owner.height, dialog);
            return true;
        } else
            return false;
    }
}
