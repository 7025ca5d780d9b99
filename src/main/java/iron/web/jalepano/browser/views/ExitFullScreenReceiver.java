package iron.web.jalepano.browser.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * A BroadcastReceiver to handle fullscreen events.
 */
class ExitFullScreenReceiver extends BroadcastReceiver {
	// the ImageView to handle
	final ExitFullScreenImageView view;
	

	/**
	 * Constructor
	 * @param view The ImageView
	 */
	ExitFullScreenReceiver(final ExitFullScreenImageView view){
		super();
		this.view = view;
	}

	/**
	 * On receive an intent, the action will determine what will happen:
	 * show/hide the ImageView accordingly to the fullscreen event.
	 * @param context Context of the receiver
	 * @param intent The intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The inverse of AdressBarReceiver: the view is visible only in fullscreen, and otherwise
		// GONE so it takes no space.
		if ("iron.web.jalepano.action_exit_full_screen".equals(action)) {
			view.setVisibility(View.GONE);

		} else if ("iron.web.jalepano.action_enter_full_screen".equals(action)) {
			view.setVisibility(View.VISIBLE);
		}

	}
}
