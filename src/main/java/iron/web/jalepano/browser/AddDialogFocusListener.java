/*
 * Keeps the soft keyboard shown on the add dialog once the URL field gains focus; losing focus
 * changes nothing.
 */
package iron.web.jalepano.browser;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;

class AddDialogFocusListener implements View.OnFocusChangeListener {
    final AddSpeedDialRunnable owner;
    final Dialog dialog;

    AddDialogFocusListener(AddSpeedDialRunnable owner, Dialog dialog) {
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
