/*
 * Routes each local action broadcast registered by BrowserTabManager to the matching manager
 * method by its action string; an unmatched action does nothing. A page start, or a link override
 * without the new-tab flag, rewrites the current tab's stored URL. An override with the flag opens
 * a tab.
 */
package iron.web.jalepano.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Broadcast receiver for managing web state.
 */
class TabBroadcastReceiver 
	extends BroadcastReceiver {
	
	final BrowserTabManager tabs;
	
	TabBroadcastReceiver(BrowserTabManager manager) {
		tabs = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Putting the constant first means an intent with a null action matches no branch instead
		// of throwing.
		if("iron.web.jalepano.browser.action_load_page".equals(intent.getAction())){
			String url = intent.getStringExtra("iron.web.jalepano.browser.extra_url");
			tabs.loadUrl(url);
		}else if("iron.web.jalepano.browser.action_on_back_pressed".equals(intent.getAction())) {
			tabs.goBack();
		}else if("iron.web.jalepano.browser.action_on_next_pressed".equals(intent.getAction())) {
			tabs.goForward();
		}else if("iron.web.jalepano.browser.action_new_tab".equals(intent.getAction())) {
			String url = intent.getStringExtra("iron.web.jalepano.browser.extra_url");
			tabs.newTab(url);
		}else if("iron.web.jalepano.browser.action_fav_btn_pressed_add".equals(intent.getAction())) {
			tabs.addFavourite();
		}else if("iron.web.jalepano.browser.action_fav_btn_pressed_remove".equals(intent.getAction())) {
			tabs.removeFavourite();
		}else if("iron.web.jalepano.browser.action_on_override_url".equals(intent.getAction())) {
			// When the flag is absent it defaults to false, and the URL is treated as a navigation
			// inside the current tab.
			boolean newWindow = intent.getBooleanExtra("iron.web.jalepano.browser.extra_is_new_tab", false);
			if (newWindow) {
				String url = intent.getStringExtra("iron.web.jalepano.browser.extra_url");
				tabs.newTab(url);
			} else {
				String url =  intent.getStringExtra("iron.web.jalepano.browser.extra_url");
				tabs.updateTabUrl(url);
			}
			
		} else if ("iron.web.jalepano.intent.on.page.start".equals(intent.getAction())) {
			Log.d("tlog", "@##@");
			String url =  intent.getStringExtra("iron.web.jalepano.browser.extra_url");
			tabs.updateTabUrl(url);
			
		}

		else if("iron.web.jalepano.browser.action_share".equals(intent.getAction())) {
			tabs.shareCurrentPage();
		} 
		
		else if("iron.web.jalepano.action_close_tab".equals(intent.getAction())) {
			tabs.closeCurrentTab();
		} else if ("iron.web.jalepano.action_close_specific_tab".equals(intent.getAction())) {
			// The number comes from a row's position in TabCloseClickListener or is 0 from
			// closeTabs; -1 is only the value used when the extra is absent.
			int tabNumber = intent.getIntExtra("iron.web.jalepano.browser.extra.web_page_number", -1);
			tabs.closeTab(tabNumber);
		} else if("iron.web.jalepano.action.go_to_tab".equals(intent.getAction())) {
			// With no position extra the first tab is selected.
			int tabPosition = intent.getIntExtra("iron.web.jalepano.browser.extra_tab_position", 0);
			tabs.selectTab(tabPosition); 
		}else if("iron.web.jalepano.intent_clear_tab_overview".equals(intent.getAction())) 
			tabs.closeAllTabs();
		else if ("iron.web.jalepano.browser.on_page_finished".equals(intent.getAction())) {
			// Nothing to do when a page has finished loading
			
		} else if("iron.web.jalepano.action_home_button".equals(intent.getAction())) {
		    // Only an exact match with the home URL counts. For example, [home, a] selects tab 0,
		    // while [a, b] opens a new home tab.
		    int index = tabs.tabUrls.indexOf("file:///android_asset/index.html");
		    if (index != -1)
		    	tabs.selectTab(index);
		    else {
		    	tabs.newTab("file:///android_asset/index.html");
		    }
		    
		}
		
	}
}
