/*
 * Exercises every download path against a local HTTP server: page downloads handed to the system
 * DownloadManager, those it refuses that go through DownloadController and the download service,
 * DownloadTask on its own, and the service's binder interface. startServer binds a fresh server to
 * a free loopback port before each test, and the handler that serves a path (plain, delayed,
 * chunked, redirected or trickled) decides which outcome is under test; stopServer shuts it down.
 * Tests through the activity wait with await, which advances the main looper where the
 * controller's progress poll runs. Tests of DownloadTask and the service poll state from the test
 * thread instead. Finished files are compared byte for byte with DATA under downloads().
 */
package iron.web.jalepano.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Binder;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import iron.web.jalepano.browser.downloadmanager.DownloadInfo;
import iron.web.jalepano.browser.downloadmanager.DownloadService;
import iron.web.jalepano.browser.downloadmanager.DownloadServiceApi;
import iron.web.jalepano.browser.downloadmanager.DownloadServiceStub;
import iron.web.jalepano.browser.downloadmanager.DownloadTask;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

	/**
	 * 2500 bytes in a repeating pattern with no period of 500, so a piece written at the wrong
	 * offset shows: DATA[0] is 0 but DATA[500] is 500 % 251 = 249.
	 */
	static final byte[] DATA = new byte[2500];
	static {
		for (int i = 0; i < DATA.length; i++) {
			DATA[i] = (byte) (i % 251);
		}
	}

	HttpServer server;
	String base;

	/**
	 * Serves DATA with a Content-Length at any path (honouring "bytes=N-"), the same after a pause of
	 * 1.1 s under /slow/, and chunked, with no length, under /chunked/. /moved/ redirects to /notes;
	 * /trickle/ sends 500 bytes every 100 ms, the whole file if the path holds "whole" (Range ignored).
	 */
	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, read back below into base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			// Takes the digits of the Range header as the start offset: "bytes=1200-" gives 1200,
			// so the reply is a 206 of 1300 bytes starting at DATA[1200].
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			exchange.sendResponseHeaders(from == 0 ? 200 : 206, DATA.length - from);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(DATA, from, DATA.length - from);
			}
		});
		// The headers, with a length, go out at once and the body only after the sleep, so the
		// download stays running for over a second.
		server.createContext("/slow/", exchange -> {
			exchange.sendResponseHeaders(200, DATA.length);
			try (OutputStream out = exchange.getResponseBody()) {
				Thread.sleep(1100);
				out.write(DATA);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		server.createContext("/chunked/", exchange -> {
			// A length of 0 makes HttpServer send a chunked body with no Content-Length header.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(DATA);
			}
		});
		server.createContext("/moved/", exchange -> {
			exchange.getResponseHeaders().add("Location", "/notes");
			// -1 means no body; the client has to follow Location to /notes, which the root
			// handler serves.
			exchange.sendResponseHeaders(302, -1);
		});
		server.createContext("/trickle/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			// Without "whole" in the path a Range header is needed; with it the handler always
			// answers 200 from byte 0, so a resumed request gets the whole file again.
			int from = exchange.getRequestURI().getPath().contains("whole") ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			exchange.sendResponseHeaders(from == 0 ? 200 : 206, DATA.length - from);
			try (OutputStream out = exchange.getResponseBody()) {
				// From offset 0 this is five pieces of 500 bytes, about half a second in all,
				// which leaves time to pause or cancel in the middle.
				for (int i = from; i < DATA.length; i += 500) {
					out.write(DATA, i, Math.min(500, DATA.length - i));
					out.flush();
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		// A cached pool lets the sleeping handlers run beside each other and beside quick
		// requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	static File downloads() {
		return new File(Environment.getExternalStorageDirectory(), "downloads");
	}

	/** Idles the main looper 50 ms at a time (the progress poll) until the condition holds, at most 10 s. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// A 10 s deadline; the short sleep gives server and download threads time to run between
		// looper steps, and the final assert reports a timeout instead of looping forever.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(5);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	static String title(Notification n) {
		// String.valueOf turns a missing title into "null", so a comparison fails instead of
		// throwing.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	@Test
	public void pageDownloadGoesToSystemDownloadManager() throws Exception {
		JalepinoBrowser browser = StartBrowser.host().get();
		WebView tab = browser.getWebViewPager().getTab(0);
		DownloadListener listener = shadowOf(tab).getDownloadListener();
		// An http URL goes to the system DownloadManager as a request.
		listener.onDownloadStart(base + "a.pdf", "ua", null, "application/pdf", DATA.length);
		// A content: URI is left alone.
		listener.onDownloadStart("content://media/a.pdf", "ua", null, "application/pdf", 1);

		ShadowDownloadManager manager = shadowOf((DownloadManager) browser.getSystemService(Context.DOWNLOAD_SERVICE));
		// Exactly one request: the content: URI produced none.
		assertEquals(1, manager.getRequestCount());
		DownloadManager.Request request = manager.getRequest(0);
		assertEquals(base + "a.pdf", shadowOf(request).getUri().toString());
		assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, shadowOf(request).getNotificationVisibility());
		// Nothing handed to DownloadManager appears in the controller's own list.
		assertTrue(browser.tabManager.downloadController.downloads.isEmpty());
	}

	@Test
	public void refusedAndDirectDownloadsGoThroughTheService() throws Exception {
		JalepinoBrowser browser = StartBrowser.host().get();
		DownloadController controller = browser.tabManager.downloadController;
		ShadowNotificationManager notifications = shadowOf((NotificationManager) browser.getSystemService(Context.NOTIFICATION_SERVICE));
		DownloadListener listener = shadowOf(browser.getWebViewPager().getTab(0)).getDownloadListener();
		// A page's blob: download is refused by both DownloadManager and the service: no row.
		listener.onDownloadStart("blob:https://shop.example/7c1e-44", "ua", null, "text/csv", 0);
		// DownloadManager.Request takes only a lower-case http(s) scheme; java.net.URL takes this one.
		listener.onDownloadStart(base.replace("http:", "HTTP:") + "first.txt", "ua", null, "text/plain", DATA.length);
		assertEquals(0, shadowOf((DownloadManager) browser.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
		assertEquals(1, controller.downloads.size());
		// Notification id 1 carries the state of the service downloads as a whole.
		assertEquals("Download started", title(notifications.getNotification(1)));

		// The file name comes from the query value after its last equals sign and is decoded:
		// second%20file.txt gives "second file.txt".
		controller.startDownload(base + "get?f=second%20file.txt");
		assertEquals(2, controller.downloads.size());
		// The poll takes the entries in turn and moves on when one is complete.
		await(() -> controller.currentIndex == 2);
		DownloadInfo first = (DownloadInfo) controller.downloads.get(0);
		assertEquals(100, first.getProgress());
		assertEquals("first.txt", first.getFileName());
		assertEquals("second file.txt", ((DownloadInfo) controller.downloads.get(1)).getFileName());
		assertArrayEquals(DATA, Files.readAllBytes(new File(downloads(), "first.txt").toPath()));
		assertArrayEquals(DATA, Files.readAllBytes(new File(downloads(), "second file.txt").toPath()));
		assertEquals(100, ((DownloadInfo) controller.downloads.get(1)).getProgress());
		// Each row's size column shows the bytes its own download received.
		assertEquals(DATA.length, first.getTotalBytes());
		assertEquals(DATA.length, ((DownloadInfo) controller.downloads.get(1)).getTotalBytes());
		assertEquals("Download finished", title(notifications.getNotification(1)));
	}

	@Test
	public void aDownloadThatEndsInErrorLetsTheNextOneRun() throws Exception {
		DownloadController controller = StartBrowser.host().get().tabManager.downloadController;
		// No Content-Length: this one ends in error.
		controller.startDownload(base + "chunked/report.csv");
		controller.startDownload(base + "next.bin");
		// Reaching index 2 shows the poll moved past the failed entry and let next.bin run.
		await(() -> controller.currentIndex == 2);
		assertArrayEquals(DATA, Files.readAllBytes(new File(downloads(), "next.bin").toPath()));
	}

	@Test
	public void redirectedAndLastDownloadsEndWithTheFinishedNotification() throws Exception {
		JalepinoBrowser browser = StartBrowser.host().get();
		DownloadController controller = browser.tabManager.downloadController;
		ShadowNotificationManager notifications = shadowOf((NotificationManager) browser.getSystemService(Context.NOTIFICATION_SERVICE));
		// The link redirects to a file with no extension.
		controller.startDownload(base + "moved/link");
		// The notification already carries a content intent as soon as the download starts.
		assertNotNull(shadowOf(notifications.getNotification(1).contentIntent).getSavedIntent());
		await(() -> controller.currentIndex == 1);
		assertArrayEquals(DATA, Files.readAllBytes(new File(downloads(), "notes").toPath()));
		assertEquals(100, ((DownloadInfo) controller.downloads.get(0)).getProgress());
		assertEquals("Download finished", title(notifications.getNotification(1)));
		// The last download ends in error.
		controller.startDownload(base + "chunked/last.csv");
		// Even when the last download fails, the notification ends up titled "Download finished".
		await(() -> controller.currentIndex == 2);
		assertEquals("Download finished", title(notifications.getNotification(1)));
	}

	@Test
	public void getExtensionRules() throws Exception {
		DownloadController controller = new DownloadController(RuntimeEnvironment.getApplication());
		// The extension is lower-cased and the query is dropped: b.PDF?v=1.2 gives ".pdf".
		assertEquals(".pdf", controller.getExtension("http://h.org/a/b.PDF?v=1.2"));
		// A last path segment with no dot gives null, whatever the host looks like.
		assertNull(controller.getExtension("http://localhost/file"));
		// The extension stops where the encoded space begins, giving ".tar".
		assertEquals(".tar", controller.getExtension("http://h/a.tar%20x"));
		assertNull(controller.getExtension("http://h.org/file"));
	}

	@Test
	public void parseFileNameTakesTheLastSlashOrEqualsAndDecodes() throws Exception {
		// A task is built only to reach parseFileName; its own URL plays no part in the first two
		// checks.
		DownloadTask task = new DownloadTask(new URL("http://h/x"), 1);
		// The text after the last slash wins when it comes after the last equals sign.
		assertEquals("b.zip", task.parseFileName(new URL("http://h/a=1/b.zip")));
		assertEquals("a b.zip", task.parseFileName(new URL("http://h/dir/get?f=a%20b.zip")));
		assertEquals("a b.zip", new DownloadTask(new URL("http://h/get?f=a%20b.zip"), 1).getFileName());
	}

	/**
	 * Starts a task with resume and polls its state from this thread for up to 10 s; the tests use
	 * 2 for a finished download and 4 for a failed one.
	 */
	static DownloadTask run(String url, int endState) throws Exception {
		DownloadTask task = new DownloadTask(new URL(url), 1);
		task.resume();
		long end = System.currentTimeMillis() + 10000;
		while (task.getState() != endState && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals(endState, task.getState());
		return task;
	}

	@Test
	public void taskDownloadsOverHttp() throws Exception {
		// The task writes into downloads(), which must exist first.
		downloads().mkdirs();
		DownloadTask task = run(base + "data.bin", 2);
		assertEquals(100f, task.getPercent(), 0f);
		assertArrayEquals(DATA, Files.readAllBytes(new File(downloads(), "data.bin").toPath()));
		// No Content-Length: error.
		run(base + "chunked/none.bin", 4);
		// A name that leaves downloads/ is refused.
		run(base + "..%2F..%2Fescape.bin", 4);
		assertFalse(new File(downloads(), "../../escape.bin").exists());
	}

	/** Calls the service through DownloadServiceProxy, as a client in another process would. */
	@Test
	public void binderRoundTripThroughProxyAndStub() throws Exception {
		downloads().mkdirs();
		// onBind gives the service's local binder.
		final android.os.IBinder service = Robolectric.buildService(DownloadService.class).create().get().onBind(null);
		// A plain Binder that forwards transactions carries no local interface, so asInterface has
		// to return a proxy, as asserted below, and every call is marshalled through Parcels.
		Binder remote = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return service.transact(code, data, reply, flags);
			}
		};
		DownloadServiceApi api = DownloadServiceStub.asInterface(remote);
		assertFalse(api instanceof DownloadServiceStub);

		// A string that is not a URL adds no entry.
		api.addDownload("not a url", 1);
		assertEquals(0, api.getCount());
		api.addDownload(base + "slow/one.bin", 1);
		api.addDownload(base + "chunked/two.bin", 2);
		assertEquals(2, api.getCount());
		assertEquals("two.bin", api.getFileNameAt(1));
		// A download not yet started reports state -1, no speed and no bytes.
		assertEquals(-1, api.getStateAt(0));
		assertEquals(0f, api.getSpeedAt(0), 0f);
		assertEquals(0L, api.getBytesAt(0));
		assertEquals(100L, api.getBytesAt(2));

		// startAt selects index 1 for the "Current" calls.
		api.startAt(1);
		awaitState(api, 1, 4);
		// pauseCurrent acts only on index 1, the one startAt chose, and leaves index 0 at -1.
		api.pauseCurrent();
		assertEquals(1, api.getStateAt(1));
		assertEquals(-1, api.getStateAt(0));
		api.resumeCurrent();
		awaitState(api, 1, 4);

		api.startAt(0);
		// The slow download takes more than 1.1 s, so once finished its elapsed time reads between
		// one and nine seconds and its ETA is zero.
		awaitState(api, 0, 2);
		assertEquals(100, api.getProgressAt(0));
		assertEquals(0, api.getProgressAt(1));
		assertTrue(api.getSpeedAt(0) > 0);
		assertEquals("00:00:00", api.getEtaAt(0));
		assertTrue(api.getElapsedAt(0).matches("00:00:0[1-9]"));
		// cancelAll also empties the list.
		api.cancelAll();
		assertEquals(0, api.getCount());
	}

	@Test
	public void pauseResumeAndCancelAllThroughTheService() throws Exception {
		downloads().mkdirs();
		// This time the stub is used directly, with no proxy in between.
		DownloadServiceApi api = DownloadServiceStub.asInterface(Robolectric.buildService(DownloadService.class).create().get().onBind(null));
		// Clears the list first so that the four adds below sit at indexes 0 to 3.
		api.cancelAll();
		for (String name : new String[] { "quick.bin", "whole.bin", "a.bin", "b.bin" }) {
			api.addDownload(base + "trickle/" + name, 1);
		}
		// A pause and resume at once, and a pause of 300 ms with the server then sending the whole file.
		api.startAt(0);
		api.pauseCurrent();
		api.resumeCurrent();
		api.startAt(1);
		// Waiting for the first bytes makes the pause fall inside the transfer; the whole file
		// then comes back again with 200, and whole.bin must equal DATA, not DATA plus a
		// duplicated start.
		awaitBytes(api, 1);
		api.pauseCurrent();
		Thread.sleep(300);
		api.resumeCurrent();
		awaitState(api, 1, 2);
		assertEquals(2, api.getStateAt(0));
		assertArrayEquals(DATA, Files.readAllBytes(new File(downloads(), "quick.bin").toPath()));
		assertArrayEquals(DATA, Files.readAllBytes(new File(downloads(), "whole.bin").toPath()));
		// cancelAll stops every running download.
		api.startAt(2);
		api.startAt(3);
		awaitBytes(api, 2, 3);
		api.cancelAll();
		// 700 ms is longer than a whole trickle, so full-length files would mean cancelAll left a
		// transfer running.
		Thread.sleep(700);
		assertTrue(new File(downloads(), "a.bin").length() < DATA.length);
		assertTrue(new File(downloads(), "b.bin").length() < DATA.length);
	}

	/**
	 * Shares one deadline across all indexes and asserts nothing; callers go on regardless.
	 */
	static void awaitBytes(DownloadServiceApi api, int... indexes) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		for (int index : indexes) {
			while (api.getBytesAt(index) == 0 && System.currentTimeMillis() < end) {
				Thread.sleep(5);
			}
		}
	}

	/**
	 * Polls one entry's state for up to 10 s, then asserts it.
	 */
	static void awaitState(DownloadServiceApi api, int index, int state) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (api.getStateAt(index) != state && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals(state, api.getStateAt(index));
	}
}
