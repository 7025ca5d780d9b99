/*
 * Tests the address field's suggestion drop-down, the star and the favourites popup, and the
 * classes beneath them: SuggestionAdapter, SuggestionFetchTask with its SuggestionWatcher, and
 * FavoritesManager. Each test starts its own activity through StartBrowser.host; actions are
 * followed by idle() so main-looper work settles. Suggestion fetches run on AsyncTask's thread
 * pool, so the suggestion tests sleep between idles until the adapter fills, with a bound. Saved
 * favourites are checked by counting rows for a URL in the bookmarks content provider.
 */
package iron.web.jalepano.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Suggestions and favourites, and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesAndSuggestionsTest {

	private static final Uri BOOKMARKS = Uri.parse("content://browser/bookmarks");

	private JalepinoBrowser browser;

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		browser.findViewById(id).performClick();
		idle();
	}

	private WebView currentTab() {
		return browser.getWebViewPager().getTab(browser.getWebViewPager().getCurrentItem());
	}

	/**
	 * Copies an adapter's items into a list so whole contents can be compared with assertEquals.
	 */
	private List<Object> items(ListAdapter adapter) {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++) {
			list.add(adapter.getItem(i));
		}
		return list;
	}

	private int bookmarkRows(String url) {
		// Counts bookmark rows whose url matches exactly; try-with-resources closes the cursor.
		try (Cursor c = browser.getContentResolver().query(BOOKMARKS, null, "url=?", new String[] { url }, null)) {
			return c.getCount();
		}
	}

	/** Types the address and presses Go. */
	private void go(String text) {
		TextView field = (TextView) browser.findViewById(R.id.url_text);
		field.setText(text);
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		idle();
	}

	@Test
	public void typingFillsTheDropDownButNotForUrlLikeText() throws Exception {
		AtomicInteger fetches = new AtomicInteger();
		// Installed before the activity exists, so every AsyncTask it runs is counted and then
		// handed to the real pool.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			fetches.incrementAndGet();
			AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
		});
		browser = StartBrowser.host().get();
		TextView field = (TextView) browser.findViewById(R.id.url_text);
		ListAdapter adapter = ((AutoCompleteTextView) field).getAdapter();

		// One key at a time, as typed: the third character starts the fetch.
		field.append("w");
		field.append("e");
		assertEquals(0, fetches.get());
		field.append("a");
		// Up to about 10 s, sleeping for the pool thread and idling for the result delivered on
		// the main thread.
		for (int i = 0; i < 1000 && adapter.getCount() == 0; i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(1, fetches.get());
		assertEquals(Arrays.asList("weather", "weather today", "weather tomorrow", "weather forecast", "weather radar"),
				items(adapter));

		// Text that starts like a URL fetches nothing, whatever is typed after it.
		field.setText("www.");
		field.append("w");
		field.setText("http");
		field.append(":");
		idle();
		assertEquals(1, fetches.get());
	}

	/** Types the text a key at a time and waits (bounded) for the drop-down to offer it. */
	private List<Object> suggestionsFor(AutoCompleteTextView field, String text) throws Exception {
		for (char c : text.toCharArray()) {
			field.append(String.valueOf(c));
		}
		// Waits until the first item starts with the typed text, so suggestions left from an
		// earlier word are not taken for the new ones.
		for (int i = 0; i < 500 && !(field.getAdapter().getCount() > 0
				&& field.getAdapter().getItem(0).toString().startsWith(text)); i++) {
			Thread.sleep(10);
			idle();
		}
		return items(field.getAdapter());
	}

	@Test
	public void aNewEntryAfterGoGetsSuggestionsAgain() throws Exception {
		browser = StartBrowser.host().get();
		AutoCompleteTextView field = (AutoCompleteTextView) browser.findViewById(R.id.url_text);
		field.requestFocus();
		assertEquals(Arrays.asList("java", "javascript", "java tutorial"), suggestionsFor(field, "jav"));
		// Go ends the entry; after clearing, typing "tra" must fetch afresh.
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		idle();
		click(R.id.clear_text_btn);
		assertEquals(Arrays.asList("translate", "translator", "train times", "travel"), suggestionsFor(field, "tra"));

		// A tap on the field, still focused after Go, starts a new entry too.
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		idle();
		// The field keeps its focus after Go, so here a tap has to start the new entry.
		field.performClick();
		field.setText("");
		assertEquals(Arrays.asList("news", "news today", "newspaper"), suggestionsFor(field, "new"));
	}

	@Test
	public void theStarFollowsTheTabOnScreen() throws Exception {
		browser = StartBrowser.host().get();
		View star = browser.findViewById(R.id.favorite_btn);
		go("reef.example/coral");
		// The star is set for tab 0's page before the tab overview is used.
		click(R.id.favorite_btn);
		click(R.id.tabs_btn);
		click(R.id.overview_title);
		// Once the overview has put a different tab on screen the star goes off, and it lights
		// again back on item 0.
		assertFalse(star.isSelected());
		browser.getWebViewPager().setCurrentItem(0);
		idle();
		assertTrue(star.isSelected());
	}

	@Test
	public void starSavesAndRemovesThePageAndFavouritesLoadIt() throws Exception {
		browser = StartBrowser.host().get();
		View star = browser.findViewById(R.id.favorite_btn);
		go("example.com/page");
		assertFalse(star.isSelected());

		// One tap saves the current page as exactly one bookmark row.
		click(R.id.favorite_btn);
		assertTrue(star.isSelected());
		assertEquals(1, bookmarkRows("http://example.com/page"));

		// Loading another page checks it: the star goes off.
		go("other.example");
		assertFalse(star.isSelected());

		click(R.id.favorites_btn);
		ViewGroup popup = (ViewGroup) browser.findViewById(R.id.favorite_popup);
		assertTrue(popup.isShown());
		ListView list = (ListView) popup.getChildAt(0);
		assertEquals(Arrays.asList("http://example.com/page"), items(list.getAdapter()));

		// Clicking the row loads its URL in the current tab, closes the popup and lights the star.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
		assertEquals("http://example.com/page", shadowOf(currentTab()).getLastLoadedUrl());
		assertFalse(popup.isShown());
		assertTrue(star.isSelected());

		click(R.id.favorite_btn);
		assertFalse(star.isSelected());
		assertEquals(0, bookmarkRows("http://example.com/page"));

		// A page reached through a redirect is removed under the address it was saved with.
		go("short.example");
		((StartBrowser.HostWebView) Shadow.extract(currentTab())).redirectedUrl = "http://long.example/page";
		click(R.id.favorite_btn);
		assertEquals(1, bookmarkRows("http://long.example/page"));
		click(R.id.favorite_btn);
		assertEquals(0, bookmarkRows("http://long.example/page"));
	}

	@Test
	public void unusableAnswersKeepTheOldSuggestions() throws Exception {
		browser = StartBrowser.host().get();
		// Built directly and seeded with "old" to see whether an answer replaces it.
		SuggestionAdapter adapter = new SuggestionAdapter(browser, android.R.layout.simple_list_item_1);
		adapter.add("old");
		SuggestionFetchTask task = new SuggestionFetchTask(new SuggestionWatcher(adapter), "wea");
		List<Object> old = Arrays.asList("old");

		// Null, HTML, and JSON without a gossip object or with an empty results array are each
		// ignored, leaving "old".
		task.showSuggestions(null);
		task.showSuggestions("<html>error</html>");
		task.showSuggestions("{}");
		task.showSuggestions("{\"gossip\":{}}");
		task.showSuggestions("{\"gossip\":{\"results\":[]}}");
		assertEquals(old, items(adapter));

		// A refused connection makes the fetch give null, which the first call above ignored.
		int closedPort;
		// Binds a free loopback port and closes it, so nothing listens there.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			closedPort = socket.getLocalPort();
		}
		// commit writes at once, so fetchSuggestions reads the new address on the next line.
		PreferenceManager.getDefaultSharedPreferences(browser).edit()
				.putString("iron.web.jalepano.browser.prefs.suggest_url", "http://127.0.0.1:" + closedPort + "/?q=").commit();
		assertNull(task.fetchSuggestions());

		// A result without "key" still adds an (empty) suggestion; the old entries go.
		task.showSuggestions("{\"gossip\":{\"results\":[{\"key\":\"news\"},{}]}}");
		assertEquals(Arrays.asList("news", ""), items(adapter));
	}

	@Test
	public void duplicateFavouritesAreListedOnceAndRemovedTogether() throws Exception {
		browser = StartBrowser.host().get();
		// A manager of its own, apart from the one the screen uses.
		FavoritesManager manager = new FavoritesManager(browser);
		String url = "http://example.com/twice";
		// None yet. This call also closes the cursor the constructor opened, which would not
		// see the rows added below.
		assertEquals(new ArrayList<Object>(), manager.getFavorites());
		// Adding the same URL twice leaves two rows, but getFavorites lists it once.
		manager.addFavorite("Twice", url);
		manager.addFavorite("Twice", url);
		assertEquals(2, bookmarkRows(url));
		assertEquals(Arrays.asList(url), manager.getFavorites());

		// One removal deletes both rows.
		manager.removeFavorite(url);
		assertEquals(0, bookmarkRows(url));
		// The in-memory list held the url twice and drops both entries.
		assertFalse(manager.isFavorite(url));
		idle();
	}
}
