package iron.web.jalepano.browser.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * A BroadcastReceiver to handle fullscreen events on the AdressBarView
 */
class AdressBarReceiver extends BroadcastReceiver {
	// the AdressBarView
	final AdressBarView view;
	
	/**
	 * Constructor
	 * @param view The AdressBarView
	 */
	AdressBarReceiver(final AdressBarView view){
		super();
		this.view = view;
	}

	/**
	 * On receive this intent action, hide/show the AdressBarView for fullscreen
	 * events.
	 * 
	 * @param intent
	 *            Its action determines what is intended
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		// Exiting fullscreen shows the bar. Entering uses GONE, so the bar frees its space.
		// ExitFullScreenReceiver does the opposite.
		if ("iron.web.jalepano.action_exit_full_screen".equals(action)) {
			view.setVisibility(View.VISIBLE);
		} else if ("iron.web.jalepano.action_enter_full_screen".equals(action)) {
			view.setVisibility(View.GONE);
		}
	}
}
