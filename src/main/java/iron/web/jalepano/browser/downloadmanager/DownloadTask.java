package iron.web.jalepano.browser.downloadmanager;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Observable;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One download that runs on its own thread. Observers are notified on each state change and after
 * every chunk written. The state is -1 until the task starts, and after that it is an index into
 * statusLabels: 0 downloading, 1 paused, 2 complete, 3 cancelled, 4 error.
 */
public class DownloadTask extends Observable implements Runnable {

    private long lastBytes = 0;
    
	// These are the status names.
	public static final String[] statusLabels = { "Downloading", "Paused", "Complete", "Cancelled", "Error" };

	private URL url; // download URL
	private int totalSize; // size of download in bytes
	private int downloadedSize; // number of bytes downloaded
	private volatile int state; // current download state, set from other threads by pause, resume and cancel
	private int priority; // current download priority
	private String fileName; // file name
	private long startTime = 0;
	private boolean supportsResume = true;
	// Held by the running thread, so a thread started by resume waits until the last one has left.
	private final ReentrantLock running = new ReentrantLock();

	public DownloadTask(URL url, int priority)
	{
		this.url = url;
		this.priority = priority;
		totalSize = -1;
		downloadedSize = 0;
		state = -1; // not started yet
	}
	
	// Marks the download task as failed.
	private void fail()
	{
		state = 4;
		notifyChanged();
	}
	
	// Begins the download task.
	private void startThread()
	{
		new Thread(this).start();
	}
	
	// Notifies observers that this download's status has changed.
	private void notifyChanged()
	{
		setChanged();
		notifyObservers();
	}
	
	public float getPercent() {
		// For example, 512 of 2048 bytes gives 25.0. totalSize is -1 until the first connect, so
		// before then the result is not positive.
		return (((float) downloadedSize) / totalSize) * 100;
	}

	// Get file name portion of URL.
	public String parseFileName(URL url) {
		fileName = url.getFile();
		// The name is whatever follows the last '/' or the last '=', whichever comes later. For
		// example, "/get?f=a%20b.zip" gives "a%20b.zip", which decodes to "a b.zip".
		int startIndex = fileName.lastIndexOf('/') + 1;
		int valueStartIndex = fileName.lastIndexOf('=') + 1;
		if (startIndex < valueStartIndex)
			startIndex = valueStartIndex;
		fileName = URLDecoder.decode(fileName.substring(startIndex));
		return fileName;
	}
	
	// Get this download's state.
	public int getState()
	{
		return state;
	}
	
	public long getLastBytes()
	{
		return lastBytes;
	}

	// Get the time elapsed since this download started.
	public String getElapsedTime()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		Calendar now = Calendar.getInstance();
		// The elapsed milliseconds are formatted as a GMT time of day, so 3,725,000 ms shows as
		// 01:02:05; a span of a day or more wraps around.
		now.setTimeInMillis(now.getTimeInMillis()-startTime);
		
