/*
 * A button that clears the address field through a broadcast. Its receiver, registered at
 * construction, hears the edit-mode intent IronTextView sends on focus changes. A click sends the
 * clear action that IronTextView listens for.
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
 * Empties the address field. ClearTextBtnReceiver shows it while the field is being edited.
 */
public class ClearTextBtn extends Button implements View.OnClickListener {

	/**
	 * Created before the constructor body runs, so initialize can register it at once.
	 */
	private BroadcastReceiver receiver = new ClearTextBtnReceiver(this);

	public ClearTextBtn(Context context) {
		super(context);
		initialize();
	}

	public ClearTextBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		// The intent's edit_text extra tells the receiver whether the field has focus.
		IntentFilter filter = new IntentFilter("iron.web.jalepano.intent_edit_text_mode");
		LocalBroadcastManager.getInstance(getContext())
				.registerReceiver(receiver, filter);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The field itself hears this action; the button never touches the text directly.
		LocalBroadcastManager.getInstance(getContext())
				.sendBroadcast(new Intent("iron.web.jalepano.browser.extra_clear_text_btn_pressed"));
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
