package iron.web.jalepano.browser.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * BroadcastReceiver that shows or hides the ClearTextBtn on edit text mode changes.
 */
class ClearTextBtnReceiver extends BroadcastReceiver {
	// The button
	final ClearTextBtn button;

	/**
	 * Constructor
	 * @param button The button
	 */
	ClearTextBtnReceiver(ClearTextBtn button){
		super();
		this.button = button;
	}

	/**
	 * On receive an intent, its action will determine what will happen:
	 *  - hide/show the button depending on the edit text extra
	 * @param context The context of this receiver
	 * @param intent The intent that determines the callback
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().equals("iron.web.jalepano.intent_edit_text_mode")) {
			// A true or absent extra shows the button, and false hides it. FavoriteBtnReceiver
			// does the inverse for the same action.
			boolean editing = intent.getBooleanExtra("iron.web.jalepano.extra.edit_text", true);
			if(editing){
				button.setVisibility(View.VISIBLE);
			}
			else{
				button.setVisibility(View.GONE);
			}
		}
	}
}
