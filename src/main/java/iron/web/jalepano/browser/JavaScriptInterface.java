/*
 * Exposes speed-dial and page actions to the browser page as HTMLOUT and carries their state
 * between threads. Page calls arrive off the UI thread, so anything touching views is posted
 * through runOnUiThread to a Runnable. Adding or editing a dial goes from the dialog to a submit
 * method, then to getImage. getImage starts a hidden capture WebView whose client crops a
 * thumbnail and passes it to the page callback. The fields are shared with those runnables and
 * listeners and hold one capture or edit at a time.
 */
package iron.web.jalepano.browser;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;

import analytics.sdk.android.tracking.EventTracker;

public class JavaScriptInterface {
    BrowserController browser;
    WebView webView;
    Bitmap icon;
    /**
     * Id of the dial being captured, kept as a string for the thumbnail file name and the
     * callback; set by getImage.
     */
    String speedDialId;
    String currentUrl;
    String originalUrl;
    EditText urlEditText;

    public JavaScriptInterface(BrowserController browser){
        this.browser = browser;
    }

    @JavascriptInterface
    public void processHTML(final String html)
    {
        browser.setUrl(html);
    }

    @JavascriptInterface
    public void loadUrl(final String url){
        EventTracker tracker = EventTracker.getInstance(browser.getActivity(),"YOUR_ANALYTICS_TOKEN");
        tracker.track("Speed Dial: Button Pressed",null);


        // WebView calls must happen on the UI thread, so the navigation is posted there.
        browser.getActivity().runOnUiThread(new LoadUrlRunnable(this,url));
    }

    @JavascriptInterface
    public int getScreenWidth(){
        Display display = browser.getActivity().getWindowManager().getDefaultDisplay();
        // Display.getWidth gives the width in pixels.
        int width = display.getWidth();
        Log.d("tlog", "width: " + width);

        return width;
    }

    @JavascriptInterface
    public int getDivWitdh(){
        int width = getScreenWidth();
        // A third of the width is kept only for an undefined orientation. Portrait and landscape
        // take 90 percent of the width, truncated, then split into two or three columns. Example:
        // a portrait width of 1080 gives (int) 972.0 / 2 = 486; a landscape width of 1920 gives
        // 1728 / 3 = 576.
        int result =  width/3;

        switch(browser.getActivity().getResources().getConfiguration().orientation)
        {
            case Configuration.ORIENTATION_PORTRAIT:
                Log.d("tlog","ORIENTATION_PORTRAIT");
                result = (int) (width * .90)/2;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                Log.d("tlog","ORIENTATION_LANDSCAPE");
                result = (int) (width * .90)/3;
                break;
        }

        return result;
    }

    @JavascriptInterface
    public void addSpeedDial(final int speedDialId, final String callback, final int width, final int height){
        browser.getActivity().runOnUiThread(new AddSpeedDialRunnable(this,speedDialId,callback,width,height));
    }

    @JavascriptInterface
    public void changeSpeedDial(int speedDialId,String originalUrl,final String deleteCallback, final String callback, final int width, final int height) {
        browser.getActivity().runOnUiThread(new ChangeSpeedDialRunnable(this,originalUrl,speedDialId,callback,width,height,deleteCallback));
    }

    final void submitNewSpeedDial(int speedDialId, String callback, int width, int height, Dialog dialog) {
        // Relies on urlEditText and originalUrl set by ChangeSpeedDialRunnable. An empty entry, or
        // one whose normalized form equals the original, only answers the callback with empty
        // arguments. Any other URL starts a new capture.
        String newUrl = normalizeUrl(urlEditText.getText().toString());

        if (TextUtils.isEmpty(newUrl)) {
            invokeScript(callback, speedDialId);
        } else if (!newUrl.equals(originalUrl)) {
            getImage(newUrl, speedDialId, callback, width, height);
        } else {
            invokeScript(callback, speedDialId);
        }

        dialog.dismiss();
        trackSpeedDialChanged();
    }

