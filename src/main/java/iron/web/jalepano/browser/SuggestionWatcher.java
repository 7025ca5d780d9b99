package iron.web.jalepano.browser;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Handles the suggestions of the browser.
 * <br/>
 * Implements the {@link TextWatcher} to automatically hook to the UrlBar.
 */
public class SuggestionWatcher implements TextWatcher {
	
	/**
	 * A BroadcastReceiver that will wait for an override.
	 */
	private BroadcastReceiver overrideReceiver = new OverrideUrlReceiver(this);
	
	/**
	 * The {@link SuggestionAdapter} used in this SuggestionWatcher
	 */
	SuggestionAdapter adapter;
	
	/**
	 * <b>Very Important.</b>
	 * <br/>
	 * If set, no suggestion-requests will be executed.
	 * <br/>
	 * It is set when the url was overridden.
	 */
	boolean urlOverridden;
	
	/**
	 * The SuggestionAdapter to handle string for the Suggestions.
	 * @param adapter adapter 
	 */
	public SuggestionWatcher(SuggestionAdapter adapter) {
		super();
		this.adapter = adapter;
		
		//register broadcastreceiver
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("iron.web.jalepano.browser.action_on_override_url");
		// Registered with the adapter's context; the receiver sets urlOverridden when the override
		// action arrives.
		LocalBroadcastManager.getInstance(this.adapter.getContext()).registerReceiver(this.overrideReceiver, intentFilter);
	}

	/**
	 * Unregisters the receiver when the field's screen is gone.
	 */
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this.adapter.getContext()).unregisterReceiver(this.overrideReceiver);
	}
	

	@Override
	public void afterTextChanged(Editable s) {
		//We must not use this method
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * A new task starts for every qualifying change; whichever finishes last fills the adapter.
	 */
	@Override
	public void onTextChanged(CharSequence ch, int start, int before, int count) {
		//only start a AsyncTask if we have more than 2 characters in our UrlBar.
		if (ch.length() > 2) {
			
			/*
			 * No suggestions are loaded for the start page, for text that already starts like a URL
			 * ("http" or "www."), while the url is overridden or when more than one character was inserted at once.
			 */
			if (ch.toString().startsWith("file:///android_asset/index.html") == false && this.urlOverridden == false
					&& count <= 1 && ch.toString().startsWith("www.") == false
					&& ch.toString().startsWith("http") == false) { 
				new SuggestionFetchTask(this, ch).execute();
			}
		}
	}
	
	/**
	 * Reads as much as possible from the InputStream to a string.
	 * This method is useful to receive application/json-content from a HTTPEntity.
	 * 
	 * @param in the InputStream to read from
	 * @return a String containing the obtained data
	 */
	static String readStream(InputStream in) {
		// Without a charset the platform default is used, which is UTF-8 on Android.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// readLine strips line terminators, so each line is rejoined with "\n"; non-empty
				// output always ends with a newline.
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// On a read error the text read so far is returned.
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed here on every path, including after a read error.
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * @param urlOverridden the urlOverridden to set
	 */
	public void setUrlOverridden(boolean urlOverridden) {
		// The only way to clear the flag; OverrideUrlReceiver only ever sets it.
		this.urlOverridden = urlOverridden;
	}

}
