package iron.web.jalepano.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A BroadcastReceiver listening for an override to be set.
 * The overridden URL stops suggestions from being loaded.
 * 
 */
class OverrideUrlReceiver extends BroadcastReceiver {
	
	final SuggestionWatcher watcher;
	
	/**
	 * 
	 * @param suggestionWatcher the SuggestionWatcher
	 */
	OverrideUrlReceiver(SuggestionWatcher suggestionWatcher) {
		super();
		this.watcher = suggestionWatcher;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("iron.web.jalepano.browser.action_on_override_url".equals(action) == true) {
			// Sets the field directly and never clears it; suggestions stay off until
			// setUrlOverridden(false) is called.
			this.watcher.urlOverridden = true;
		}
	}

}