    final void submitNewSpeedDialFromView(int speedDialId, String callback, int width, int height, View dialogView,Dialog dialog) {
        // Reads the URL from the given dialog view rather than the shared field, so the add flow
        // needs no earlier state; any non-empty entry is captured.
        String typedUrl =  ((EditText) dialogView.findViewById(R.id.usr_url)).getText().toString();
        String url = normalizeUrl(typedUrl);


        if (TextUtils.isEmpty(url)) {
            invokeScript(callback, speedDialId);
        } else {
            getImage(url, speedDialId, callback, width, height);
        }

        dialog.dismiss();
        trackSpeedDialAdded();
    }

    @SuppressLint("DefaultLocale")
    private String normalizeUrl(String url) {
        String lowerCase = url.toLowerCase();

        if (!containsProtocol(lowerCase) && hasDomainSuffix(lowerCase)) {
            url = "http://" + url;
        }

        return url;
    }

    final void invokeScript(String callback,int speedDialId){
        WebView webViewRef = browser.getWebView();
        StringBuilder script = new StringBuilder("javascript:");
        script.append(callback);
        script.append("(");
        script.append(speedDialId);
        // Example: callback "cb" and id 5 load javascript:cb(5,null,"",null,null,"true") in the
        // main WebView.
        script.append(",null,\"\",null,null,\"true\")");
        webViewRef.loadUrl(script.toString());
    }

    private boolean containsProtocol(String lowerCase) {
        return lowerCase.contains("http") || lowerCase.contains("https") || lowerCase.contains("ftp") || lowerCase.contains("sftp");
    }

    private boolean hasDomainSuffix(String lowerCase) {
        return lowerCase.contains(".co") || lowerCase.contains(".org") || lowerCase.contains(".net") || lowerCase.contains(".htm") || lowerCase.contains(".php") ||   lowerCase.contains(".xxx");
    }

    @JavascriptInterface
    public void getImage(String srcUrl,int speedDialId, String callback, int width, int height) {
        // Only one capture's id and URL are held, so a second call before the first page finishes
        // overwrites them; ThumbnailWebViewClient reads both from here when it calls back.
        this.speedDialId = String.valueOf(speedDialId);
        currentUrl = srcUrl;


        browser.getActivity().runOnUiThread(new CreateWebViewRunnable(this,callback,speedDialId,width,height,srcUrl));

    }

    boolean isMostlyWhite(Bitmap bitmap){
        boolean result = false;

        // Every pixel is sampled because the step is 1. The bitmap counts as mostly white when at
        // least 80 percent of its pixels have all three channels above 250. Example: a 100 by 50
        // crop has 5000 pixels, so it needs 4000 near-white ones.
        int totalPixelSampleDepth = bitmap.getWidth() * bitmap.getHeight();
        int pixelSampleDepth = 1;

        float matchThreshold = .8f;

        int whitePixels = 0;
        int counter = 0;

        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                counter++;
                if (counter % pixelSampleDepth == 0) {
                    int current = bitmap.getPixel(x, y);

                    if (Color.red(current) > 250
                            && Color.green(current) > 250
                            && Color.blue(current) > 250 ) {
                        whitePixels++;
                    }
                }
            }
        }

        if(whitePixels >= (totalPixelSampleDepth * matchThreshold)){
            result = true;
        }

        return result;

    }

    private void trackSpeedDialAdded(){
        EventTracker tracker = EventTracker.getInstance(browser.getActivity(),"YOUR_ANALYTICS_TOKEN");
        tracker.track("Speed Dial: Button Added",null);
    }

    private void trackSpeedDialChanged(){
        EventTracker tracker = EventTracker.getInstance(browser.getActivity(),"YOUR_ANALYTICS_TOKEN");
        tracker.track("Speed Dial: Button Changed",null);
    }
}
