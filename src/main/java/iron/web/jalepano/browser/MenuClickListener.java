/*
 * Handles clicks on the popup menu's items, choosing the action by the clicked view's id. Each
 * click first plays the click sound and haptic feedback, then does the item's work and records an
 * event, and finally broadcasts a close-menu intent.
 */
package iron.web.jalepano.browser;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class MenuClickListener implements View.OnClickListener 
{
	final JalepinoBrowser browser;
	
	MenuClickListener(JalepinoBrowser browser) 
	{
		this.browser = browser;
	}
	@Override
	public void onClick(View v)
	{	
		// Only full screen clears this flag, since it hides the menu view itself; any other id,
		// including one no case matches, still closes the menu.
		boolean closeMenu = true;
		browser.playClickSound();
		browser.hapticFeedback(v);
		switch (v.getId()) {
		case R.id.share_layout :
			Intent shareIntent = new Intent("iron.web.jalepano.browser.action_share");
			browser.broadcastManager.sendBroadcast(shareIntent);
			browser.eventTracker.track("Share clicked", null);
			break;
		case R.id.capture_layout:
			browser.takeScreenshot();
			browser.eventTracker.track("Screen Capture clicked", null);
			break;
		case R.id.exit_layout:
			// Exit clears the tab overview, deletes the saved tab file and marks in preferences
			// that no session exists before finishing, so the next start has nothing to restore.
			browser.broadcastManager.sendBroadcast(new Intent("iron.web.jalepano.intent_clear_tab_overview"));
			browser.browserReceiver.setLoadPrevSession(false);
			browser.browserReceiver.clearSession();
			browser.prefs.edit().putBoolean("iron.web.jalepano.browser.session_exist", false).commit();
			
			browser.finish();
			browser.eventTracker.track("Exit Browser clicked", null);
			break;
		case R.id.rate_us_layout:
			
			browser.context.startActivity(new Intent(Intent.ACTION_VIEW, 
					Uri.parse("market://details?id=iron.web.jalepano.browser")));
			
			browser.eventTracker.track("Rate Us(Menu) clicked", null);
			break;
		case R.id.full_screen_layout:
			Intent fullScreenIntent = new Intent("iron.web.jalepano.action_enter_full_screen");
			// Sent synchronously so full-screen receivers have run before the menu view is hidden.
			browser.broadcastManager.sendBroadcastSync(fullScreenIntent);
			/* hide the popup menu view */
			browser.findViewById(R.id.popup_menu_view).setVisibility(View.INVISIBLE);
			closeMenu = false;
			browser.eventTracker.track("Enter Fullscreen clicked", null);
			break;
		case R.id.overview_title:
			Intent newTabIntent = new Intent("iron.web.jalepano.browser.action_new_tab");
			// Opens the bundled home page in a new tab.
			newTabIntent.putExtra("iron.web.jalepano.browser.extra_url", "file:///android_asset/index.html");
			browser.broadcastManager.sendBroadcast(newTabIntent);
			browser.eventTracker.track("New Tab clicked", null);
			break;
		}
		if (closeMenu) {
			Intent closeMenuIntent = new Intent("iron.web.jalepano.browser.action_close_menu");
			browser.broadcastManager.sendBroadcast(closeMenuIntent);
		}
	}
}
