/*
 * Sets up the browser screen and routes its input. onCreate builds the first tab, the tab and
 * favorites managers, and registers BrowserActionReceiver for showcase, address-bar and home
 * actions. It wires the menu rows and nav buttons, then decides on session restore, the rating
 * prompt and the favorites tutorial from shared preferences. Nav-bar clicks, voice results and the
 * tutorial's hiding leave this class as local broadcasts. onDestroy unregisters the receiver and
 * destroys both managers; showcaseView stays set only while the tutorial overlay is in use.
 */
package iron.web.jalepano.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.HapticFeedbackConstants;
import android.view.View;

import analytics.sdk.android.tracking.EventTracker;
import iron.web.jalepano.browser.views.IronWebView;
import iron.web.jalepano.browser.views.ShowcaseListener;
import iron.web.jalepano.browser.views.ShowcaseView;
import iron.web.jalepano.browser.views.SpeechBtn;
import iron.web.jalepano.browser.views.TabPagerAdapter;
import iron.web.jalepano.browser.views.WebViewPager;

import java.util.ArrayList;

/**
 * The browser's main screen: the tabs in a pager, the address bar above them and the nav bar
 * below. The views talk to each other and to the tab manager through local broadcasts.
 */
public class JalepinoBrowser extends Activity implements View.OnClickListener, ShowcaseListener {

	WebViewPager webViewPager;
	LocalBroadcastManager broadcastManager;
	EventTracker eventTracker;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	Context context;
	/**
	 * Loaded from preferences at start, defaulting to 0.
	 */
	int captureSeq;
	ShowcaseView showcaseView;
	BrowserActionReceiver browserReceiver;
	BrowserTabManager tabManager;
	FavoritesManager favoritesManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		context = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		captureSeq = prefs.getInt("iron.web.jalepano.browser.prefs.capture_seq", 0);
		eventTracker = EventTracker.getInstance(this, "YOUR_ANALYTICS_TOKEN");
		broadcastManager = LocalBroadcastManager.getInstance(this);

		// The first tab
		IronWebView webView = new IronWebView(this);
		ArrayList tabs = new ArrayList();
		tabs.add(new BrowserController(webView, this));
		webViewPager = (WebViewPager) findViewById(R.id.web_view_pager);
		webViewPager.setAdapter(new TabPagerAdapter(tabs, this));
		tabManager = new BrowserTabManager(this, webView);
		favoritesManager = new FavoritesManager(this);
		webView.loadUrl("file:///android_asset/index.html");

		// Registered here and unregistered in onDestroy, so it hears these actions only for this
		// screen's lifetime.
		browserReceiver = new BrowserActionReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("iron.web.jalepano.browser.action_on_hide_showcase");
		filter.addAction("iron.web.jalepano.intent_hide_address_bar");
		filter.addAction("iron.web.jalepano.intent_show_address_bar");
		filter.addAction("iron.web.jalepano.intent_enable_home");
		filter.addAction("iron.web.jalepano.intent_disable_home");
		broadcastManager.registerReceiver(browserReceiver, filter);

		// All menu rows share one MenuClickListener, while the nav buttons all go to this
		// activity's onClick.
		MenuClickListener menuListener = new MenuClickListener(this);
		int[] menuRows = { R.id.share_layout, R.id.capture_layout, R.id.full_screen_layout,
				R.id.rate_us_layout, R.id.exit_layout };
		for (int id : menuRows) {
			findViewById(id).setOnClickListener(menuListener);
		}
		int[] navButtons = { R.id.back_btn, R.id.next_btn, R.id.tabs_btn, R.id.menu_btn, R.id.favorites_btn };
		for (int id : navButtons) {
			findViewById(id).setOnClickListener(this);
		}
		((SpeechBtn) findViewById(R.id.speech_btn)).setActivity(this);

		// Only when an earlier session was flagged: a stored "true" restores it at once, a missing
		// answer asks the user, and any other stored value starts fresh without asking.
		if (prefs.getBoolean("iron.web.jalepano.browser.session_exist", false)) {
			String loadPrevSession = prefs.getString("Consts.LOAD_PREV_SESS", null);
			if ("true".equals(loadPrevSession)) {
				browserReceiver.keepSession();
			} else if (loadPrevSession == null) {
				showSessionDialog();
			}
		}

		// The count is committed at every start. Because the prompt checks for exactly 5, it
		// appears only on the fifth start, never before and never after.
		int starts = prefs.getInt("iron.web.jalepano.browser.prefs.start_count", 0) + 1;
		prefs.edit().putInt("iron.web.jalepano.browser.prefs.start_count", starts).commit();
		if (starts == 5) {
			showRateDialog();
		}

