package iron.web.jalepano.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class BrowserActionReceiver extends BroadcastReceiver 
{
	final JalepinoBrowser browser;
	
	/**
	 * The user's answer to restoring the previous session; false once the browser is exited.
	 */
	boolean loadPrevSession;
	
	BrowserActionReceiver(JalepinoBrowser browser) 
	{
		this.browser = browser;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
				if ("iron.web.jalepano.browser.action_on_hide_showcase".equals(intent.getAction())) {
					// Drops the showcase reference once it has been hidden.
					browser.setShowcase(null);
				} else if ("iron.web.jalepano.intent_hide_address_bar".equals(intent.getAction())
						|| "iron.web.jalepano.intent_show_address_bar".equals(intent.getAction())) {
					/* address bar intents are ignored here */
				} else if ("iron.web.jalepano.intent_enable_home".equals(intent.getAction())) {
					// enable_home is sent for pages other than the bundled home page, and there
					// the search bar is hidden. disable_home, sent on the home page, shows it.
					browser.findViewById(R.id.search_bar).setVisibility(View.GONE);
				} else if ("iron.web.jalepano.intent_disable_home".equals(intent.getAction())) {
					browser.findViewById(R.id.search_bar).setVisibility(View.VISIBLE);
				}
	}

	/**
	 * Restores the tabs saved in the last session.
	 */
	void keepSession() {
		browser.tabManager.restoreSession();
	}

	/**
	 * Deletes the saved tabs, so the next start has no session to restore.
	 */
	void clearSession() {
		browser.deleteFile("tabsData.dat");
	}

	void setLoadPrevSession(boolean load) {
		loadPrevSession = load;
	}
}
