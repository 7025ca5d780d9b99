package iron.web.jalepano.browser;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

/**
 * This class provides the chrome of the web browser.
 * Among others, it handles:
 * -loading status,
 * -media player,
 * -database
 * 
 * 
 */
public class BrowserChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	
	Activity activity;
	
	/**
	 * The main FrameLayout used to contain video view.
	 */
	private FrameLayout contentFrame;
	/**
	 * The container for video.
	 */
	FrameLayout customViewContainer;
	/**
	 * The callback to notify when the custom view is hidden.
	 */
	private WebChromeClient.CustomViewCallback customViewCallback;
	/**
	 * The video player.
	 */
	private VideoView videoView;
	/**
	 * A progress bar to show the loading level of the the page to user.
	 */
	ProgressBar progressBar;
	
	/**
	 * 
	 * @param activity the Activity
	 */
	public BrowserChromeClient(JalepinoBrowser activity) {
		super();
		this.activity = activity;
		
		// The progress bar must exist in the activity's current layout, so this client is created
		// after the layout is set.
		this.progressBar = (ProgressBar) activity.findViewById(R.id.j_progress_bar);
		//When starting over the site should start such with 0% loading status.
		this.progressBar.setProgress(0);
	}
	
	/**
	 * @return the videoView
	 */
	public VideoView getVideoView() {
		return videoView;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {		
		// Completion only hides the container; removing it from the decor view happens in
		// onHideCustomView.
		mp.stop();
		
		if (this.customViewContainer != null) {
			this.customViewContainer.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (this.customViewContainer != null) {
			this.customViewContainer.setVisibility(View.GONE);
		}
		// Returning true marks the error as handled, so MediaPlayer does not call onCompletion as
		// well.
		return true;
	}
	
	/**
	 * 
	 * Grants twice the estimated database size as new quota.
	 */
	@Override
	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, 
			long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
		// Example: an estimated 5 MB database gets a 10 MB quota, whatever the current or total
		// quota is.
		quotaUpdater.updateQuota(2 * estimatedSize);
	}
	
	@Override
	public void onHideCustomView() {
		// The same decor view that onShowCustomView added the container to.
		FrameLayout videoFrame = (FrameLayout)activity.getWindow().getDecorView();
		videoFrame.removeView(customViewContainer);
		// Cleared so onCompletion and onError no longer act on a removed container.
		customViewContainer = null;
		
		if (this.videoView != null) {
			this.videoView = null;
		}

		if (this.customViewCallback != null) {
			try {
				this.customViewCallback.onCustomViewHidden();
			} catch (NullPointerException e) {
				Log.w("IronWebChromClient", "CustomView could have already be removed");
			}
		}
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		
		// At 100 the bar is reset and hidden, so the next page starts from 0 instead of showing
		// the old value.
		if (newProgress == 100) {
			//Sets the size of the progress to 0.
			this.progressBar.setProgress(0);
			this.progressBar.setVisibility(View.INVISIBLE);
		} else {
			if (this.progressBar.getVisibility() == View.INVISIBLE) {
                this.progressBar.setVisibility(View.VISIBLE);
            } 
			 this.progressBar.setProgress(newProgress);
		}
	}
	
	@Override
	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		super.onShowCustomView(view, callback);
		
		this.contentFrame = (FrameLayout)activity.getWindow().getDecorView();
		
		this.customViewContainer = new FrameLayout(this.activity);
		
		// Only a focused VideoView child is kept and gets this client as completion and error
		// listener; other custom views are shown without it.
		if (((FrameLayout)view).getFocusedChild() instanceof VideoView) {
			this.videoView = (VideoView)((FrameLayout)view).getFocusedChild();
			this.videoView.setOnCompletionListener(this);
			this.videoView.setOnErrorListener(this);
		}
		
		this.customViewContainer.setBackgroundColor(Color.BLACK);
		// Index -1 appends at the end, so the black container and its content sit above the
		// existing decor content.
		this.customViewContainer.addView(view, -1);
		this.contentFrame.addView(this.customViewContainer, -1);
		
		// Kept so onHideCustomView can tell the WebView that the custom view was dismissed.
		this.customViewCallback = callback;
	}
}
