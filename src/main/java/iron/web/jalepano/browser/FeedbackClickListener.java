/*
 * Handles the send-feedback button of the rate dialog: it records the click with the browser's
 * event tracker and closes the dialog, doing nothing more.
 */
package iron.web.jalepano.browser;

import android.app.AlertDialog;
import android.view.View;

class FeedbackClickListener implements View.OnClickListener{

	final JalepinoBrowser browser;
	final AlertDialog rateDialog;


	FeedbackClickListener(JalepinoBrowser browser, AlertDialog rateDialog) {
		this.browser = browser;
		this.rateDialog = rateDialog; 
	}

	@Override
	public void onClick(View v) {
		browser.eventTracker.track("Rate Us Dialog: Send Feedback Clicked", null);
		rateDialog.dismiss();
	}

}
