/*
 * Drives the main browser screen under Robolectric through its everyday jobs and checks the
 * results on the current tab's shadow WebView and on the screen's views. start() gives each test a
 * fresh controller and activity from StartBrowser.host. The helpers type into a field, press Go
 * and then run the main looper, so posted work and local broadcasts have settled before anything
 * is asserted. Page loads are read back through the shadow's last loaded URL.
 * StartBrowser.pageLoaded is called wherever a test needs the state that follows a page's start,
 * such as the home button and the search bar.
 */
package iron.web.jalepano.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The jobs of the main screen: start, typed address, home page search, voice search, back and
 * forward, clearing the address field.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserJobsTest {

	/**
	 * Kept beside the activity so that a test can drive the lifecycle through pause, stop and
	 * destroy.
	 */
	private ActivityController<JalepinoBrowser> controller;
	private JalepinoBrowser browser;

	@Before
	public void start() throws Exception {
		controller = StartBrowser.host();
		browser = controller.get();
	}

	/**
	 * Runs every task queued on the main looper; local broadcasts and posted UI updates only take
	 * effect after this, so actions are checked after it.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private WebView currentTab() {
		// The pager's tab at its current item, read afresh each time because a new activity or tab
		// switch changes which WebView is shown.
		return browser.getWebViewPager().getTab(browser.getWebViewPager().getCurrentItem());
	}

	private TextView view(int id) {
		return (TextView) browser.findViewById(id);
	}

	/** Types the text into a field and presses the keyboard's Go. */
	private void go(int field, String text) {
		view(field).setText(text);
		// Calls the field's editor-action handling as the soft keyboard's Go key would, without
		// any key events.
		view(field).onEditorAction(EditorInfo.IME_ACTION_GO);
		idle();
	}

	@Test
	public void startShowsOneHomeTabWithItsBars() {
		assertEquals(1, browser.getWebViewPager().getAdapter().getCount());
		// A fresh screen opens the bundled home page asset rather than a web address.
		assertEquals("file:///android_asset/index.html", shadowOf(currentTab()).getLastLoadedUrl());
		assertTrue(browser.findViewById(R.id.address_bar).isShown());
		assertTrue(browser.findViewById(R.id.nav_bar).isShown());
		// On the home page itself the home button has nothing to do and stays disabled.
		assertFalse(browser.findViewById(R.id.home_btn).isEnabled());
		assertTrue(browser.findViewById(R.id.search_bar).isShown());
		// The page has the focus: the star and the mic show, not the clear button.
		assertTrue(browser.findViewById(R.id.favorite_btn).isShown());
		assertTrue(browser.findViewById(R.id.speech_btn).isShown());
		assertFalse(browser.findViewById(R.id.clear_text_btn).isShown());
	}

	@Test
	public void aClosedScreenLeavesNoReceiverToTheNextStart() {
		// Reads the private receiver map of the process-wide LocalBroadcastManager by reflection;
		// the same map object is read again later, so its size reflects receivers added or removed
		// since.
		Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(browser), "mReceivers");
		int oneScreen = receivers.size();
		WebView oldTab = currentTab();
		// Destroying the first screen must unregister its receivers; the new screen then registers
		// its own, so the count should equal the one-screen baseline.
		controller.pause().stop().destroy();
		browser = Robolectric.buildActivity(JalepinoBrowser.class).setup().get();
		idle();
		assertEquals(oneScreen, receivers.size());
		go(R.id.url_text, "example.com");
		assertEquals("http://example.com", shadowOf(currentTab()).getLastLoadedUrl());
		// The old tab still shows the home page, so no receiver of the destroyed screen acted on
		// the new load broadcast.
		assertEquals("file:///android_asset/index.html", shadowOf(oldTab).getLastLoadedUrl());
	}

	@Test
	public void goLoadsTheResolvedAddressAndShowsIt() {
		go(R.id.url_text, "example.com/page");
		assertEquals("http://example.com/page", shadowOf(currentTab()).getLastLoadedUrl());
		assertEquals("http://example.com/page", view(R.id.url_text).getText().toString());

		// The page's start tells the home button and the search bar that this is not the home page.
		StartBrowser.pageLoaded(currentTab());
		assertTrue(browser.findViewById(R.id.home_btn).isEnabled());
		assertFalse(browser.findViewById(R.id.search_bar).isShown());
	}

	@Test
	public void aHardwareEnterLoadsOnce() {
		List<String> loads = new ArrayList<String>();
		// A receiver on the load-page action records the URL extra of every load broadcast, so a
		// double load would show up as two entries.
		LocalBroadcastManager.getInstance(browser).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loads.add(intent.getStringExtra("iron.web.jalepano.browser.extra_url"));
			}
		}, new IntentFilter("iron.web.jalepano.browser.action_load_page"));
		view(R.id.url_text).setText("example.com");
		// Both the down and the up event of Enter are dispatched; a handler that reacted to each
		// would record the address twice instead of once.
		view(R.id.url_text).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		view(R.id.url_text).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		idle();
		assertEquals(Arrays.asList("http://example.com"), loads);
	}

	@Test
	public void homePageSearchLoadsASearchForTheText() {
		go(R.id.homepage_search_text, "jalepino peppers");
		// The search text is put into the query with its space encoded as a plus sign.
		assertEquals("http://search.yahoo.com/search?p=jalepino+peppers", shadowOf(currentTab()).getLastLoadedUrl());
		// Only the home page's field acts on its own Go: the address field keeps its text.
		assertEquals("", view(R.id.url_text).getText().toString());
	}

	@Test
	public void voiceResultLoadsTheResolvedText() {
		// The mic button starts speech recognition for a result; the test pins the action and the
		// request code.
		browser.findViewById(R.id.speech_btn).performClick();
		ShadowActivity.IntentForResult request = shadowOf(browser).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
		assertEquals(1001, request.requestCode);

		ArrayList<String> results = new ArrayList<String>();
		results.add("example.org");
		shadowOf(browser).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results));
		idle();
		assertEquals("http://example.org", shadowOf(currentTab()).getLastLoadedUrl());
	}

	@Test
	public void backAndNextMoveInTheTabHistory() {
		// Each load is followed by pageLoaded so that both pages count as visited and the tab's
		// history holds them in order.
		go(R.id.url_text, "one.example");
		StartBrowser.pageLoaded(currentTab());
		go(R.id.url_text, "two.example");
		StartBrowser.pageLoaded(currentTab());

		browser.findViewById(R.id.back_btn).performClick();
		idle();
		assertEquals("http://one.example", currentTab().getUrl());
		assertEquals("http://one.example", view(R.id.url_text).getText().toString());

		browser.findViewById(R.id.next_btn).performClick();
		idle();
		assertEquals("http://two.example", currentTab().getUrl());
		assertEquals("http://two.example", view(R.id.url_text).getText().toString());

		// The device's back key goes back while there is history, then closes the browser.
		browser.onBackPressed();
		assertEquals("http://one.example", currentTab().getUrl());
		browser.onBackPressed();
		// After the further presses the activity must be finishing rather than staying open on the
		// start of its history.
		browser.onBackPressed();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void editingShowsTheClearButtonWhichEmptiesTheField() {
		TextView field = view(R.id.url_text);
		field.setText("http://example.com");
		// Focus on the address field with text in it swaps the star and mic for the clear button.
		field.requestFocus();
		idle();
		assertEquals(View.VISIBLE, browser.findViewById(R.id.clear_text_btn).getVisibility());
		assertEquals(View.GONE, browser.findViewById(R.id.favorite_btn).getVisibility());
		assertEquals(View.GONE, browser.findViewById(R.id.speech_btn).getVisibility());

		browser.findViewById(R.id.clear_text_btn).performClick();
		idle();
		assertEquals("", field.getText().toString());

		// Tapping the home page's search field takes the focus from the address field.
		browser.findViewById(R.id.homepage_search_text).requestFocus();
		idle();
		assertEquals(View.GONE, browser.findViewById(R.id.clear_text_btn).getVisibility());
		assertEquals(View.VISIBLE, browser.findViewById(R.id.favorite_btn).getVisibility());
	}
}
