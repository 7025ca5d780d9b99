/*
 * Runs the browser's popup menu, capture, full-screen, rate and showcase features under
 * Robolectric and checks the visible outcome: view visibility, started intents, toasts, dialogs
 * and stored preferences. Each test builds a fresh activity with StartBrowser.host(), so
 * preferences written before that call decide what that start does. After every click or touch the
 * main looper is idled, so work the activity posts has run before the assertions. Capture tests
 * install HostMediaStore, whose static list and flag outlive a test and must be reset by whoever
 * reads them. capture() also waits, with a bound, for the toast the save posts.
 */
package iron.web.jalepano.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

	/**
	 * The store address that both the share text and the rate actions must produce; intents are
	 * compared with it exactly.
	 */
	static final String STORE = "market://details?id=iron.web.jalepano.browser";

	/**
	 * The host's media store. Robolectric's own (legacy graphics) cannot decode a file on SDK 35:
	 * ImageDecoder.nCreate(FileDescriptor, long, boolean, Source) has no shadow and returns null.
	 */
	@Implements(MediaStore.Images.Media.class)
	public static class HostMediaStore {
		/**
		 * Paths given to insertImage, in call order. The returned URI is numbered by the list size
		 * after adding, so the first insert yields ".../media/1". The list is static, so a test
		 * that reads it clears it first.
		 */
		static List<String> inserted = new ArrayList<>();
		/**
		 * When true, insertImage throws as if the file were missing, which drives the capture
		 * error path. It is static, so tests set it back to false afterwards.
		 */
		static boolean refuse;

		@Implementation
		protected static String insertImage(ContentResolver cr, String path, String name, String text)
				throws FileNotFoundException {
			if (refuse) {
				throw new FileNotFoundException(path);
			}
			inserted.add(path);
			return "content://media/external/images/media/" + inserted.size();
		}
	}

	/**
	 * The application's default preferences, the same store the activity reads, so values written
	 * here before host() shape that start.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Runs everything queued on the main looper now. Without it, handlers the activity posts would
	 * not have run when a test asserts.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(JalepinoBrowser browser, int id) {
		browser.findViewById(id).performClick();
		idle();
	}

	/**
	 * Only an ACTION_DOWN at (5, 5) is sent, with no matching UP. The tests that use this expect
	 * the down event alone to close the menu or the showcase.
	 */
	static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		idle();
	}

	/** Clicks Capture and waits (bounded) for SaveScreenshotTask's toast. */
	static String capture(JalepinoBrowser browser) throws Exception {
		// The view bounds are set from the measured size before the click, so the capture has a
		// non-empty frame to draw.
		WebView tab = browser.tabManager.currentWebView();
		// The host's WebView takes the frame the pager gives it; Robolectric's provider drops it.
		tab.setRight(tab.getMeasuredWidth());
		tab.setBottom(tab.getMeasuredHeight());
		// Clearing earlier toasts makes the loop below wait for a toast raised by this click, not
		// a leftover.
		ShadowToast.reset();
		click(browser, R.id.capture_layout);
		// The loop polls at most 500 times with 20 ms sleeps, about 10 seconds. Each round idles
		// the looper so a toast posted back to the main thread gets shown. It stops early once a
		// toast exists.
		for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(20);
			idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void shareSendsChooserWithPageTitleAndUrl() throws Exception {
		JalepinoBrowser browser = StartBrowser.host().get();
		WebView tab = browser.getWebViewPager().getTab(0);
		// The page title is not fixed here; the subject is compared with whatever title the tab
		// itself reports.
		tab.loadUrl("http://127.0.0.1/page.html");
		click(browser, R.id.menu_btn);
		click(browser, R.id.share_layout);
		Intent chooser = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(tab.getTitle(), share.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body joins the URL, a fixed line and the store link, with a blank line between each.
		assertEquals("http://127.0.0.1/page.html\n\nSent through Jalepino Browser\n\n" + STORE,
				share.getStringExtra(Intent.EXTRA_TEXT));
		// Picking a menu entry also hides the popup. These tests check that after each menu
		// action.
		assertEquals(View.INVISIBLE, browser.findViewById(R.id.popup_menu_view).getVisibility());
	}

	@Test
	@Config(shadows = HostMediaStore.class)
	public void captureSavesNumberedPngCountsOnAndToastsPath() throws Exception {
		// The shadow's static state survives earlier tests, so it is reset before the browser
		// starts.
		HostMediaStore.inserted.clear();
		HostMediaStore.refuse = false;
		// Seeding the counter at 7 fixes the file name: the capture saves 7.png and then stores 8
		// as the next number.
		prefs().edit().putInt("iron.web.jalepano.browser.prefs.capture_seq", 7).commit();
		JalepinoBrowser browser = StartBrowser.host().get();
		String folder = Environment.getExternalStorageDirectory().getPath() + "/screenshots/";
		assertEquals("Screenshot saved to: " + folder + "7.png", capture(browser));
		assertTrue(new File(folder + "7.png").length() > 0);
		// The media store must receive the absolute path of that same file, as its first recorded
		// insert.
		assertEquals(new File(folder + "7.png").getAbsolutePath(), HostMediaStore.inserted.get(0));
		assertEquals(8, prefs().getInt("iron.web.jalepano.browser.prefs.capture_seq", 0));
	}

	@Test
	@Config(shadows = HostMediaStore.class)
	public void captureThatCannotBeSavedShowsErrorAndDoesNotCount() throws Exception {
		JalepinoBrowser browser = StartBrowser.host().get();
		String error = "Error saving screenshot, make sure you have external storage ";
		// The media store refuses the file.
		HostMediaStore.refuse = true;
		// The error text ends in a space and must match exactly.
		assertEquals(error, capture(browser));
		HostMediaStore.refuse = false;
		// The folder cannot be made: a file holds its name.
		File folder = new File(Environment.getExternalStorageDirectory(), "screenshots");
		// The folder must already exist here, because listFiles gives null for a missing
		// directory. It must also be emptied, or delete would fail.
		for (File f : folder.listFiles()) {
			f.delete();
		}
		// Replacing the directory with a plain file of the same name means the folder cannot be
		// made for the next capture.
		assertTrue(folder.delete() && folder.createNewFile());
		assertEquals(error, capture(browser));
		// Neither failure advanced the counter. The stored preference is still absent (read as 0),
		// and so is the activity's own field.
		assertEquals(0, prefs().getInt("iron.web.jalepano.browser.prefs.capture_seq", 0));
		assertEquals(0, browser.captureSeq);
	}

	@Test
	public void fullScreenHidesBarsUntilExitImageIsTapped() throws Exception {
		JalepinoBrowser browser = StartBrowser.host().get();
		click(browser, R.id.menu_btn);
		click(browser, R.id.full_screen_layout);
		// Full screen hides both bars with GONE, so they give up their space, and shows the exit
		// image instead.
		assertEquals(View.GONE, browser.findViewById(R.id.address_bar).getVisibility());
		assertEquals(View.GONE, browser.findViewById(R.id.nav_bar).getVisibility());
		assertEquals(View.VISIBLE, browser.findViewById(R.id.exit_full_screen).getVisibility());
		assertEquals(View.INVISIBLE, browser.findViewById(R.id.popup_menu_view).getVisibility());
		// Tapping the exit image brings both bars back and hides the image again.
		click(browser, R.id.exit_full_screen);
		assertEquals(View.VISIBLE, browser.findViewById(R.id.address_bar).getVisibility());
		assertEquals(View.VISIBLE, browser.findViewById(R.id.nav_bar).getVisibility());
		assertEquals(View.GONE, browser.findViewById(R.id.exit_full_screen).getVisibility());
	}

	@Test
	public void menuButtonOpensPopupAndTouchOnPageClosesIt() throws Exception {
		JalepinoBrowser browser = StartBrowser.host().get();
		View menu = browser.findViewById(R.id.popup_menu_view);
		assertEquals(View.INVISIBLE, menu.getVisibility());
		click(browser, R.id.menu_btn);
		assertEquals(View.VISIBLE, menu.getVisibility());
		// A touch on the current page is what closes the open menu.
		touch(browser.tabManager.currentWebView());
		assertEquals(View.INVISIBLE, menu.getVisibility());
	}

	@Test
	public void openingTheTabOverviewClosesTheMenu() throws Exception {
		JalepinoBrowser browser = StartBrowser.host().get();
		click(browser, R.id.menu_btn);
		// Opening the tab overview while the menu is open must hide the menu too.
		click(browser, R.id.tabs_btn);
		assertTrue(browser.findViewById(R.id.tab_overview).isShown());
		assertEquals(View.INVISIBLE, browser.findViewById(R.id.popup_menu_view).getVisibility());
	}

	@Test
	public void rateUsMenuOpensStorePage() throws Exception {
		JalepinoBrowser browser = StartBrowser.host().get();
		click(browser, R.id.menu_btn);
		click(browser, R.id.rate_us_layout);
		Intent store = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(STORE, store.getDataString());
		assertEquals(View.INVISIBLE, browser.findViewById(R.id.popup_menu_view).getVisibility());
	}

	@Test
	public void rateDialogOnFifthStartRatesAndCloses() throws Exception {
		// With 4 starts recorded, the next start is the fifth, which shows the rate dialog during
		// setup.
		prefs().edit().putInt("iron.web.jalepano.browser.prefs.start_count", 4).commit();
		JalepinoBrowser browser = StartBrowser.host().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.rate_btn).performClick();
		assertEquals(STORE, shadowOf(browser).getNextStartedActivity().getDataString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void rateDialogOnlyOnFifthStartNotNowAndFeedbackOnlyClose() throws Exception {
		// A start with no stored counter shows no dialog at all.
		StartBrowser.host();
		assertNull(ShadowDialog.getLatestDialog());
		for (int button : new int[] { R.id.not_now_btn, R.id.feedback_btn }) {
			// The counter is reset to 4 before each start, so each button is tried on a fifth
			// start.
			prefs().edit().putInt("iron.web.jalepano.browser.prefs.start_count", 4).commit();
			JalepinoBrowser browser = StartBrowser.host().get();
			Dialog dialog = ShadowDialog.getLatestDialog();
			dialog.findViewById(button).performClick();
			assertFalse(dialog.isShowing());
			// Neither button starts an activity; both only dismiss the dialog.
			assertNull(shadowOf(browser).getNextStartedActivity());
		}
		// One more start after those adds no shown dialog, so the prompt does not come back after
		// the fifth start.
		int shown = ShadowDialog.getShownDialogs().size();
		StartBrowser.host();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void showcaseOnFirstStartPointsAtFavoritesHidesOnTouchAndNotAgain() throws Exception {
		JalepinoBrowser browser = StartBrowser.host().get();
		ViewGroup showcase = (ViewGroup) browser.findViewById(R.id.showcase_view);
		assertEquals(View.VISIBLE, showcase.getVisibility());
		// The title is the first child of the overlay's first child. A change to the showcase's
		// view tree breaks this lookup.
		TextView title = (TextView) ((ViewGroup) showcase.getChildAt(0)).getChildAt(0);
		assertEquals(browser.getString(R.string.favorites), title.getText().toString());
		// The ring is centred on the favourites button.
		View favorites = browser.findViewById(R.id.favorites_btn);
		int[] at = new int[2];
		favorites.getLocationInWindow(at);
		// offsetX is read by reflection and must equal the button's horizontal centre in window
		// coordinates. For example, x 100 and width 40 give 120.
		assertEquals(at[0] + favorites.getWidth() / 2, (int) ReflectionHelpers.getField(showcase, "offsetX"));
		// A touch hides the overlay and clears the activity's reference to it.
		touch(showcase);
		assertEquals(View.GONE, showcase.getVisibility());
		assertNull(browser.showcaseView);
		// The next start finds the showcase already seen and keeps it hidden.
		JalepinoBrowser next = StartBrowser.host().get();
		assertEquals(View.GONE, next.findViewById(R.id.showcase_view).getVisibility());
		assertNull(next.showcaseView);
	}
}
