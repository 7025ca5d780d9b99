/*
 * On every touch of a web view it broadcasts a request to close open menus. configureWebView
 * installs it on each tab.
 */
package iron.web.jalepano.browser;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Close any popups when the webview is touched.
 */
class TouchCloseMenusListener 
	implements View.OnTouchListener {

	final BrowserTabManager tabs;
	
	TouchCloseMenusListener(BrowserTabManager manager) {
		tabs = manager;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Intent intent = new Intent("iron.web.jalepano.intent_close_menus");
		tabs.broadcastManager.sendBroadcast(intent);
		// Returning false leaves the touch unconsumed, so the WebView still scrolls, zooms and
		// follows links.
		return false;
	}
}
