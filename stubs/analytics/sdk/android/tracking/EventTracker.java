// Stand-in for an outside analytics service's event tracker: it only logs, nothing is sent.
package analytics.sdk.android.tracking;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Logs tracked events instead of sending them anywhere.
 */
public class EventTracker {

	private static EventTracker instance;

	private final String token;

	private EventTracker(String token) {
		this.token = token;
	}

	/**
	 * Returns the one tracker, creating it on the first call.
	 *
	 * @param context the context (unused)
	 * @param token the project token of the first call
	 * @return the tracker
	 */
	public static synchronized EventTracker getInstance(Context context, String token) {
		if (instance == null) {
			instance = new EventTracker(token);
		}
		return instance;
	}

	/**
	 * Logs the event and its properties.
	 *
	 * @param event the event name
	 * @param properties the properties, may be null
	 */
	public void track(String event, JSONObject properties) {
		Log.i("EventTracker", "track " + event + " " + (properties == null ? "{}" : properties.toString()) + " (token " + this.token + ")");
	}
}
