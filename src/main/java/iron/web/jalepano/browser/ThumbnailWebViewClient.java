/*
 * Turns the hidden capture WebView's finished page into a speed-dial thumbnail. When loading
 * starts, it clears the stored icon and turns on the drawing cache. When loading finishes, it
 * crops the cache's top-left corner, may swap in the page icon, and saves the PNG to private
 * storage as id.png. It then sends the image Base64-encoded to the page callback in the main
 * WebView. Failure paths answer the callback with invokeScript's empty arguments instead.
 */
package iron.web.jalepano.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.sdk.android.tracking.EventTracker;

class ThumbnailWebViewClient extends WebViewClient {

    final CreateWebViewRunnable owner;

    ThumbnailWebViewClient(CreateWebViewRunnable owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        byte[] result = null;
        FileOutputStream fileOutputStream = null;

        try {
            // The private file is opened before the cache is checked, so a failure to open it
            // skips to the catch and, with result still null, to the empty callback below.
            fileOutputStream = owner.jsInterface.browser.getActivity().openFileOutput(owner.jsInterface.speedDialId+ ".png", Context.MODE_PRIVATE);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            Bitmap drawingCache = view.getDrawingCache();

            // A missing cache or a zero content height counts as a blank page. The user is told,
            // the dial callback gets empty arguments, and an analytics report with the URL and
            // height is sent.
            if(drawingCache != null && view.getContentHeight() != 0) {

                int imageHeight = drawingCache.getHeight();
                int imageWidth = drawingCache.getWidth();

                Bitmap crop = null;

                // The requested size must fit inside the cache; for example, a 300 by 200 request
                // on a 1080 by 1920 cache crops columns 0 to 299 and rows 0 to 199.
                if (imageHeight > 0 && imageWidth > 0 && owner.height <= imageHeight && owner.width <= imageWidth) {

                    crop = Bitmap.createBitmap(drawingCache, 0, 0, owner.width, owner.height);

                    // A blank-looking thumbnail is replaced by the page's icon when one was received
                    if (owner.jsInterface.isMostlyWhite(crop)) {
                        if (owner.jsInterface.icon != null) {
                            crop = owner.jsInterface.icon;
                        }
                    }


                }

                if (crop == null) {
                    // A request larger than the cache falls back to a fixed 100 by 250 top-left
                    // region.
                    crop = Bitmap.createBitmap(drawingCache, 0, 0, 100, 250);
                }
                // The same image is encoded twice: into memory for the callback and into the
                // thumbnail file.
                crop.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                crop.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);


                result = byteArrayOutputStream.toByteArray();

                fileOutputStream.flush();
                fileOutputStream.close();
            }else{
                fileOutputStream.close();
                Toast.makeText(owner.jsInterface.browser.getActivity(),"Speed dial creation failed.",Toast.LENGTH_LONG).show();
                owner.jsInterface.invokeScript(owner.callback,owner.speedDialId);

                EventTracker tracker = EventTracker.getInstance(owner.jsInterface.browser.getActivity(),"YOUR_ANALYTICS_TOKEN");
                JSONObject report = new JSONObject();
                try {
                    report.put("url",url);
                    report.put("content height",view.getContentHeight());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                tracker.track("Speed Dial: Button Add Failed, White button avoided.",report);

                return;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (result == null) {
            // The thumbnail file could not be opened: the dial stays as it was.
            owner.jsInterface.invokeScript(owner.callback, owner.speedDialId);
            return;
        }


        // The cache is switched off once the image is taken; onPageStarted turns it back on for
        // the next load.
        view.setDrawingCacheEnabled(false);

        try {
            // The callback gets the id, the Base64 PNG URL-encoded inside quotes, the current URL
            // JSON-quoted then URI-encoded, two nulls and "true". This matches invokeScript's
            // argument shape.
            owner.jsInterface.browser.getWebView().loadUrl("javascript:" + owner.callback + "(" + owner.jsInterface.speedDialId + ",'" + URLEncoder.encode(Base64.encodeToString(result,
                    Base64.NO_WRAP), "UTF-8") + "'," +
                    Uri.encode(JSONObject.quote(owner.jsInterface.currentUrl)) + ",null,null,\"true\")");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Clears the previous page's icon so a stale one is never substituted.
        owner.jsInterface.icon = null;
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        owner.jsInterface.getScreenWidth();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);


    }
}
