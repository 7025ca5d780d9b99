/*
 * Loads a URL into the main browser WebView; the page's loadUrl call posts it to the UI thread
 * because WebView methods must run there.
 */
package iron.web.jalepano.browser;

import android.webkit.WebView;

class LoadUrlRunnable implements Runnable {
    final JavaScriptInterface jsInterface;
    final String url;

    LoadUrlRunnable(JavaScriptInterface jsInterface, String url) {
        this.jsInterface = jsInterface;
        this.url = url;
    }

    @Override
    public void run() {
        WebView webView = jsInterface.browser.getWebView();
        webView.loadUrl(url);
    }
}
