/*
 * A second address field that reuses IronTextView with its own receiver and its own name on the go
 * intent.
 */
package iron.web.jalepano.browser.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The search field over the home page. It works as the address field does, but HomepageSearchReceiver
 * acts for it, and editing it leaves the address bar's buttons alone.
 */
public class HomepageSearchTextView extends IronTextView {

	public HomepageSearchTextView(Context context) {
		super(context);
	}

	public HomepageSearchTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	BroadcastReceiver createReceiver() {
		// This is called from IronTextView's constructor, before this class's fields exist, so it
		// may use only this.
		return new HomepageSearchReceiver(this);
	}

	@Override
	String searchAddressName() {
		// The go intent carries this name, so the address field's receiver and this one can tell
		// their presses apart.
		return "secondary_search_address";
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			textWatcher.setUrlOverridden(false);
		}
	}
}
