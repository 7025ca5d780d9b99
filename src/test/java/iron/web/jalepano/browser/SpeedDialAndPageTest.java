/*
 * Exercises the tab's web clients, the speed-dial bridge the tab exposes to page scripts as
 * "HTMLOUT", the address field and Base64Utils. Each test starts a fresh activity in start(). A
 * proxy WebView factory provider is installed whose only non-null answer is an icon database with
 * empty methods, and the After method removes it. engineAnswers wraps one WebView's engine so a
 * single method gives a chosen result. The dialog helpers always act on whichever dialog was shown
 * last. Many assertions read the tab's last loaded URL, because the bridge answers the home page
 * by loading javascript: callbacks into the tab.
 */
package iron.web.jalepano.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** Login, speed dial, progress and video, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class SpeedDialAndPageTest {

	private JalepinoBrowser browser;
	private WebView tab;
	/**
	 * The bridge object; its webView field is replaced by the page it loads when it makes a
	 * thumbnail.
	 */
	private JavaScriptInterface dial;

	@Before
	public void start() throws Exception {
		browser = StartBrowser.host().get();
		tab = browser.getWebViewPager().getTab(0);
		dial = (JavaScriptInterface) shadowOf(tab).getJavascriptInterface("HTMLOUT");
		// The host's WebView provider: Robolectric has none, so WebIconDatabase.getInstance() throws.
		final WebIconDatabase icons = new WebIconDatabase() {
			public void open(String path) {}
			public void close() {}
			public void removeAllIcons() {}
			public void requestIconForPageUrl(String url, IconListener l) {}
			public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener l) {}
			public void retainIconForPageUrl(String url) {}
			public void releaseIconForPageUrl(String url) {}
		};
		// Every other provider method returns null from this proxy, so only callers asking for the
		// icon database get a usable answer.
		ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance",
				Proxy.newProxyInstance(WebViewFactoryProvider.class.getClassLoader(), new Class<?>[] {WebViewFactoryProvider.class},
						(p, m, a) -> m.getName().equals("getWebIconDatabase") ? icons : null));
	}

	@After
	public void noProvider() {
		// Clears the static provider so the proxy does not leak into other test classes run in the
		// same JVM.
		ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", null);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the host's WebView engine answers for one method, where Robolectric's answers null or 0. */
	private static void engineAnswers(WebView view, String method, Object answer) {
		// Calls to the named method get the fixed answer whatever their arguments. Every other
		// call goes through to the original engine, so the view keeps working.
		final Object engine = ReflectionHelpers.getField(view, "mProvider");
		ReflectionHelpers.setField(view, "mProvider", Proxy.newProxyInstance(engine.getClass().getClassLoader(),
				engine.getClass().getInterfaces(), (p, m, a) -> m.getName().equals(method) ? answer : m.invoke(engine, a)));
	}

	private static void type(int field, String text) {
		((EditText) ShadowDialog.getLatestDialog().findViewById(field)).setText(text);
	}

	/**
	 * Clicks a button and asserts the dialog closed. The dialog is returned so a test can later
	 * prove no newer dialog appeared.
	 */
	private static Dialog click(int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		assertFalse(dialog.isShowing());
		return dialog;
	}

	/** Adds a dial from the home page; returns the URL of the thumbnail page it makes, or null. */
	private String addDial(String typed) {
		// The bridge swaps in a new webView when it starts a thumbnail page, so comparing before
		// and after tells whether the typed text was accepted.
		WebView before = dial.webView;
		// The arguments are dial slot 3, the callback name and a thumbnail size of 144 x 108 px.
		dial.addSpeedDial(3, "speedDialCallback", 144, 108);
		idle();
		type(R.id.usr_url, typed);
		click(R.id.add_url_ok_btn);
		idle();
		// Returns the thumbnail page's URL, or null when OK left webView unchanged.
		return dial.webView == before ? null : shadowOf(dial.webView).getLastLoadedUrl();
	}

	/** The callback script that leaves dial # as it was. */
	private static final String NO_IMAGE = "javascript:speedDialCallback(#,null,\"\",null,null,\"true\")";

	private String lastScript() {
		return shadowOf(tab).getLastLoadedUrl();
	}

	/**
	 * Records the decision instead of answering a real request: "user:password" on proceed,
	 * "cancel" on cancel.
	 */
	static class AuthHandler extends HttpAuthHandler {
		String answer;

		@Override
		public void proceed(String user, String password) {
			answer = user + ":" + password;
		}

		@Override
		public void cancel() {
			answer = "cancel";
		}
	}

	@Test
	public void httpAuthAsksInTheDialogOrUsesStoredLogin() {
		WebViewClient client = shadowOf(tab).getWebViewClient();
		AuthHandler handler = new AuthHandler();
		// With no stored login, the request opens the login dialog. The handler gets its answer
		// only when a button is clicked.
		client.onReceivedHttpAuthRequest(tab, handler, "host.example", "realm");
		type(R.id.usr_text, "ann");
		type(R.id.pass_text, "pw");
		click(R.id.ok_btn);
		assertEquals("ann:pw", handler.answer);

		handler = new AuthHandler();
		client.onReceivedHttpAuthRequest(tab, handler, "host.example", "realm");
		Dialog asked = click(R.id.cancel_btn);
		assertEquals("cancel", handler.answer);

		handler = new AuthHandler();
		// Once the engine reports a saved login, the client answers from it without asking.
		engineAnswers(tab, "getHttpAuthUsernamePassword", new String[] {"stored", "secret"});
		client.onReceivedHttpAuthRequest(tab, handler, "host.example", "realm");
		assertEquals("stored:secret", handler.answer);
		// The latest dialog is still the one from the cancel step, which proves no new dialog was
		// shown.
		assertSame(asked, ShadowDialog.getLatestDialog());
	}

	/**
	 * The host lays out and finishes the thumbnail page (320 x 470 px); returns the arguments of
	 * the callback script as the WebView percent-decodes and runs it.
	 */
	private JSONArray thumbnailCallback(String url) throws Exception {
		WebView page = dial.webView;
		WebViewClient thumbnails = shadowOf(page).getWebViewClient();
		thumbnails.onPageStarted(page, url, null);
		// The host's engine lays the page out and reports its content; Robolectric's leaves it 0x0.
		page.setRight(320);
		page.setBottom(470);
		// The content height is 900 px, taller than the 470 px view height.
		engineAnswers(page, "getContentHeight", 900);
		thumbnails.onPageFinished(page, url);
		idle();
		// The callback script is percent-encoded when loaded, so it is decoded before parsing.
		String script = URLDecoder.decode(lastScript(), "UTF-8");
		String head = "javascript:speedDialCallback(";
		assertTrue(script, script.startsWith(head) && script.endsWith(")"));
		// A line break in a quoted string is a SyntaxError.
		assertFalse(script.contains("\n"));
		// Wrapping the arguments in brackets parses them as a JSON array. This works only while
		// every argument is a JSON literal: a number, a double-quoted string or null.
		return new JSONArray("[" + script.substring(head.length(), script.length() - 1) + "]");
	}

	@Test
	public void addedSpeedDialGetsAThumbnailThroughTheCallback() throws Exception {
		assertEquals("http://Example.COM/it's", addDial("Example.COM/it's"));
		JSONArray callback = thumbnailCallback("http://Example.COM/it's");
		// Index 0 is the slot, 1 the Base64 PNG and 2 the URL; six arguments in all.
		assertEquals(6, callback.length());
		assertEquals(3, callback.getInt(0));
		assertEquals("http://Example.COM/it's", callback.getString(2));
		// Flag 0 is the default alphabet with padding, matching how the thumbnail was encoded.
		byte[] png = android.util.Base64.decode(callback.getString(1), 0);
		Bitmap thumb = BitmapFactory.decodeByteArray(png, 0, png.length);
		// The thumbnail is scaled to exactly the requested 144 x 108 px.
		assertEquals(144, thumb.getWidth());
		assertEquals(108, thumb.getHeight());
		// The same PNG bytes are stored in the app's files folder, under the slot number.
		assertEquals(png.length, new File(browser.getFilesDir(), "3.png").length());

		// A dial larger than the page gets the page's top left 100 x 250 px.
		dial.getImage("http://wide.example.org", 4, "speedDialCallback", 400, 300);
		idle();
		png = android.util.Base64.decode(thumbnailCallback("http://wide.example.org").getString(1), 0);
		// Only the height is checked for the larger dial: 250 px.
		assertEquals(250, BitmapFactory.decodeByteArray(png, 0, png.length).getHeight());
		// A thumbnail file that cannot be opened leaves the dial as it was.
		new File(browser.getFilesDir(), "5.png").mkdir();
		dial.getImage("http://five.example.org", 5, "speedDialCallback", 144, 108);
		idle();
		callback = thumbnailCallback("http://five.example.org");
		// The slot is kept and the image argument is null.
		assertTrue(callback.getInt(0) == 5 && callback.isNull(1));

		// A page that shows nothing leaves the dial as it was and tells the user.
		addDial("blank.example.org");
		WebView page = dial.webView;
		// Finishing the page without the layout steps leaves it at 0 x 0, which counts as showing
		// nothing.
		shadowOf(page).getWebViewClient().onPageFinished(page, "http://blank.example.org");
		assertEquals(NO_IMAGE.replace("#", "3"), lastScript());
		assertEquals("Speed dial creation failed.", ShadowToast.getTextOfLatestToast());
	}

	private void changeDial() {
		// Opens the change dialog for slot 2, with its current URL, a delete callback and an image
		// callback.
		dial.changeSpeedDial(2, "http://a.example.org", "speedDialDelete", "speedDialCallback", 144, 108);
		idle();
		// A mark in the tab, so that a repeated script shows as a new load.
		tab.loadUrl("http://mark.example/");
	}

	@Test
	public void changeDialogDeletesKeepsOrReplacesADialAndADialOpensItsPage() {
		changeDial();
		assertEquals("http://a.example.org", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.usr_url)).getText().toString());
		click(R.id.delete_btn);
		// Delete calls the delete callback with only the slot number.
		assertEquals("javascript:speedDialDelete(2)", lastScript());

		changeDial();
		click(R.id.ok_btn);
		// OK with the URL unchanged, and Cancel, both send the no-image callback, so the dial
		// keeps its thumbnail.
		assertEquals(NO_IMAGE.replace("#", "2"), lastScript());
		changeDial();
		click(R.id.cancel_btn);
		assertEquals(NO_IMAGE.replace("#", "2"), lastScript());

		changeDial();
		type(R.id.usr_url, "b.example.net");
		click(R.id.ok_btn);
		assertEquals("http://b.example.net", shadowOf(dial.webView).getLastLoadedUrl());

		dial.loadUrl("http://c.example.com/");
		// The bridge's loadUrl loads the address straight into the tab.
		assertEquals("http://c.example.com/", lastScript());
		// Portrait: two tiles in 90% of the 320 px screen.
		assertEquals(144, dial.getDivWitdh());
	}

	@Test
	public void progressBarFollowsThePageAndHidesAt100() {
		WebChromeClient chrome = shadowOf(tab).getWebChromeClient();
		ProgressBar bar = (ProgressBar) browser.findViewById(R.id.j_progress_bar);
		// At 100 the bar hides and goes back to 0. Below 100 it shows, holding the given value.
		chrome.onProgressChanged(tab, 100);
		assertEquals(View.INVISIBLE, bar.getVisibility());
		assertEquals(0, bar.getProgress());
		chrome.onProgressChanged(tab, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, bar.getProgress());
	}

	private FrameLayout playingVideo() {
		// The VideoView is focused and started, so the completion and stop assertions have a
		// playing video to act on.
		FrameLayout frame = new FrameLayout(browser);
		VideoView video = new VideoView(browser);
		video.setFocusable(true);
		frame.addView(video);
		video.requestFocus();
		video.start();
		return frame;
	}

	@Test
	public void fullScreenVideoCoversThePageUntilHiddenOrBack() {
		WebChromeClient chrome = shadowOf(tab).getWebChromeClient();
		ViewGroup decor = (ViewGroup) browser.getWindow().getDecorView();
		// A one-element array lets the lambdas count hide callbacks.
		int[] hidden = {0};
		FrameLayout video = playingVideo();
		chrome.onShowCustomView(video, () -> hidden[0]++);
		// The client puts the view in a layer added as the decor view's topmost child.
		assertSame(video.getParent(), decor.getChildAt(decor.getChildCount() - 1));
		// The video ends: its black layer goes.
		shadowOf((VideoView) video.getChildAt(0)).getOnCompletionListener().onCompletion(new MediaPlayer());
		assertEquals(View.GONE, ((View) video.getParent()).getVisibility());
		chrome.onHideCustomView();
		// Hiding takes that layer off the decor view and runs the hide callback once.
		assertNull(video.getParent().getParent());
		assertEquals(1, hidden[0]);

		video = playingVideo();
		chrome.onShowCustomView(video, () -> hidden[0]++);
		// Back while a video shows hides it instead of going back, and stops the video.
		browser.onBackPressed();
		assertNull(video.getParent().getParent());
		assertEquals(2, hidden[0]);
		assertEquals(ShadowVideoView.STOP, shadowOf((VideoView) video.getChildAt(0)).getCurrentVideoState());
		// Today's WebView hands over a FrameLayout holding its own full-screen view: back hides it too.
		video = new FrameLayout(browser);
		video.addView(new View(browser));
		chrome.onShowCustomView(video, () -> hidden[0]++);
		browser.onBackPressed();
		assertNull(video.getParent().getParent());
		assertEquals(3, hidden[0]);
		// Back only stopped the video: the browser, with no history, did not close.
		assertFalse(browser.isFinishing());
	}

	@Test
	public void addDialogNormalisesTheTypedUrl() {
		// The dial keeps the text as typed; only the checks use the lower-cased copy.
		assertEquals("https://video.example/watch?v=dQw4w9WgXcQ", addDial("https://video.example/watch?v=dQw4w9WgXcQ"));
		// A known suffix gets http:// before the text as typed.
		assertEquals("http://News.Example.ORG/Page", addDial("News.Example.ORG/Page"));
		assertEquals("Intranet/Home", addDial("Intranet/Home"));
		// "ftp" anywhere counts as a protocol, so no http:// is added.
		assertEquals("FTP.gnu.org", addDial("FTP.gnu.org"));
		// Empty text loads no page, and the add dialog sends the no-image callback for slot 3.
		assertNull(addDial(""));
		assertEquals(NO_IMAGE.replace("#", "3"), lastScript());

		// The keyboard's Done, which comes with no key event, submits neither dialog.
		dial.addSpeedDial(3, "speedDialCallback", 144, 108);
		idle();
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.usr_url)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// After this call the latest dialog is the change dialog, so the check below covers that
		// one.
		changeDial();
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.usr_url)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aLinkToTheHomePageShowsTheBundledPageLineForLine() throws Exception {
		// True means the client handles the link itself, loading the bundled file's exact text
		// through loadDataWithBaseURL. The path is relative to the working directory the tests run
		// in.
		assertTrue(shadowOf(tab).getWebViewClient().shouldOverrideUrlLoading(tab, "file:///android_asset/index.html"));
		assertEquals(new String(Files.readAllBytes(Paths.get("src/main/assets/index.html")), "UTF-8"),
				shadowOf(tab).getLastLoadDataWithBaseURL().data);
	}

	private String go(String text) {
		// Types the text into the address field and fires Go, returning what the tab loaded.
		TextView field = (TextView) browser.findViewById(R.id.url_text);
		field.setText(text);
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		idle();
		return lastScript();
	}

	@Test
	public void addressFieldKeepsSchemesAddsHttpToHostsAndSearchesTheRest() {
		assertEquals("ftp://files.example/a", go("ftp://files.example/a"));
		assertEquals("about:blank", go("about:blank"));
		assertEquals("http://example.org/x", go("  example.org/x "));
		// Text with a space is searched, even though it contains a dot.
		assertEquals("http://search.yahoo.com/search?p=two+words.example", go("two words.example"));
		// The query is form-encoded as UTF-8: "+" becomes %2B, a space becomes "+", and é becomes
		// %C3%A9.
		assertEquals("http://search.yahoo.com/search?p=c%2B%2B+%26+r%C3%A9sum%C3%A9", go("c++ & r\u00e9sum\u00e9"));
	}

	@Test
	public void base64UtilsEncodesAsJavaBase64ForEveryFlagAndLength() {
		// Compares Base64Utils with java.util.Base64 for flags 0 to 15 and lengths 0 to 200. The
		// fixed seed 7 makes the data repeatable.
		Base64Utils base64 = new Base64Utils(new BIICReporting());
		byte[] data = new byte[200];
		new Random(7).nextBytes(data);
		for (int flags = 0; flags < 16; flags++) {
			// As this loop maps them, flag 1 drops padding, 2 turns off line wrapping, 4 ends
			// lines with CRLF and 8 switches to the URL-safe alphabet.
			String eol = (flags & 4) != 0 ? "\r\n" : "\n";
			for (int len = 0; len <= 200; len++) {
				byte[] in = Arrays.copyOf(data, len);
				boolean wrap = (flags & 2) == 0;
				Base64.Encoder java = wrap ? Base64.getMimeEncoder(76, eol.getBytes()) : Base64.getEncoder();
				if ((flags & 1) != 0) {
					java = java.withoutPadding();
				}
				// Wrapped output also ends with a line end when non-empty. For example, length 0
				// gives "", and length 3 gives 4 characters plus the line end.
				String expected = java.encodeToString(in) + (wrap && len > 0 ? eol : "");
				if ((flags & 8) != 0) {
					expected = expected.replace('+', '-').replace('/', '_');
				}
				assertEquals("flags " + flags + ", length " + len, expected, new String(base64.encode(in, flags)));
			}
		}
	}
}
