package iron.web.jalepano.browser.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Layout bar for the two fullscreen actions. What it does with them is decided in NavBarReceiver,
 * which is given this view.
 */
public class NavBarView extends LinearLayout {

	private BroadcastReceiver receiver = new NavBarReceiver(this);

    /**
     * Constructor
     * @param context
     */
	public NavBarView(Context context) {
		super(context);
		registerReceiver();
	}
	
    /**
     * Constructor
     * @param context
     * @param attrs
     */
	public NavBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		registerReceiver();
	}
	
    /**
     * Registers a BroadcastReceiver to handle fullscreen events (enter/exit fullscreen)
     */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("iron.web.jalepano.action_enter_full_screen");
		filter.addAction("iron.web.jalepano.action_exit_full_screen");
		// Registered from both constructors, so views built in code and views inflated from XML
		// both listen.
		LocalBroadcastManager.getInstance(getContext())
				.registerReceiver(receiver, filter);
	}

	/**
	 * The screen is gone: its receiver goes with it.
	 */
	@Override
	protected void onDetachedFromWindow() {
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
		super.onDetachedFromWindow();
	}
}
