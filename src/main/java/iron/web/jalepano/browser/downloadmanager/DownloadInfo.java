package iron.web.jalepano.browser.downloadmanager;

/**
 * Plain holder for one download's details. Nothing here checks or derives values, and every field
 * keeps its Java default until its setter runs.
 */
public class DownloadInfo {

	private String url;
	private long totalBytes;
	private String mimeType;
	private String localPath;
	private float speed;
	private String fileName;
	private int progress;
	private int state;
	private String elapsed;
	private String eta;
	
	public DownloadInfo(){}
	
	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}
	
	/**
	 * @param speed
	 *            the speed to set
	 */
	public void setSpeed(float speed) {
		this.speed = speed;
	}

	/**
	 * @param state
	 *            the state to set
	 */
	public void setState(int state) {
		this.state = state;
	}
	
	/**
	 * @param elapsed
	 *            the time elapsed since the download started, as HH:mm:ss
	 */
	public void setElapsed(String elapsed) {
		this.elapsed = elapsed;
	}

	/**
	 * @param eta
	 *            the estimated time left, as HH:mm:ss
	 */
	public void setEta(String eta) {
		this.eta = eta;
	}

	/**
	 * @param totalBytes
	 *            the totalBytes to set
	 */
	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}
	/**
	 * @param progress
	 *            the progress to set
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}

	/**
	 * @param fileName
	 *            the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	/**
	 * @return the progress
	 */
	public int getProgress() {
		return progress;
	}
	
	/**
	 * @param localPath
	 *            the localPath to set
	 */
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	
	/**
	 * @return the localPath
	 */
	public String getLocalPath() {
		return localPath;
	}

	/**
	 * @param mimeType
	 *            the mimeType to set
	 */
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	/**
	 * @return the speed
	 */
	public float getSpeed() {
		return speed;
	}

	/**
	 * @return the mimeType
	 */
	public String getMimeType() {
		return mimeType;
	}
	
	/**
	 * @return the totalBytes
	 */
	public long getTotalBytes() {
		return totalBytes;
	}

	
}
