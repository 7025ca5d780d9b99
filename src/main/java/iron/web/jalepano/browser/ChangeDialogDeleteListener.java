/*
 * Removes the dial being edited by calling the page's delete callback with its id; for example,
 * deleteCallback "del" and id 7 run javascript:del(7) in the main WebView.
 */
package iron.web.jalepano.browser;

import android.app.Dialog;
import android.view.View;

class ChangeDialogDeleteListener implements View.OnClickListener {
    final ChangeSpeedDialRunnable owner;
    final Dialog dialog;

    ChangeDialogDeleteListener(ChangeSpeedDialRunnable owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.jsInterface.browser.getWebView().loadUrl("javascript:"+owner.deleteCallback+"("+owner.speedDialId+")");
        dialog.dismiss();
    }
}
