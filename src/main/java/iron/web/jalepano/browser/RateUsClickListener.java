/*
 * Handles the rate button of the rate dialog: it opens the browser's app store listing through a
 * market: URI view intent, records the click with the event tracker, and closes the dialog.
 */
package iron.web.jalepano.browser;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class RateUsClickListener implements View.OnClickListener
{
	final JalepinoBrowser browser;
	final AlertDialog rateDialog;

	RateUsClickListener(JalepinoBrowser browser, AlertDialog rateDialog)
	{
		this.browser = browser;
		this.rateDialog = rateDialog;
	}

	@Override
	public void onClick(View v) 
	{
		browser.context.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=iron.web.jalepano.browser")));
		browser.eventTracker.track("Rate Us Dialog: Rate Us Clicked", null);
		rateDialog.dismiss();
	}
}
