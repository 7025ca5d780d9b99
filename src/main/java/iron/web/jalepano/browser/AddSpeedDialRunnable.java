/*
 * Builds and shows, on the UI thread, the full-screen dialog for entering a new speed dial's URL.
 * The four listeners keep a reference back to this object and read its id, callback and size
 * fields when the user acts. Those values therefore travel unchanged from the page's addSpeedDial
 * call to submitNewSpeedDialFromView or invokeScript.
 */
package iron.web.jalepano.browser;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

class AddSpeedDialRunnable implements Runnable {
    final JavaScriptInterface jsInterface;
    final int speedDialId;
    final String callback;
    final int width;
    final int height;

    AddSpeedDialRunnable(JavaScriptInterface jsInterface, int speedDialId, String callback, int width, int height) {
        this.jsInterface = jsInterface;
        this.speedDialId = speedDialId;
        this.callback = callback;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        LayoutInflater li = LayoutInflater.from(jsInterface.browser.getActivity());
        View promptsView = li.inflate(
                R.layout.add_url_dialog, null);

        Dialog dialog = new Dialog(jsInterface.browser.getActivity(), android.R.style.Theme_Translucent_NoTitleBar);


        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(promptsView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Back presses and outside taps cannot close it, so the dialog only ends through OK,
        // Go/Enter or Cancel, each of which answers the page's callback.
        dialog.setCancelable(false);


        View okButton = promptsView.findViewById(R.id.add_url_ok_btn);
        View cancelButton = promptsView.findViewById(R.id.add_url_cancel_btn);

        EditText urlEditText = (EditText) promptsView.findViewById(R.id.usr_url);

        // The window resizes rather than pans while the keyboard is up.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);



        urlEditText.setOnFocusChangeListener(new AddDialogFocusListener(this,dialog));
        urlEditText.setOnEditorActionListener(new AddDialogEditorListener(this,promptsView,dialog));
        okButton.setOnClickListener(new AddDialogOkListener(this,promptsView,dialog));
        cancelButton.setOnClickListener(new AddDialogCancelListener(this,dialog));

        dialog.show();
    }
}
