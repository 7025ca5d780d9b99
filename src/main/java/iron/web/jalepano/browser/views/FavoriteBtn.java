/*
 * The favorites star in the address bar. It learns through action_is_fav whether the current page
 * is a favorite, and through the edit-mode intent when the field is edited. A click broadcasts
 * either the remove or the add request, chosen by its selected state.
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
 * The star in the address bar. FavoriteBtnReceiver selects it while the page is a favorite; a
 * click asks to remove a selected page from the favorites, or to add it.
 */
public class FavoriteBtn extends Button implements View.OnClickListener {

	/**
	 * Built before the constructor body, so initialize can register it.
	 */
	private BroadcastReceiver receiver = new FavoriteBtnReceiver(this);

	public FavoriteBtn(Context context) {
		super(context);
		initialize();
	}

	public FavoriteBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		IntentFilter filter = new IntentFilter("iron.web.jalepano.browser.action_is_fav");
		filter.addAction("iron.web.jalepano.intent_edit_text_mode");
		LocalBroadcastManager.getInstance(getContext())
				.registerReceiver(receiver, filter);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The selected state is the only input here, so the receiver must keep it in step with the
		// page; a stale state sends the opposite request.
		String action = isSelected() ? "iron.web.jalepano.browser.action_fav_btn_pressed_remove"
				: "iron.web.jalepano.browser.action_fav_btn_pressed_add";
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(action));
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
