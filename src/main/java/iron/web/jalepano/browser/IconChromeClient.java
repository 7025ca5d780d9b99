/*
 * Keeps the last page icon the capture WebView reports on the shared JavaScriptInterface, where
 * ThumbnailWebViewClient uses it in place of a mostly white thumbnail.
 */
package iron.web.jalepano.browser;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class IconChromeClient extends WebChromeClient {
    final CreateWebViewRunnable owner;

    IconChromeClient(CreateWebViewRunnable owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        owner.jsInterface.icon = icon;

        super.onReceivedIcon(view, icon);
    }
}
