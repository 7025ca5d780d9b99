package iron.web.jalepano.browser.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A BroadcastReceiver that handles intents fired on tab switches.
 */
class TabSwitchReceiver extends BroadcastReceiver {

	// The TabPagerAdapter
	final TabPagerAdapter adapter;

	/**
	 * Constructor
	 * 
	 * @param adapter
	 *            The TabPageAdapter
	 */
	TabSwitchReceiver(final TabPagerAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	/**
	 * On receive an intent:
	 *  - if intent is a tab switch event, request a favorites check for the tab's url
	 *  - if intent is page select event, broadcast the page url and enable/disable
	 *    the home button accordingly
	 * @param context
	 *            Context of receiver
	 * @param intent
	 *            Intent that determines the callback action
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(
				"iron.web.jalepano.browser.action_tab_switch")) {
			// -1 marks a missing extra. Together with the size check, it keeps getTab within
			// range.
			int position = intent.getIntExtra(
					"iron.web.jalepano.browser.extra_tab_position", -1);
			if (position != -1 && adapter.tabs.size() > position) {
				IronWebView current = adapter.getTab(position);
				String url = current.getUrl();
				Intent checkFav = new Intent(
						"iron.web.jalepano.browser.action_check_fav");
				checkFav.putExtra("iron.web.jalepano.browser.extra_url", url);
				// Synchronous send, so the favorite-check receivers run before onReceive returns.
				adapter.broadcastManager.sendBroadcastSync(checkFav);
			}
		} else if ("iron.web.jalepano.browser.on_page_selected".equals(intent.getAction())) {
			int pos = intent.getIntExtra("iron.web.jalepano.browser.extra_pos", -1);
			// getTabUrl gives "" for positions past the end, so those positions still send an
			// empty URL text.
			if(pos > -1){
				CharSequence url = adapter.getTabUrl(pos);
				if (url != null){
					Intent changeUrlInd = new Intent(
						"iron.web.jalepano.browser.action_action_change_text");
					changeUrlInd.putExtra("iron.web.jalepano.browser.extra_url",
							url.toString());
					adapter.broadcastManager.sendBroadcast(changeUrlInd);
				}
			}
			Intent homeIntent = null;
			// The bundled asset start page disables home, and every other URL, or none yet, enables
			// it. Any exception here leaves homeIntent null, and no home intent is sent.
			try{
				String url = String.valueOf(adapter.getTabUrl(pos));
				if(url != null && url.contains("file:///android_asset/index.html")){
					homeIntent = new Intent("iron.web.jalepano.intent_disable_home");
				}
				else{
					homeIntent = new Intent("iron.web.jalepano.intent_enable_home");
				} 
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			if(homeIntent != null){
				adapter.broadcastManager.sendBroadcast(homeIntent);
			}


		}

	}

}
