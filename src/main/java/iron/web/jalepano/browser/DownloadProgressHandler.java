/*
 * Polls the download service and copies each tracked download's state into the controller's list,
 * which backs its adapter. Each message updates only the entry at the controller's current index:
 * it starts that entry on -1 and moves the index on at 2 or more. After the last entry ends, the
 * started notification is replaced by one that opens the file. The handler then re-sends its own
 * message, so one message from the controller keeps the loop going.
 */
package iron.web.jalepano.browser;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.webkit.MimeTypeMap;

import iron.web.jalepano.browser.downloadmanager.DownloadInfo;

import java.io.File;

class DownloadProgressHandler extends Handler {
	
	/**
	 * The Controller
	 */
	final DownloadController controller;
	
	/**
	 * 
	 * @param downloadController the Controller
	 */
	DownloadProgressHandler(DownloadController downloadController) {
		// With no looper given, messages run on the thread that built the controller.
		super();
		this.controller = downloadController;
	}

	@Override
	public void handleMessage(Message msg) {
		// Any other code, or a paused controller, ends the loop, since nothing is re-sent.
		if (msg.what == 0xdeadbeef && controller.paused == false) {
			for (int i = 0; i < controller.downloads.size(); i++) {
				// Entries before the current index have ended and keep their last values.
				if (i == controller.currentIndex) {
					try {
						int downloadState = controller.downloadService.getStateAt(i);
						((DownloadInfo) controller.downloads.get(i)).setState(downloadState);
						((DownloadInfo) controller.downloads.get(i)).setFileName(controller.downloadService.getFileNameAt(i));
						
						if (downloadState == -1) {
							controller.downloadService.startAt(i);
						} else if (downloadState >= 2) {
							// A download that ended (2 complete, 3 cancelled, 4 error) makes the next
							// entry current.
							controller.currentIndex++;
							// The index has just passed the last entry, e.g. three downloads with
							// the index going from 2 to 3, so currentIndex - 1 is the one that
							// just ended.
							if(controller.currentIndex >= controller.downloads.size() || controller.downloads.size() == 0) {
								controller.notificationManager.cancel(1);
								//Show Notification for ended download
								
								MimeTypeMap mime = MimeTypeMap.getSingleton();
								Intent newIntent = new Intent(Intent.ACTION_VIEW);
								// substring(1) drops the leading dot, e.g. ".pdf" becomes "pdf"
								// for the MIME lookup; a name with no extension has no MIME type.
								String extension = controller.getExtension(controller.downloadService.getFileNameAt((controller.currentIndex) - 1));
								String mimeType = extension == null ? null : mime.getMimeTypeFromExtension(extension.substring(1));
								Uri uri = Uri.fromFile(new File (Environment.getExternalStorageDirectory().getPath() + "/downloads/" + controller.downloadService.getFileNameAt(controller.currentIndex - 1)));
								newIntent.setDataAndType(uri, mimeType);
								
								newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								
								PendingIntent pendingIntent = PendingIntent.getActivity(controller.context.getApplicationContext(), 0, newIntent, PendingIntent.FLAG_ONE_SHOT);
								
								String notificationTitle = controller.context.getResources().getString(R.string.notification_finished);
								
								// Reuses id 1, replacing the started notice; ongoing keeps it from
								// being swiped away.
								controller.showNotification(notificationTitle, controller.downloadService.getFileNameAt((controller.currentIndex) - 1), android.R.drawable.stat_sys_download_done, pendingIntent, true);
							}
						}
						
						((DownloadInfo) controller.downloads.get(i)).setTotalBytes(controller.downloadService.getBytesAt(i));
						// A completed download shows 100 instead of the service's figures.
						if (downloadState != 2) {
							((DownloadInfo) controller.downloads.get(i)).setProgress(controller.downloadService.getProgressAt(i));
							((DownloadInfo) controller.downloads.get(i)).setElapsed(controller.downloadService.getElapsedAt(i));
							((DownloadInfo) controller.downloads.get(i)).setEta(controller.downloadService.getEtaAt(i));
							((DownloadInfo) controller.downloads.get(i)).setSpeed(controller.downloadService.getSpeedAt(i));
						} else {
							((DownloadInfo) controller.downloads.get(i)).setProgress(100);
						}
					} catch (Exception e) {
						// Any failure from the service, including a service not yet bound, drops
						// the notification, and the loop still goes on below.
						controller.notificationManager.cancel(1);
					}
				}
			}
			controller.adapter.notifyDataSetChanged();
			// Polls again after 50 ms.
			sendMessageDelayed(obtainMessage(0xdeadbeef), 50);
		}
	}

}
