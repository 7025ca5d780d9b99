/*
 * Android service that owns the shared download list and selected index, and returns one stub
 * implementation to every client that binds.
 */
package iron.web.jalepano.browser.downloadmanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service {
	/**
	 * Raw list holding DownloadTask objects, which the implementation casts on each read.
	 */
	List downloads = new ArrayList();
	int selectedIndex;
	private final DownloadServiceStub binder = new DownloadServiceImpl(this);
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
