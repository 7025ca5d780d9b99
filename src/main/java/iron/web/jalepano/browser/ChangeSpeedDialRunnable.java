/*
 * Shows, on the UI thread, the dialog for editing an existing speed dial, prefilled with its
 * current URL and offering cancel, delete and OK. Unlike the add flow, it stores the text field
 * and the starting URL on the shared JavaScriptInterface. submitNewSpeedDial later reads them to
 * decide whether anything changed. The listeners read the id, both callbacks and the size from
 * this object.
 */
package iron.web.jalepano.browser;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

class ChangeSpeedDialRunnable implements Runnable {
    final JavaScriptInterface jsInterface;
    final String originalUrl;
    final int speedDialId;
    final String callback;
    final int width;
    final int height;
    final String deleteCallback;

    ChangeSpeedDialRunnable(JavaScriptInterface jsInterface, String originalUrl, int speedDialId, String callback, int width, int height, String deleteCallback) {
        this.jsInterface = jsInterface;
        this.originalUrl = originalUrl;
        this.speedDialId = speedDialId;
        this.callback = callback;
        this.width = width;
        this.height = height;
        this.deleteCallback = deleteCallback;
    }

    @Override
    public void run() {
        LayoutInflater li = LayoutInflater.from(jsInterface.browser.getActivity());
        View promptsView = li.inflate(
                R.layout.change_speeddial_dialog, null);

        Dialog dialog = new Dialog(jsInterface.browser.getActivity(), android.R.style.Theme_Translucent_NoTitleBar);


        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(promptsView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Not cancelable, so every exit goes through a button or the editor action, and the page
        // always gets a callback.
        dialog.setCancelable(false);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // These writes must happen before any OK or Go press, because submitNewSpeedDial reads
        // urlEditText and originalUrl; opening another edit dialog replaces both.
        jsInterface.urlEditText = (EditText) promptsView.findViewById(R.id.usr_url);
        jsInterface.urlEditText.setText(originalUrl);
        // Selecting the prefilled text lets new typing replace it outright.
        jsInterface.urlEditText.selectAll();
        jsInterface.originalUrl = originalUrl;

        Button cancelButton = (Button) promptsView.findViewById(R.id.cancel_btn);
        Button deleteButton = (Button) promptsView.findViewById(R.id.delete_btn);
        Button okButton = (Button) promptsView.findViewById(R.id.ok_btn);

        jsInterface.urlEditText.setOnFocusChangeListener(new ChangeDialogFocusListener(this,dialog));
        jsInterface.urlEditText.setOnEditorActionListener(new ChangeDialogEditorListener(this,dialog));
        cancelButton.setOnClickListener(new ChangeDialogCancelListener(this,dialog));
        deleteButton.setOnClickListener(new ChangeDialogDeleteListener(this,dialog));
        okButton.setOnClickListener(new ChangeDialogOkListener(this,dialog));

        dialog.show();
    }
}
