/*
 * Writes the tab URL list as a serialized object to the private file that restoreTabs reads back.
 * It runs on its own thread, started by saveTabs. A session counts as existing only when more than
 * one URL is saved, so a lone tab sets the flag to false.
 */
package iron.web.jalepano.browser;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

class SaveTabsTask 
	implements Runnable {
	
	final BrowserTabManager tabs;
	
	SaveTabsTask(BrowserTabManager manager) {
		tabs = manager;
	}

	@Override
	public void run() {
		FileOutputStream fos;
		// The lock is held from writing the file through to the flag update, so a restore cannot
		// change the list in between.
		synchronized (tabs.tabUrls) {
		try {
			fos = tabs.activity.openFileOutput("tabsData.dat", Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(tabs.tabUrls);
			oos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Set the flag indicating that there exists a session
		if (tabs.tabUrls.size() > 1)
			tabs.preferences.edit().putBoolean("iron.web.jalepano.browser.session_exist", true).commit();
		else
			tabs.preferences.edit().putBoolean("iron.web.jalepano.browser.session_exist", false).commit();

	}		
	}
}
