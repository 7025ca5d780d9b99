package iron.web.jalepano.browser;

import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A task that will load suggestions to the current char-sequence.
 * <br/>
 * The suggestions are requested from the Yahoo! Search Gossip API.
 * 
 * 
 */
class SuggestionFetchTask extends AsyncTask<Void, Void, String> {
	
	/*
	 * The watcher that starts the fetch task.
	 */
	final SuggestionWatcher watcher;
	
	/**
	 * The sequence to request suggestions for.
	 */
	final CharSequence query;
	
	/**
	 * Constructs a SuggestionFetchTask for the given SuggestionWatcher.
	 * 
	 * @param watcher the SuggestionWatcher
	 * @param query the Query for the suggestions
	 */
	SuggestionFetchTask(SuggestionWatcher watcher, CharSequence query) {
		super();
		this.watcher = watcher;
		this.query = query;
	}
	
	/**
	 * Fetches the suggestions.
	 * <br/>
	 * Remember this will <b>NOT</b> run on the UI-Thread, so it would be a serious problem
	 * to modify the UI on this task.
	 * 
	 * @return the fetched JSON-String or null.
	 */
	protected String fetchSuggestions(Void... params) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet suggestRequest;
		try {
			// The typed text is URL-encoded as UTF-8, e.g. "a b&c" becomes "a+b%26c".
			suggestRequest = new HttpGet(PreferenceManager.getDefaultSharedPreferences(this.watcher.adapter.getContext()).getString("iron.web.jalepano.browser.prefs.suggest_url", "http://ff.search.yahoo.com/gossip?output=json&command=") + URLEncoder.encode(this.query.toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support; this returns null like a
			// connection error.
			Log.e("TextWatcher", "Encoding Error: " + e.getLocalizedMessage());
			return null;
		} 
        HttpResponse response;
        // Stays empty when the response has no entity, which showSuggestions treats like null.
        String json = "";
        try {
                        response = httpClient.execute(suggestRequest);
                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                                //Read all the content of the response.
                                InputStream in = entity.getContent();
                                json = SuggestionWatcher.readStream(in);
                                
                                in.close();
                        }
        } catch (IOException ex) {
                        Log.e("TextWatcher", "Connection Error: " + ex.getLocalizedMessage());
                        // null makes showSuggestions do nothing, leaving the previous suggestions
                        // in place.
                        return null; //Just break the process
        } finally {
                        httpClient.getConnectionManager().shutdown();
        }
        return json;
	}
	
	/**
	 * Tells by using the JSON-File from {@code #fetchSuggestions}, which suggestions to show.
	 * <br/>
	 * This runs on the UI-Thread.
	 * @param json The JSON-File from {@code #fetchSuggestions}
	 */
	protected void showSuggestions(String json) {
		if (TextUtils.isEmpty(json) == false) {
           
			JSONObject jsonObject = null;
	        try {
	                        // A body that is not a JSON object, such as an error page, ends here
	                        // without touching the adapter.
	                        jsonObject = new JSONObject(json);
	        } catch (JSONException e) {
	                        e.printStackTrace();
	                        return;
	        }
	        
	        ArrayList<UrlHolder> holders = new ArrayList<UrlHolder>(); 
	        
	        /*
	         * Retrieving the Yahoo-JSON-SUGGESTIONS
	         */
	        JSONObject theGossip = jsonObject.optJSONObject("gossip");
	        // Missing "gossip" or "results" keys yield no holders, and the adapter keeps its old
	        // entries.
	        if (theGossip != null) {
		        JSONArray theResults;
				if ((theResults = theGossip.optJSONArray("results")) != null) {
						for (int i = 0; i < theResults.length(); i++) {
								// A result without a "key" gives an empty string, which is still
								// added as a suggestion.
								String suggestion = theResults.optJSONObject(i).optString("key");
								UrlHolder holder = new UrlHolder(suggestion);
								holders.add(holder);
						}
	        	}
	        }
	        
		  // The adapter is cleared only when there is something to replace its entries with.
		  if (holders.isEmpty() == false) {
			  this.watcher.adapter.clear();
			  
			  for (UrlHolder holder : holders) {
				  this.watcher.adapter.add(holder.getUrl());
			  }
			  this.watcher.adapter.notifyDataSetChanged();
        	}
		}
	}
	
	 
	@Override
	protected String doInBackground(Void... params) {
		// Runs on a worker thread; the result is handed to onPostExecute on the UI thread.
		return this.fetchSuggestions(params);
	}
	
	
	@Override
    protected void onPostExecute(String json) {
        /*
         * This is reached as soon as the background job is done and
         * we are finished returning.
         */
    	this.showSuggestions(json);
    }
	

}
