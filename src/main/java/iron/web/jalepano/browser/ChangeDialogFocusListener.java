/*
 * Keeps the soft keyboard shown on the edit dialog once the URL field gains focus; losing focus
 * changes nothing.
 */
package iron.web.jalepano.browser;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

class ChangeDialogFocusListener implements View.OnFocusChangeListener {
    final ChangeSpeedDialRunnable owner;
    final Dialog dialog;

    ChangeDialogFocusListener(ChangeSpeedDialRunnable owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
