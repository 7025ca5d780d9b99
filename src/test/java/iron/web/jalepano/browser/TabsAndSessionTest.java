package iron.web.jalepano.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Tabs and sessions: the home button, new tabs, the tab overview, the saved session and Exit.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsAndSessionTest {

	static final String HOME = "file:///android_asset/index.html";

	private JalepinoBrowser browser;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Polls for up to 10 s, idling the main looper. */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 1000; i++) {
			try {
				if (done.call()) {
					return;
				}
			} catch (Exception e) {
				// not there yet
			}
			idle();
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	private void click(int id) {
		browser.findViewById(id).performClick();
		idle();
	}

	private boolean homeEnabled() {
		return browser.findViewById(R.id.home_btn).isEnabled();
	}

	private WebView tab(int i) {
		return browser.getWebViewPager().getTab(i);
	}

	private int tabCount() {
		return browser.getWebViewPager().getAdapter().getCount();
	}

	private int current() {
		return browser.getWebViewPager().getCurrentItem();
	}

	private String address() {
		return ((TextView) browser.findViewById(R.id.url_text)).getText().toString();
	}

	/** A tap on a link with target _blank, which the page's script made a newtab: URL. */
	private static void blankLink(WebView tab, String url) {
		assertTrue(shadowOf(tab).getWebViewClient().shouldOverrideUrlLoading(tab, "newtab:" + url));
		idle();
	}

	/** A finger drag across the pager; a negative dx goes to the next tab. */
	private void swipe(float dx) {
		browser.getWebViewPager().beginFakeDrag();
		browser.getWebViewPager().fakeDragBy(dx);
		browser.getWebViewPager().endFakeDrag();
		idle();
	}

	private static List<String> rows(ListAdapter adapter) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add((String) adapter.getItem(i));
		}
		return rows;
	}

	private static Object savedTabs() throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(
				RuntimeEnvironment.getApplication().openFileInput("tabsData.dat"))) {
			return in.readObject();
		}
	}

	private static boolean sessionExists() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getBoolean("iron.web.jalepano.browser.session_exist", false);
	}

	@Test
	public void homeButtonSelectsTheHomeTabOrOpensOne() throws Exception {
		browser = StartBrowser.host().get();
		blankLink(tab(0), "http://a.example/");
		assertTrue(homeEnabled());
		click(R.id.home_btn);
		assertEquals(0, current());
		assertFalse(homeEnabled());

		// The home tab goes to a page, so no home tab is left.
		TextView field = (TextView) browser.findViewById(R.id.url_text);
		field.setText("b.example");
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		idle();
		StartBrowser.pageLoaded(tab(0));
		assertTrue(homeEnabled());
		click(R.id.home_btn);
		assertEquals(3, tabCount());
		assertEquals(2, current());
		assertEquals(HOME, shadowOf(tab(2)).getLastLoadedUrl());
		assertEquals(Arrays.asList("http://b.example", "http://a.example/", HOME), browser.tabManager.tabUrls);
	}

	@Test
	public void newTabOpensFromTheOverviewAndFromABlankLink() throws Exception {
		browser = StartBrowser.host().get();
		click(R.id.tabs_btn);
		click(R.id.overview_title);
		assertEquals(2, tabCount());
		assertEquals(1, current());
		assertEquals(HOME, shadowOf(tab(1)).getLastLoadedUrl());
		assertEquals(View.GONE, browser.findViewById(R.id.tab_overview).getVisibility());

		click(R.id.tabs_btn);
		click(R.id.new_tab_layout);
		assertEquals(3, tabCount());
		assertEquals(2, current());

		blankLink(tab(2), "http://a.example/page");
		assertEquals(4, tabCount());
		assertEquals(3, current());
		assertEquals("http://a.example/page", shadowOf(tab(3)).getLastLoadedUrl());
		assertEquals("http://a.example/page", address());
	}

	@Test
	public void tabOverviewTogglesSelectsAndClosesTabs() throws Exception {
		browser = StartBrowser.host().get();
		blankLink(tab(0), "http://a.example/");
		blankLink(tab(1), "http://b.example/");
		View overview = browser.findViewById(R.id.tab_overview);
		click(R.id.tabs_btn);
		assertTrue(overview.isShown());
		click(R.id.tabs_btn);
		assertFalse(overview.isShown());

		click(R.id.tabs_btn);
		ListView list = (ListView) browser.findViewById(R.id.overview_listView);
		assertEquals(Arrays.asList("about:home", "http://a.example/", "http://b.example/"), rows(list.getAdapter()));
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		assertEquals(0, current());
		assertEquals("", address());
		assertFalse(overview.isShown());

		click(R.id.tabs_btn);
		list.getChildAt(1).findViewById(R.id.overview_close_tab).performClick();
		idle();
		assertEquals(2, tabCount());
		assertEquals(Arrays.asList(HOME, "http://b.example/"), browser.tabManager.tabUrls);
		assertEquals(Arrays.asList("about:home", "http://b.example/"), rows(list.getAdapter()));
	}

	/** Opens the tab overview, if it is not open, and gives its list. */
	private ListView overview() {
		if (!browser.findViewById(R.id.tab_overview).isShown()) {
			click(R.id.tabs_btn);
		}
		return (ListView) browser.findViewById(R.id.overview_listView);
	}

	private void tapRow(int i) {
		overview().performItemClick(overview().getChildAt(i), i, 0);
		idle();
	}

	private void closeRow(int i) {
		overview().getChildAt(i).findViewById(R.id.overview_close_tab).performClick();
		idle();
	}

	private boolean searchBarShown() {
		return browser.findViewById(R.id.search_bar).isShown();
	}

	@Test
	public void tappingTheRowOfTheHomeTabOnScreenKeepsTheHomePageBars() throws Exception {
		browser = StartBrowser.host().get();
		tapRow(0);
		assertFalse(homeEnabled());
		assertTrue(searchBarShown());
	}

	@Test
	public void closingTheRowOfTheTabOnScreenShowsTheNextTabInTheBars() throws Exception {
		browser = StartBrowser.host().get();
		blankLink(tab(0), "http://habanero.example/");
		blankLink(tab(1), "http://fresno.example/");
		tapRow(1);
		closeRow(1);
		assertEquals(1, current());
		assertEquals("http://fresno.example/", address());

		tapRow(0);
		assertFalse(homeEnabled());
		closeRow(0);
		assertEquals(Arrays.asList("http://fresno.example/"), browser.tabManager.tabUrls);
		assertEquals("http://fresno.example/", address());
		assertTrue(homeEnabled());
		assertFalse(searchBarShown());
	}

	@Test
	public void aPageStartingInATabOutOfSightLeavesTheTabOnScreen() throws Exception {
		browser = StartBrowser.host().get();
		blankLink(tab(0), "http://tide.example/one");
		swipe(600);
		StartBrowser.pageLoaded(tab(1));
		assertEquals(Arrays.asList(HOME, "http://tide.example/one"), browser.tabManager.tabUrls);
		assertEquals("", address());
		assertFalse(homeEnabled());
	}

	@Test
	public void swipingAndClosingTheCurrentTabUpdateTheAddressBar() throws Exception {
		browser = StartBrowser.host().get();
		blankLink(tab(0), "http://a.example/");
		swipe(600);
		assertEquals(0, current());
		assertEquals("", address());
		assertFalse(homeEnabled());
		swipe(-600);
		assertEquals(1, current());
		assertEquals("http://a.example/", address());
		assertTrue(homeEnabled());

		LocalBroadcastManager.getInstance(browser).sendBroadcast(new Intent("iron.web.jalepano.action_close_tab"));
		idle();
		assertEquals(1, tabCount());
		assertEquals(Arrays.asList(HOME), browser.tabManager.tabUrls);
		assertEquals("", address());
		assertFalse(homeEnabled());
	}

	/** A start that opens http://a.example/ in a second tab, saved, then ends. */
	private static void leaveASession() throws Exception {
		ActivityController<JalepinoBrowser> first = StartBrowser.host();
		blankLink(first.get().getWebViewPager().getTab(0), "http://a.example/");
		waitFor(() -> Arrays.asList(HOME, "http://a.example/").equals(savedTabs()) && sessionExists());
		first.pause().stop().destroy();
	}

	private static AlertDialog sessionDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.remember_decision).performClick();
		return dialog;
	}

	private String remembered() {
		return PreferenceManager.getDefaultSharedPreferences(browser).getString("Consts.LOAD_PREV_SESS", null);
	}

	@Test
	public void sessionYesRestoresTheTabsAndARememberedYesIsFollowed() throws Exception {
		leaveASession();
		browser = StartBrowser.host().get();
		AlertDialog dialog = sessionDialog();
		dialog.findViewById(R.id.session_yes_btn).performClick();
		waitFor(() -> tabCount() == 2);
		assertEquals("http://a.example/", shadowOf(tab(1)).getLastLoadedUrl());
		assertEquals(Arrays.asList(HOME, "http://a.example/"), browser.tabManager.tabUrls);
		assertFalse(dialog.isShowing());
		assertEquals("true", remembered());

		// The next start restores without asking.
		browser = StartBrowser.host().get();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		waitFor(() -> tabCount() == 2);
		assertEquals("http://a.example/", shadowOf(tab(1)).getLastLoadedUrl());
	}

	@Test
	public void sessionNoKeepsOneTabAndARememberedNoIsFollowed() throws Exception {
		leaveASession();
		browser = StartBrowser.host().get();
		AlertDialog dialog = sessionDialog();
		dialog.findViewById(R.id.session_no_btn).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals(1, tabCount());
		assertEquals("false", remembered());

		browser = StartBrowser.host().get();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, tabCount());
	}

	@Test
	public void exitClosesTheTabsClearsTheSessionAndFinishes() throws Exception {
		browser = StartBrowser.host().get();
		blankLink(tab(0), "http://a.example/");
		blankLink(tab(1), "http://b.example/");
		// Each close shifts the later tabs down: four tabs make the third close miss its index.
		blankLink(tab(2), "http://c.example/");
		click(R.id.menu_btn);
		click(R.id.exit_layout);
		assertTrue(browser.isFinishing());
		assertEquals(1, tabCount());
		// Each close saves again on a thread: wait for the save of the last tab.
		waitFor(() -> ((List<?>) savedTabs()).size() == 1 && !sessionExists());

		browser = StartBrowser.host().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, tabCount());
	}

	@Test
	public void tabOverviewListRules() {
		// The overview in the main layout, without the tab manager (and no receivers of earlier tests).
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.setContentView(R.layout.main);
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(host);
		lbm.sendBroadcast(new Intent("iron.web.jalepano.action_tab_overview_pressed"));
		idle();
		ListAdapter list = ((ListView) host.findViewById(R.id.overview_listView)).getAdapter();

		// A restore maps index.html to about:home and replaces the list.
		Intent restore = new Intent("iron.web.jalepano.browser.action_restore_tabs")
				.putStringArrayListExtra("iron.web.jalepano.browser.extra_tabs_array",
						new ArrayList<String>(Arrays.asList(HOME, "http://a.example/")));
		lbm.sendBroadcast(restore);
		lbm.sendBroadcast(restore);
		idle();
		assertEquals(Arrays.asList("about:home", "http://a.example/"), rows(list));

		// A new tab on any asset page is listed as about:Home; an override adds its URL as it is,
		// and only for a new tab.
		lbm.sendBroadcast(new Intent("iron.web.jalepano.browser.action_new_tab")
				.putExtra("iron.web.jalepano.browser.extra_url", "file:///android_asset/other.html"));
		Intent override = new Intent("iron.web.jalepano.browser.action_on_override_url")
				.putExtra("iron.web.jalepano.browser.extra_url", HOME);
		lbm.sendBroadcast(override);
		lbm.sendBroadcast(new Intent(override).putExtra("iron.web.jalepano.browser.extra_is_new_tab", true));
		idle();
		assertEquals(Arrays.asList("about:home", "http://a.example/", "about:Home", HOME), rows(list));

		// Closing needs a page number and leaves the last tab.
		Intent close = new Intent("iron.web.jalepano.action_close_specific_tab");
		lbm.sendBroadcast(close);
		idle();
		assertEquals(4, list.getCount());
		for (int i = 0; i < 4; i++) {
			lbm.sendBroadcast(new Intent(close).putExtra("iron.web.jalepano.browser.extra.web_page_number", 0));
		}
		idle();
		assertEquals(Arrays.asList(HOME), rows(list));
	}
}
