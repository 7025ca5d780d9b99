package iron.web.jalepano.browser;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

/**
* when "yes" button is clicked, the last session will be loaded to the browser.
* if check box is checked, the user's choice (the "yes" button) will be saved 
* in preferences.
*
*/
class SessionKeepYesListener implements View.OnClickListener 
{
	final JalepinoBrowser browser;
	final AlertDialog sessionDialog;
	final View dialogView;
	
	SessionKeepYesListener(JalepinoBrowser browser, View dialogView, AlertDialog sessionDialog) 
	{
		this.browser = browser;
		this.dialogView = dialogView;
		this.sessionDialog = sessionDialog;
	}
	
	@Override
	public void onClick(View v) 
	{
		// The session is kept even if the box is unchecked. The checkbox only decides whether
		// "true" is stored under "Consts.LOAD_PREV_SESS".
		browser.browserReceiver.keepSession();
		boolean checked = ((CheckBox)dialogView.findViewById(R.id.remember_decision)).isChecked();
		if (checked) 
		{
			browser.setPreference("Consts.LOAD_PREV_SESS", "true");
		}
		sessionDialog.dismiss();
	}
}
