/*
 * An image view that leaves full screen when tapped. Its receiver hears both the enter and exit
 * full-screen actions. A tap sends the exit action, which this view, AdressBarView and any other
 * listener all receive alike.
 */
package iron.web.jalepano.browser.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Shown only in full screen (ExitFullScreenReceiver); a tap leaves full screen.
 */
public class ExitFullScreenImageView extends ImageView implements View.OnClickListener {

	/**
	 * Built before the constructor body, so initialize registers a non-null receiver.
	 */
	private BroadcastReceiver receiver = new ExitFullScreenReceiver(this);

	public ExitFullScreenImageView(Context context) {
		super(context);
		initialize();
	}

	public ExitFullScreenImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		// Both directions are heard, so the receiver can show the view on entering and hide it on
		// leaving.
		IntentFilter filter = new IntentFilter("iron.web.jalepano.action_enter_full_screen");
		filter.addAction("iron.web.jalepano.action_exit_full_screen");
		LocalBroadcastManager.getInstance(getContext())
				.registerReceiver(receiver, filter);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// This view hears its own broadcast as well, so its state changes the same way as for any
		// other exit request.
		LocalBroadcastManager.getInstance(getContext())
				.sendBroadcast(new Intent("iron.web.jalepano.action_exit_full_screen"));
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
