package iron.web.jalepano.browser.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * BroadcastReceiver that updates the favorite state and visibility of the FavoriteBtn.
 */
class FavoriteBtnReceiver extends BroadcastReceiver {
	// The button
	final FavoriteBtn button;

	/**
	 * Constructor
	 * @param button The button
	 */
	FavoriteBtnReceiver(FavoriteBtn button){
		super();
		this.button = button;
	}

	/**
	 * On receive an intent, its action will determine what will happen:
	 *  - Set the button as selected or not
	 *  - hide/show the button depending on the edit text extra
	 * @param context The context of this receiver
	 * @param intent The intent that determines the callback
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("iron.web.jalepano.browser.action_is_fav")) {
			// A missing extra counts as not a favorite.
			button.setSelected(intent.getBooleanExtra(
					"iron.web.jalepano.browser.extra_is_fav", false));
		} else if (intent.getAction().equals("iron.web.jalepano.intent_edit_text_mode")) {
			// A true or absent extra hides the button, and false shows it. This is the opposite of
			// ClearTextBtnReceiver for the same action.
			boolean editing = intent.getBooleanExtra("iron.web.jalepano.extra.edit_text", true);
			if(editing){
				button.setVisibility(View.GONE);
			} else{
				button.setVisibility(View.VISIBLE);
			}
		}
		
		
	}
}
