/*
 * Posted to a new tab's view by newTab so that, on the UI thread, the view asks for focus once
 * queued work has run.
 */
package iron.web.jalepano.browser;

import iron.web.jalepano.browser.views.IronWebView;

class FocusRunnable 
	implements Runnable {

	final IronWebView webView;
	final BrowserTabManager tabs;
	
	FocusRunnable(BrowserTabManager manager, IronWebView view) {
		tabs = manager;
		webView = view;
	}

	@Override
	public void run() {
		webView.requestFocus();	
	}

}
