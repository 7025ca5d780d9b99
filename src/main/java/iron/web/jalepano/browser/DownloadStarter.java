package iron.web.jalepano.browser;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.DownloadListener;

class DownloadStarter 
	implements DownloadListener {
	final BrowserTabManager tabs;
	
	DownloadStarter(BrowserTabManager manager) {
		tabs = manager;
	}

	@SuppressLint({ "NewApi", "NewApi" })
	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {

		// If this is a content URI, do not throw the intent
		if (url.contains("content://")) 
			return;
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD || (url.startsWith("https://") && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)){
			tabs.downloadController.startDownload(url);
			return;
		}

		DownloadManager manager = (DownloadManager) tabs.activity.getSystemService(Context.DOWNLOAD_SERVICE);
		try{
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			// Below Honeycomb only the older notification call is used; later versions show the
			// notification while running and after completion.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				request.setShowRunningNotification(true);
			else
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			manager.enqueue(request);
		}catch(IllegalArgumentException e){
			Log.e("Download Manager", e.getLocalizedMessage());
			tabs.downloadController.startDownload(url);
		}
		

	}
}
