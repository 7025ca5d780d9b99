/*
 * Reads the saved tab URLs in the background and merges them into the manager's list. Then, on the
 * main thread, it broadcasts the list and loads each URL at its index. An index past the current
 * tab count gets a new view.
 */
package iron.web.jalepano.browser;

import android.content.Intent;
import android.os.AsyncTask;

class RestoreTabsTask extends AsyncTask<Void, Void, Boolean> {

	final BrowserTabManager tabs;
	
	RestoreTabsTask(BrowserTabManager manager) {
		tabs = manager;
	}
	
	@Override
	protected Boolean doInBackground(Void... arg0) {
		// Holding the list's lock keeps a SaveTabsTask from writing the list while restored URLs
		// are being added.
		synchronized (tabs.tabUrls) {
			return tabs.restoreTabs();
		}
    }
	
	@Override
    protected void onPostExecute(Boolean success) {
		if (success) {

			// First broadcast the restored urls
			Intent intent = new Intent("iron.web.jalepano.browser.action_restore_tabs");
			intent.putStringArrayListExtra("iron.web.jalepano.browser.extra_tabs_array", tabs.tabUrls);
			tabs.broadcastManager.sendBroadcast(intent);

			for (int i = 0;i < tabs.tabUrls.size(); i++) {
				String u = (String) tabs.tabUrls.get(i);
				tabs.loadUrlAt(i, u);
			}

		}
    }
}
