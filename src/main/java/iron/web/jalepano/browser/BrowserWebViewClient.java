/*
 * Drives each page load of a WebView and reports it to the rest of the browser through local
 * broadcasts. The constructor reads the bundled index.html asset once into memory, and
 * shouldOverrideUrlLoading serves that text for home-page URLs instead of letting the view fetch
 * them. onPageFinished rewrites links that open in a new window so they carry a newtab: prefix,
 * and shouldOverrideUrlLoading later strips that prefix and asks for a new tab. HTTP logins reuse
 * credentials the view already stores, or else open a login dialog whose two buttons answer the
 * handler.
 */
package iron.web.jalepano.browser;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class BrowserWebViewClient extends WebViewClient 
{
	/**
	 * Whole text of the index.html asset, with a newline after each line; it stays null if reading
	 * the asset throws IOException.
	 */
	private String pageHtml;
	/**
	 * Bound to the constructor's context; every event here goes out through it except
	 * page-finished, which uses the manager of the view's own context.
	 */
	private LocalBroadcastManager broadcastManager;
	
	public BrowserWebViewClient(Context context)
	{
		this.broadcastManager = LocalBroadcastManager.getInstance(context);
		
		/*** load the html ***/
		try
		{
			StringBuilder buf=new StringBuilder();
			BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("index.html")));
			
			String str;
			
			while ((str=in.readLine()) != null) 
			{
				// readLine drops line ends, so each line gets '\n' back to keep the page's line
				// structure.
				buf.append(str).append('\n');
			}
			in.close();
			
			this.pageHtml = buf.toString();
		}
		catch(IOException e){}
	}
	@Override
	public void onPageFinished(WebView view, String url)
	{
		// The bundled home page gets zoom off and every other page zoom on; this is a substring
		// test, so any URL containing the asset path counts.
		if (url.contains("file:///android_asset/index.html"))
		{
			view.getSettings().setSupportZoom(false);
		}
		else
		{
			view.getSettings().setSupportZoom(true);
		}
		/* make links with target _blank open in the same view, marked with a "newtab:" prefix */
		String transform = "javascript: "+
				"var allLinks = document.getElementsByTagName('a'); " +
				"if (allLinks) {" +
				"var i;" +
				"for (i=0; i<allLinks.length; i++) {" +
					"var link = allLinks[i];" +
					"var target = link.getAttribute('target'); " +
					"if (target && target == '_blank') {" +
						"link.setAttribute('target','_self');" +
						"link.href = 'newtab:'+link.href;" +
					"}" +
				"}" +
				"}";
		view.loadUrl(transform);
		Intent intent = new Intent("iron.web.jalepano.browser.on_page_finished");
		intent.putExtra("iron.web.jalepano.browser.extra_url", url);
		LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
		super.onPageFinished(view, url);
	}
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon){
		// Only the tab on screen (IronWebView's shown flag) tells the address bar, its entry in
		// the tab list and the home button of its page start.
		Intent intent = new Intent("iron.web.jalepano.browser.action_action_change_text");
		intent.putExtra("iron.web.jalepano.browser.extra_url", url);
		if (view.isShown())
			broadcastManager.sendBroadcast(intent);
	
		/* for default page */
		if (url.equals("about:home")) {
			// about:home is swapped for the bundled page, both as the URL reported below and as a
			// new load into the view.
			url = "file:///android_asset/index.html";
			view.loadUrl("file:///android_asset/index.html");
		}
		// The about:home swap above still runs for an off-screen view; it returns here before the
		// page-start and home broadcasts.
		if (!view.isShown()) {
			super.onPageStarted(view, url, favicon);
			return;
		}
		Intent startIntent = new Intent("iron.web.jalepano.intent.on.page.start");
		startIntent.putExtra("iron.web.jalepano.browser.extra_url", url);
		broadcastManager.sendBroadcast(startIntent);
		
		// BrowserActionReceiver shows the search bar on disable-home and hides it on enable-home,
		// so the bar is visible only while the home page is starting.
		if (url.contains("file:///android_asset/index.html")) {
			Intent disableIntent = new Intent("iron.web.jalepano.intent_disable_home");
			broadcastManager.sendBroadcast(disableIntent);
		} else {
			Intent enableIntent = new Intent("iron.web.jalepano.intent_enable_home");
			broadcastManager.sendBroadcast(enableIntent);
		}
		
		super.onPageStarted(view, url, favicon);
	}
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
	   	super.onReceivedError(view, errorCode, description, failingUrl);
	}
	
	/*** on login or proxy ***/
	@Override
	public void onReceivedHttpAuthRequest(final WebView view, 
	                                      final HttpAuthHandler handler, 
	                                      final String host, 
	                                      final String realm)
	{
		// Credentials the view already holds for this host and realm are used without asking; only
		// a two-element array counts as a stored user name and password.
		String[] userNpass = view.getHttpAuthUsernamePassword(host, realm);
		
		if (userNpass != null && userNpass.length == 2) 
		{
			handler.proceed(userNpass[0], userNpass[1]);
		}
		else 
		{
			/* Dialog to preform user+pass and connect */
			final View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.usr_pass_dialog, null);
			Dialog dialog = new Dialog(view.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
			
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// The dialog fills the window and cannot be cancelled with back, so the handler is
			// answered only through the OK or Cancel listener.
			dialog.setCancelable(false);
			
			/* buttons */
			View okButton = dialogView.findViewById(R.id.ok_btn);
			View cancelButton = dialogView.findViewById(R.id.cancel_btn);
			
			/* set buttons listeners */
			okButton.setOnClickListener(new AuthOkClickListener(this, dialogView, handler, dialog));
			// Both listeners share the same handler and dialog; each answers the handler once and
			// then dismisses the dialog.
			cancelButton.setOnClickListener(new AuthCancelClickListener(this, handler, dialog));
			
			dialog.show();
		}
	}
	
	@Override
	public void onReceivedSslError(final WebView view, 
	                               final SslErrorHandler handler, 
	                               final SslError error)
	{
		// Every SSL error cancels the load; the user is never asked whether to continue.
		handler.cancel();
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) 
	{
		// One intent object serves the whole method; its URL extra is put before each send so
		// listeners see the URL being handled.
		Intent intent = new Intent("iron.web.jalepano.browser.action_on_override_url");
		boolean handled;
		if (url.startsWith("newtab:")) {
			url = url.replaceFirst("newtab:", "");
			intent.putExtra("iron.web.jalepano.browser.extra_is_new_tab", true);
			intent.putExtra("iron.web.jalepano.browser.extra_url", url);
			broadcastManager.sendBroadcast(intent);
			handled = true;
		} else {
			intent.putExtra("iron.web.jalepano.browser.extra_url", url);
			broadcastManager.sendBroadcast(intent);
			// Home-page URLs are not fetched: the view gets the cached asset text with a base URL
			// and zoom off, and true stops its own load; the checks run in order, so the first
			// match wins.
			if (url.contains("file:///android_asset/index.html")){
				view.loadDataWithBaseURL("http://www.homepage.example", pageHtml, "text/html", "utf-8", null);
				view.getSettings().setSupportZoom(false);
				handled = true;
			} else if (url.contains("about:home")) {
				view.loadDataWithBaseURL("http://www.example.com", pageHtml, "text/html", "utf-8", null);
				view.getSettings().setSupportZoom(false);
				handled = true;
			} else if (url.equals("file:///android_asset/")) {
				// The bare asset folder is reported a second time, with about:home as its URL,
				// before the home page is loaded.
				intent.putExtra("iron.web.jalepano.browser.extra_url", "about:home");
				broadcastManager.sendBroadcast(intent);
				view.loadDataWithBaseURL("http://www.homepage.example", pageHtml, "text/html", "utf-8", null);
				view.getSettings().setSupportZoom(false);
				handled = true;
			} else {
				/* update the favorites menu for the new url */
				Intent intentFav = new Intent();
				// Any other URL asks for a favorites check and turns zoom on, then leaves the
				// decision to the base class.
				intentFav.setAction("iron.web.jalepano.browser.action_check_fav");
				intentFav.putExtra("iron.web.jalepano.browser.extra_url", url);
				broadcastManager.sendBroadcast(intentFav);
				
				view.getSettings().setSupportZoom(true);
				handled = super.shouldOverrideUrlLoading(view, url);
			}
		}
		return handled;
	}
}
