/*
 * Handles the not-now button of the rate dialog by recording the click with the event tracker and
 * closing the dialog without opening anything.
 */
package iron.web.jalepano.browser;

import android.app.AlertDialog;
import android.view.View;

class NotNowClickListener implements View.OnClickListener{

	final JalepinoBrowser browser;
	final AlertDialog rateDialog;


	NotNowClickListener(JalepinoBrowser browser, AlertDialog rateDialog) {
		this.browser = browser;
		this.rateDialog = rateDialog;
	}

	@Override
	public void onClick(View v){
		browser.eventTracker.track("Rate Us Dialog: Not Now Clicked", null);
		rateDialog.dismiss();
	}

}
