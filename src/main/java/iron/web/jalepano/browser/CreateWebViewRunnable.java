/*
 * Creates, on the UI thread, a hidden full-screen WebView that loads a speed dial's URL so its
 * rendering can be captured as a thumbnail. Its chrome client keeps the page icon and its web view
 * client does the capture. Both read this object's callback, id and size.
 */
package iron.web.jalepano.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebIconDatabase;
import android.webkit.WebSettings;
import android.webkit.WebView;

class CreateWebViewRunnable implements Runnable {
    final JavaScriptInterface jsInterface;
    final String callback;
    final int speedDialId;
    final int width;
    final int height;
    final String url;

    CreateWebViewRunnable(JavaScriptInterface jsInterface, String callback, int speedDialId, int width, int height, String url) {
        this.jsInterface = jsInterface;
        this.callback = callback;
        this.speedDialId = speedDialId;
        this.width = width;
        this.height = height;
        this.url = url;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void run() {
        // Stored on the shared interface, replacing any earlier capture view reference.
        jsInterface.webView = new WebView(jsInterface.browser.getActivity());
        // Opening the icon database under the app's private icons directory lets the WebView
        // deliver page icons to IconChromeClient.
        WebIconDatabase.getInstance().open(jsInterface.browser.getActivity().getDir("icons", Context.MODE_PRIVATE).getPath());

        WebSettings webSettings = jsInterface.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        jsInterface.webView.setDrawingCacheEnabled(true);

        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);


        // Invisible but still added to the layout, so it is laid out at full screen size without
        // being seen.
        jsInterface.webView.setVisibility(View.INVISIBLE);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Without scroll bars, none are drawn into the captured image.
        jsInterface.webView.setHorizontalScrollBarEnabled(false);
        jsInterface.webView.setVerticalScrollBarEnabled(false);

        jsInterface.webView.setWebChromeClient(new IconChromeClient(this));
        jsInterface.webView.setWebViewClient(new ThumbnailWebViewClient(this));
        jsInterface.browser.getActivity().addContentView(jsInterface.webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        jsInterface.webView.loadUrl(url);
    }
}
