/*
 * Holds the main browser WebView and its Activity, and wires the page bridge into that WebView.
 */
package iron.web.jalepano.browser;

import android.app.Activity;

import iron.web.jalepano.browser.views.IronWebView;

public class BrowserController {
    private IronWebView webView;
    private String url;
    private Activity activity;

    /**
     * Leaves every field null, so getWebView and getActivity return null on an object built this
     * way.
     */
    public BrowserController(){}

    public BrowserController(IronWebView webView, Activity activity){
        this.webView = webView;
        this.activity = activity;
        // Page scripts reach the JavaScriptInterface as window.HTMLOUT; JavaScript must be enabled
        // for any of those calls to run.
        this.webView.addJavascriptInterface(new JavaScriptInterface(this), "HTMLOUT");
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
    }

    public IronWebView getWebView(){
        return this.webView;
    }

    public void setUrl(String url){
        this.url = url;
    }

    public Activity getActivity(){
        return this.activity;
    }
}
