package iron.web.jalepano.browser;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import iron.web.jalepano.browser.downloadmanager.DownloadInfo;
import iron.web.jalepano.browser.downloadmanager.DownloadListAdapter;
import iron.web.jalepano.browser.downloadmanager.DownloadService;
import iron.web.jalepano.browser.downloadmanager.DownloadServiceApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * This class handles downloads. It communicates with 
 * {@link DownloadService}.
 * 
 */

public class DownloadController {
	
	/**
	 * The current context the browser is running in.
	 */
	Context context;
	
	/**
	 * A notification manager for download notification.
	 */
	NotificationManager notificationManager;
	
	
	/**
	 * When set, the download progress is no longer updated.
	 */
	protected boolean paused = false;
	
	/**
	 * A reference to the running {@link DownloadService} to communicate with.
	 */
	DownloadServiceApi downloadService;
	
	/*
	 * A reference to the service connection and a flag to tell if it is bound or not.
	 */
	private ServiceConnection connection;
	/**
	 * Set and cleared only by DownloadServiceConnection; unbind checks it so unbindService runs
	 * only after a connection was made.
	 */
	boolean bound;
	
	/**
	 * A list of information about the downloads.
	 */
	ArrayList downloads;
	
	/**
	 * The list adapter which listens to changes in the downloads list.
	 */
	DownloadListAdapter adapter;
	
	/**
	 * A track of which index is being downloaded.
	 */
	int currentIndex = 0;
	
	/**
	 * Created as a field initialiser, so it exists before the constructor posts the first poll
	 * message.
	 */
	protected Handler handler = new DownloadProgressHandler(this);
	
	/**
	 * @param cxt the context the downloader is running in
	 */
	public DownloadController(final Context cxt) {
		// The adapter gets this same list instance and shows its changes after
		// notifyDataSetChanged, so the list must exist first.
		downloads = new ArrayList();
		connection = new DownloadServiceConnection(this);
		
		this.context = cxt;
		this.adapter = new DownloadListAdapter(context, R.layout.generic_list_item, downloads);
		
		// Binding is asynchronous: downloadService stays null until onServiceConnected runs.
		this.context.bindService(new Intent(this.context, DownloadService.class), this.connection, Context.BIND_AUTO_CREATE);
		
		File fi = new File(Environment.getExternalStorageDirectory().getPath() + "/downloads/"); 
		// mkdirs returns false when the folder already exists; the result is not needed.
		fi.mkdirs();
		// Starts the polling loop in DownloadProgressHandler, which reposts this code every 50 ms
		// while not paused.
		this.handler.sendMessage(this.handler.obtainMessage(0xdeadbeef));
		
		
		this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	final String getExtension (final String urlString) {
		String url = urlString;
		String ext = null;
		// The query string is cut first so dots inside parameters are not taken for the extension.
		if (url.indexOf("?") > -1) { //remove GET parameters, if there is any
			url = url.substring(0, url.indexOf("?"));
		}
		if (url.lastIndexOf(".") == -1) { //If there is no extension at all.
			ext = null;
		} else {
			ext = url.substring(url.lastIndexOf("."));
			if (ext.indexOf("%") > -1) { //if weird URL
				ext = ext.substring(0, ext.indexOf("%"));
			}
			// A dot earlier in the URL, as in a host name, yields ".com/path": the file has no extension.
			if (ext.indexOf("/") > -1) { //if weird URL
				return null;
			}
			// Locale.ENGLISH keeps lower-casing independent of the device locale, e.g. Turkish
			// dotless i.
			ext = ext.toLowerCase(Locale.ENGLISH);	
		}
		
		return ext;
	}
	
	public void unbind() {
		if (this.bound) {
			this.context.unbindService(this.connection);
			this.bound = false;
		}
	}
	
	public void startDownload(String url) {
		try {
			// The id is one more than the service's current count, so ids run 1, 2, 3 as added.
			int downloadId = downloadService.getCount() + 1;
			
			downloadService.addDownload(url, downloadId);
			// The service drops a URL it cannot parse, such as a page's blob: download; no row then.
			if (downloadService.getCount() == downloads.size()) {
				return;
			}
			
			DownloadInfo dl = new DownloadInfo();
			dl.setUrl(url);
			// Only the url is known here; the handler fills progress, speed and state on later
			// polls.
			downloads.add(dl);
			
			adapter.notifyDataSetChanged();
			/**
			 * Show a notification for the file.
			 */
			String notificationTitle = context.getResources().getString(R.string.notification_started);
			String notificationMessage = context.getResources().getString(R.string.notification_started_desc);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
			this.showNotification(notificationTitle, notificationMessage, android.R.drawable.stat_sys_download, pendingIntent, false);
		} catch (RemoteException e) {			
			e.printStackTrace();
		}
	}
	
	protected void showNotification(String title, String message, int icon, PendingIntent intent, boolean ongoing) {
	    Notification notification;
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
	    builder.setContentTitle(title);
	    builder.setContentText(message);
	    builder.setSmallIcon(icon);
	    builder.setContentIntent(intent);
	    builder.setOngoing(ongoing);
	    builder.setDefaults(0);
	    
	    notification = builder.getNotification();
	    // Every notification uses id 1, so each replaces the last, and cancel(1) in the handler
	    // removes whichever is shown.
	    notificationManager.notify(1, notification);
	}
}
