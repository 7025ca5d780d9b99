/*
 * The home button, enabled or disabled by broadcasts. Its receiver hears page loads and the
 * explicit enable and disable actions, and JalepinoBrowser also listens for those two. A click
 * sends the home action for others to handle.
 */
package iron.web.jalepano.browser.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * Goes to the home page. HomeBtnReceiver disables it while the home page is shown.
 */
public class HomeBtn extends Button implements View.OnClickListener {

	/**
	 * Built before the constructor body, so initialize registers a non-null receiver.
	 */
	private BroadcastReceiver receiver = new HomeBtnReceiver(this);

	public HomeBtn(Context context) {
		super(context);
		initialize();
	}

	public HomeBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		// Page loads are heard along with the explicit enable and disable actions, so the receiver
		// can react to each newly loaded page.
		IntentFilter filter = new IntentFilter("iron.web.jalepano.browser.action_load_page");
		filter.addAction("iron.web.jalepano.intent_disable_home");
		filter.addAction("iron.web.jalepano.intent_enable_home");
		LocalBroadcastManager.getInstance(getContext())
				.registerReceiver(receiver, filter);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The button only announces the press; loading the home page happens wherever this action
		// is received.
		LocalBroadcastManager.getInstance(getContext())
				.sendBroadcast(new Intent("iron.web.jalepano.action_home_button"));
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
