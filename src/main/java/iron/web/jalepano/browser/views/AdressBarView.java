/*
 * A layout container whose visibility follows full-screen mode. It registers its receiver for the
 * enter and exit full-screen actions as it is constructed and unregisters it when detached from
 * the window.
 */
package iron.web.jalepano.browser.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The bar that holds the address field and its buttons; AdressBarReceiver hides it in full screen.
 */
public class AdressBarView extends LinearLayout {

	/**
	 * Field initializers run before the constructor body, so the receiver exists when
	 * registerReceiver uses it.
	 */
	private BroadcastReceiver receiver = new AdressBarReceiver(this);

	public AdressBarView(Context context) {
		super(context);
		registerReceiver();
	}

	public AdressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		registerReceiver();
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("iron.web.jalepano.action_enter_full_screen");
		filter.addAction("iron.web.jalepano.action_exit_full_screen");
		LocalBroadcastManager.getInstance(getContext())
				.registerReceiver(receiver, filter);
	}

	/**
	 * The screen is gone: its receiver goes with it.
	 */
	@Override
	protected void onDetachedFromWindow() {
		// The receiver is registered in the constructor, not on attach, so a view re-attached
		// after detaching hears nothing more.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
		super.onDetachedFromWindow();
	}
}
