package iron.web.jalepano.browser;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

/**
 * when "no" button is clicked, the browser's session receiver will be notified
 * about user's choice. if check box is checked, the user's choice (the "no"
 * button) will be saved in preferences.
 */
class SessionKeepNoListener implements View.OnClickListener {

	final JalepinoBrowser browser;
	final AlertDialog sessionDialog;
	final View dialogView;
	final boolean loadPrevSession;

	SessionKeepNoListener(JalepinoBrowser browser, boolean loadPrevSession, View dialogView, AlertDialog sessionDialog) {
		this.browser = browser;
		this.loadPrevSession = loadPrevSession;
		this.dialogView = dialogView;
		this.sessionDialog = sessionDialog;
	}

	@Override
	public void onClick(View v) {
		// Passes the flag given at construction, not a fixed false, so the caller decides what
		// "no" means to the receiver. Only a checked box stores "false" under the same key as the
		// yes listener.
		browser.browserReceiver.setLoadPrevSession(loadPrevSession);
		boolean checked = ((CheckBox) dialogView.findViewById(R.id.remember_decision)).isChecked();
		if (checked) {
			browser.setPreference("Consts.LOAD_PREV_SESS", "false");
		}
		sessionDialog.dismiss();
	}
}
