/*
 * Gives JalepinoBrowser what it needs from its surroundings and starts it under Robolectric; the
 * other test classes call host() for every activity they test. host() resets the broadcast manager
 * singleton, registers the bookmarks provider and points the suggest preference at one server kept
 * for the JVM. It also binds DownloadService and registers a speech recognizer, then builds the
 * activity and idles the looper. HostWebView, the WebView shadow, lets getUrl report a redirect
 * target and routes focus requests to the real view. The start test can also load an address,
 * prints the tab state and writes a screenshot.
 */
package iron.web.jalepano.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewProvider;
import android.widget.TextView;

import bookmarks.BookmarksProvider;
import iron.web.jalepano.browser.downloadmanager.DownloadService;
import suggest.SuggestionServer;

import java.io.FileOutputStream;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the browser in its host, Robolectric: mvn -q test -Dtest=StartBrowser [-Durl=TEXT].
 * The host's part: the bookmarks provider and the suggestion server (stand-ins), the
 * DownloadService bound as Android binds it, a speech recognizer to start, and WebViews that take the focus and run javascript:
 * loads in the page, as a device's do.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartBrowser {

	/**
	 * Created on the first host() call and reused by every later start in the same JVM.
	 */
	static SuggestionServer suggestionServer;

	/**
	 * Does the host's part, then builds JalepinoBrowser up to its resumed state.
	 */
	static ActivityController<JalepinoBrowser> host() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A new process: no receivers of an earlier start stay registered.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		// The provider is registered under the authority "browser".
		Robolectric.setupContentProvider(BookmarksProvider.class, "browser");
		if (suggestionServer == null) {
			suggestionServer = SuggestionServer.start();
		}
		// The endpoint is written before the activity is built, so the activity reads this
		// server's address.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("iron.web.jalepano.browser.prefs.suggest_url", suggestionServer.endpoint()).commit();
		// Binding gets this created service's binder, so bindService for that component connects
		// to it.
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, DownloadService.class), service.onBind(new Intent()));
		// One resolvable activity for the speech intent lets the browser find a recognizer.
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "host.speech";
		recognizer.activityInfo.name = "host.speech.Recognizer";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		// setup() takes the activity through create, start and resume; idling then runs the work
		// it posted.
		ActivityController<JalepinoBrowser> controller = Robolectric.buildActivity(JalepinoBrowser.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/**
	 * What the host's WebView does once it has loaded the tab's page: it records the page in the
	 * tab's history and tells the tab's client. The client's javascript: load runs in the page, so
	 * the tab keeps the page's URL and title.
	 */
	static void pageLoaded(WebView tab) {
		String url = shadowOf(tab).getLastLoadedUrl();
		shadowOf(tab).pushEntryToHistory(url);
		shadowOf(tab).getWebViewClient().onPageStarted(tab, url, null);
		shadowOf(tab).getWebViewClient().onPageFinished(tab, url);
		// originalUrl is set on the shadow by reflection, so the tab reports the loaded page as
		// its own.
		ReflectionHelpers.setField(shadowOf(tab), "originalUrl", url);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The host's WebView provider, where a device's differs from Robolectric's: it takes the focus
	 * it is asked for, and it tells a redirected page's address from the one loaded. Registered in
	 * robolectric.properties.
	 */
	@Implements(WebView.class)
	public static class HostWebView extends ShadowWebView {

		@RealObject
		WebView webView;

		/** Where the page ended up after a redirect, when it did. */
		String redirectedUrl;

		@Implementation
		@Override
		protected String getUrl() {
			// Falls back to the shadow's own URL whenever no redirect was recorded.
			return redirectedUrl != null ? redirectedUrl : super.getUrl();
		}

		@Implementation
		@Override
		public void ensureProviderCreated() {
			super.ensureProviderCreated();
			WebViewProvider provider = ReflectionHelpers.getField(webView, "mProvider");
			// PrivateAccess reaches View's own requestFocus, around the provider.
			WebView.PrivateAccess view = webView.new PrivateAccess();
			// requestFocus goes to the view's own implementation with its direction and rect;
			// every other call goes to the original delegate.
			Object delegate = Proxy.newProxyInstance(WebView.class.getClassLoader(),
					new Class<?>[] { WebViewProvider.ViewDelegate.class }, (proxy, method, args) ->
							"requestFocus".equals(method.getName()) ? view.super_requestFocus((Integer) args[0], (Rect) args[1])
									: method.invoke(provider.getViewDelegate(), args));
			// getViewDelegate now returns the wrapped delegate; every other provider call passes
			// through unchanged.
			ReflectionHelpers.setField(webView, "mProvider", Proxy.newProxyInstance(WebView.class.getClassLoader(),
					new Class<?>[] { WebViewProvider.class }, (proxy, method, args) ->
							"getViewDelegate".equals(method.getName()) ? delegate : method.invoke(provider, args)));
		}
	}

	@Test
	public void start() throws Exception {
		JalepinoBrowser browser = host().get();
		// The host's WebView reports each page it loads to the tab's clients.
		pageLoaded(browser.getWebViewPager().getTab(0));
		// The optional url system property is typed into the address field and submitted with Go.
		String url = System.getProperty("url");
		if (url != null) {
			TextView field = (TextView) browser.findViewById(R.id.url_text);
			field.requestFocus();
			field.setText(url);
			field.onEditorAction(EditorInfo.IME_ACTION_GO);
			shadowOf(Looper.getMainLooper()).idle();
			// The load is reported on whichever tab is current after Go.
			pageLoaded(browser.getWebViewPager().getTab(browser.getWebViewPager().getCurrentItem()));
		}
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("address bar: " + ((TextView) browser.findViewById(R.id.url_text)).getText());
		for (int i = 0; i < browser.getWebViewPager().getAdapter().getCount(); i++) {
			System.out.println("tab " + i + ": " + browser.tabManager.tabUrls.get(i));
		}
		System.out.println("current tab: " + browser.getWebViewPager().getCurrentItem());

		View window = browser.getWindow().getDecorView();
		// Draws the whole decor view into an ARGB bitmap, under the class's native graphics mode,
		// and saves it as target/screen.png.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Stops the shared suggestion server at the end of this run.
		suggestionServer.stop();
	}
}