		return  sdf.format(now.getTime());
	}

	// Get this download's speed in kb/s.
	public float getSpeed()
	{
		long time = (Calendar.getInstance().getTimeInMillis() - startTime)/1000;
		// This divides whole kilobytes by whole seconds: 5,000 bytes after 2.9 s gives 4 / 2 =
		// 2.0. During the first second time is 0, so the float division gives infinity or NaN.
		return (float)(downloadedSize/1024)/time;
	}

	// Get this download's estimated time of arrival.
	public String getEta()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		Calendar eta = Calendar.getInstance();
		float averageSpeed = getSpeed();
		// Remaining whole kilobytes divided by the speed, in milliseconds. For example, 10,240
		// bytes left at 2.0 kb/s is 5,000 ms, shown as 00:00:05.
		eta.setTimeInMillis((long)(((totalSize-downloadedSize)/1024)/averageSpeed*1000));
		
		return  sdf.format(eta.getTime());
	}

	// Pause this download.
	public void pause()
	{
		// run checks the state between chunks, so the loop stops after the current read, and
		// downloadedSize keeps the position for the next Range request.
		state = 1;
		notifyChanged();
	}

	// Resume this download.
	public void resume()
	{
		// The state must be 0 before the thread starts, because run's read loop keeps going only
		// while the state is 0.
		state = 0;
		notifyChanged();
		startThread();
	}

	// Cancel this download.
	public void cancel()
	{
		// A running loop leaves after its current chunk and does not mark the task complete.
		state = 3;
		notifyChanged();
	}

	public String getFileName() {
		if (fileName == null || fileName.length() == 0) {
			fileName = url.getFile();
			int startIndex = fileName.lastIndexOf('/') + 1;
			int valueStartIndex = fileName.lastIndexOf('=') + 1;
			if (startIndex < valueStartIndex)
				startIndex = valueStartIndex;
			fileName = URLDecoder.decode(fileName.substring(startIndex));
		}
		return fileName;
	}
	
	// Downloading method.
	@Override
	public void run() {
		RandomAccessFile file = null;
		InputStream stream = null;

		running.lock();
		try {
			// Open connection to URL.
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// Redirects are followed, so connection.getURL() below returns the URL that served the file.
			connection.setInstanceFollowRedirects(true);
			// Specify what portion of file to download. A thread that waited for an earlier one finds
			// the download already ended, or paused again, and leaves.
			if(state==0)
				connection.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
			else
			{
				if (file != null) {
					try {
						file.close();
					} catch (Exception e) {
					}
				}
				if (stream != null) {
					try {
						stream.close();
					} catch (Exception e) {
					}
				}
				return;
			}
			// Connect to server.
			connection.connect();
			// A server that ignores Range answers 200 with the whole file, written from the start.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
				downloadedSize = 0;

			int contentLength = connection.getContentLength();
			// Fail if the content length is missing or resuming is not supported.
			if(!supportsResume || (contentLength<1))
				fail();
			// Record the total size on the first connect.
			if (totalSize == -1) {
				totalSize = contentLength;
				notifyChanged();
			}
			
			// Set the file name from the connection's URL
			fileName = parseFileName(connection.getURL());
			
			// Start timer
			if(startTime == 0)
				startTime = Calendar.getInstance().getTimeInMillis(); 
			
			// Open file and seek to the already downloaded position.
			String downloadPath = Environment.getExternalStorageDirectory().getPath()+"/downloads/";
	
			File downloadDir = new File(downloadPath);
			File target = new File(downloadDir, fileName);
			// Canonical paths resolve ".." and links. A name that would land outside downloads/
			// throws IOException, and the catch block turns that into the error state.
			String basePath = downloadDir.getCanonicalPath() + File.separator;
			if (!target.getCanonicalPath().startsWith(basePath))
				throw new IOException("file name outside download folder: " + fileName);
	
			file = new RandomAccessFile(target, "rw");
			// "rw" opens the file without truncating it, so new bytes go after those already
			// written.
			file.seek(downloadedSize);

			// Get ready to read from url input stream
			// And open input stream
			stream = connection.getInputStream();
			// The loop also ends once totalSize bytes are in: a read into an empty buffer returns 0.
			while (state == 0 && downloadedSize < totalSize) {
				// size buffer according to how much of the file is left to
				// download
				byte buffer[];
				// Each read takes at most 1024 bytes and never more than is left of totalSize.
				if (totalSize - downloadedSize > 1024) {
					buffer = new byte[1024];
				} else {
					buffer = new byte[totalSize - downloadedSize];
				}

				// Read from server into buffer.
				int read = stream.read(buffer);	
				
				// -1 means the server closed the stream. The loop ends even while the state is
				// still 0, and the task is then marked complete.
				if (read == -1)
					break;

				// Write buffer to file.
				file.write(buffer, 0, read);
				
				//Update bytes read
				downloadedSize += read;
				lastBytes = downloadedSize;
				notifyChanged();	
			}

			// Change status to complete if this point was reached because
			// download is done.
			if (state == 0) {
				state = 2;
				notifyChanged();
			}

		} catch (Exception e) {
			Log.e("Download Manager", "error while downloading: " + e.getLocalizedMessage());
			fail();
		} finally {
			running.unlock();
			// Both handles are closed on every exit path. Close failures are ignored so that one
			// failure does not stop the other handle from closing.
			if (file != null) {
				try {
					file.close();
				} catch (Exception e) {
				}
			}
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
				}
			}
		}
	}

}
