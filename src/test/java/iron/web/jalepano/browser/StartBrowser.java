package iron.web.jalepano.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import bookmarks.BookmarksProvider;
import iron.web.jalepano.browser.downloadmanager.DownloadService;
import suggest.SuggestionServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the browser in its host, Robolectric: mvn -q test -Dtest=StartBrowser [-Durl=TEXT].
 * The host's part: the bookmarks provider and the suggestion server (stand-ins), and the
 * DownloadService bound as Android binds it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartBrowser {

	static SuggestionServer suggestionServer;

	/**
	 * Does the host's part, then builds JalepinoBrowser up to its resumed state.
	 */
	static ActivityController<JalepinoBrowser> host() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A new process: no receivers of an earlier start stay registered.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		Robolectric.setupContentProvider(BookmarksProvider.class, "browser");
		if (suggestionServer == null) {
			suggestionServer = SuggestionServer.start();
		}
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("iron.web.jalepano.browser.prefs.suggest_url", suggestionServer.endpoint()).commit();
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, DownloadService.class), service.onBind(new Intent()));
		ActivityController<JalepinoBrowser> controller = Robolectric.buildActivity(JalepinoBrowser.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/**
	 * What the host's WebView does once it has loaded the tab's page: it records the page in the
	 * tab's history and tells the tab's client.
	 */
	static void pageLoaded(WebView tab) {
		String url = shadowOf(tab).getLastLoadedUrl();
		shadowOf(tab).pushEntryToHistory(url);
		shadowOf(tab).getWebViewClient().onPageStarted(tab, url, null);
		shadowOf(tab).getWebViewClient().onPageFinished(tab, url);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void start() throws Exception {
		JalepinoBrowser browser = host().get();
		// The host's WebView reports each page it loads to the tab's clients.
		pageLoaded(browser.getWebViewPager().getTab(0));
		String url = System.getProperty("url");
		if (url != null) {
			TextView field = (TextView) browser.findViewById(R.id.url_text);
			field.requestFocus();
			field.setText(url);
			field.onEditorAction(EditorInfo.IME_ACTION_GO);
			shadowOf(Looper.getMainLooper()).idle();
			pageLoaded(browser.getWebViewPager().getTab(browser.getWebViewPager().getCurrentItem()));
		}
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("address bar: " + ((TextView) browser.findViewById(R.id.url_text)).getText());
		for (int i = 0; i < browser.getWebViewPager().getAdapter().getCount(); i++) {
			System.out.println("tab " + i + ": " + browser.tabManager.tabUrls.get(i));
		}
		System.out.println("current tab: " + browser.getWebViewPager().getCurrentItem());

		View window = browser.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		suggestionServer.stop();
	}
}
