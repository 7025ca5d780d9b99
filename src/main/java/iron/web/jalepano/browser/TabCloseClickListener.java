/*
 * Handles the close button of one tab-overview row. It broadcasts a close request for the row's
 * position, which TabBroadcastReceiver passes to closeTab, and then records the click as a
 * tracking event.
 */
package iron.web.jalepano.browser;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import analytics.sdk.android.tracking.EventTracker;

class TabCloseClickListener 
	implements View.OnClickListener {
	
	/**
	 * This is fixed at construction; TabListAdapter builds a new listener on every getView, so a
	 * recycled row targets the position it now shows.
	 */
	final int position;
	final TabListAdapter adapter;
	
	TabCloseClickListener(TabListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent("iron.web.jalepano.action_close_specific_tab");
		intent.putExtra("iron.web.jalepano.browser.extra.web_page_number", this.position);
		LocalBroadcastManager.getInstance(adapter.getContext()).sendBroadcast(intent);
		EventTracker.getInstance(adapter.getContext(),"YOUR_ANALYTICS_TOKEN").track("TabOverview Close Tab Clicked", null);
	}

}