		// Until the flag is set, the overlay is wired to this activity. A global layout listener
		// on the favorites button waits until that button has a laid-out position to ring.
		if (!prefs.getBoolean("iron.web.jalepano.browser.prefs.is_fav_menu_toturial_shown", false)) {
			setShowcase((ShowcaseView) findViewById(R.id.showcase_view));
			View favoritesButton = findViewById(R.id.favorites_btn);
			favoritesButton.getViewTreeObserver().addOnGlobalLayoutListener(
					new ShowcaseLayoutListener(this, favoritesButton));
		}
	}

	private void showSessionDialog() {
		View view = getLayoutInflater().inflate(R.layout.session_dialog, null);
		AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
		// Yes and No each get the inflated view and the dialog; No is also given false.
		view.findViewById(R.id.session_yes_btn).setOnClickListener(new SessionKeepYesListener(this, view, dialog));
		view.findViewById(R.id.session_no_btn).setOnClickListener(new SessionKeepNoListener(this, false, view, dialog));
		dialog.show();
	}

	private void showRateDialog() {
		View view = getLayoutInflater().inflate(R.layout.rate_dialog, null);
		AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
		// Each of the three buttons is given the dialog it sits in.
		view.findViewById(R.id.rate_btn).setOnClickListener(new RateUsClickListener(this, dialog));
		view.findViewById(R.id.not_now_btn).setOnClickListener(new NotNowClickListener(this, dialog));
		view.findViewById(R.id.feedback_btn).setOnClickListener(new FeedbackClickListener(this, dialog));
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posting defers the work until after the pager's pending layout. The tutorial start is
		// posted only while the overlay is still set.
		webViewPager.post(new FocusCurrentTabRunnable(this));
		if (showcaseView != null) {
			webViewPager.post(new ShowcaseStartRunnable(this));
		}
	}

	/**
	 * The screen's receivers go with it; its views unregister theirs as they are detached.
	 */
	@Override
	protected void onDestroy() {
		// The receiver is unregistered before the managers are torn down, so no action reaches it
		// while they shut down.
		broadcastManager.unregisterReceiver(browserReceiver);
		tabManager.onDestroy();
		favoritesManager.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (showcaseView != null) {
			// A rotation changes the layout, so the explanation is re-placed after the next layout
			// pass.
			webViewPager.post(new RefreshShowcaseRunnable(this));
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the back key never finishes the activity by itself; the tab
		// manager alone decides.
		tabManager.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request 1001, the recognizer's first result is passed on as voice_result, which
		// IronTextView listens for.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			Intent voiceResult = new Intent("iron.web.jalepano.browser.voice_result");
			voiceResult.putExtra("iron.web.jalepano.browser.extra_result", results.get(0));
			broadcastManager.sendBroadcast(voiceResult);
		}
	}

	/**
	 * The nav bar's buttons; the home button sends its own action.
	 */
	@Override
	public void onClick(View v) {
		// The click sound and haptic feedback come first, then exactly one broadcast.
		// FavoritePopUpView is among those hearing back, next and menu.
		playClickSound();
		hapticFeedback(v);
		String action = null;
		switch (v.getId()) {
		case R.id.back_btn:
			action = "iron.web.jalepano.browser.action_on_back_pressed";
			break;
		case R.id.next_btn:
			action = "iron.web.jalepano.browser.action_on_next_pressed";
			break;
		case R.id.tabs_btn:
			action = "iron.web.jalepano.action_tab_overview_pressed";
			break;
		case R.id.menu_btn:
			action = "iron.web.jalepano.browser.action_open_menu";
			break;
		case R.id.favorites_btn:
			action = "iron.web.jalepano.browser.action_open_favorites";
			break;
		}
		broadcastManager.sendBroadcast(new Intent(action));
	}

	public WebViewPager getWebViewPager() {
		return webViewPager;
	}

	/**
	 * Saves the current tab as a PNG in the screenshots folder.
	 */
	void takeScreenshot() {
		// The bitmap takes the current web view's size, the view is drawn into it through a
		// Canvas, and SaveScreenshotTask gets it with the target folder.
		View view = tabManager.currentWebView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		String folder = Environment.getExternalStorageDirectory().getPath() + "/screenshots/";
		new SaveScreenshotTask(this, folder).execute(bitmap);
	}

	void setPreference(String key, String value) {
		// commit writes synchronously, so the value is stored when this returns.
		prefsEditor = prefs.edit();
		prefsEditor.putString(key, value);
		prefsEditor.commit();
	}

	void playClickSound() {
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
	}

	void hapticFeedback(View v) {
		v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	}

	/**
	 * The favorites tutorial's overlay, or null once it is hidden.
	 */
	void setShowcase(ShowcaseView showcase) {
		// Passing null clears the overlay; onResume and onConfigurationChanged then stop posting
		// tutorial work.
		showcaseView = showcase;
		if (showcase != null) {
			showcase.setShowcaseListener(this);
		}
	}

	@Override
	public void onShowcaseShown(ShowcaseView v) {
	}

	@Override
	public void onShowcaseHidden(ShowcaseView v) {
		// This activity's own browserReceiver is registered for this action, so the hiding is
		// handled there.
		broadcastManager.sendBroadcast(new Intent("iron.web.jalepano.browser.action_on_hide_showcase"));
	}
}
