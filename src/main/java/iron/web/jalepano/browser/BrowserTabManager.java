package iron.web.jalepano.browser;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ZoomButtonsController;

import iron.web.jalepano.browser.views.IronWebView;
import iron.web.jalepano.browser.views.TabPagerAdapter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Keeps tabUrls in step with the pager pages by index and answers the browser's local broadcast
 * actions.
 */
public class BrowserTabManager {

	ArrayList tabUrls;

	LocalBroadcastManager broadcastManager;
	
	/**
	 * Every action in the filter below ends in this receiver.
	 */
	private BroadcastReceiver actionReceiver = new TabBroadcastReceiver(this);
	DownloadController downloadController;
	SharedPreferences preferences;
	
	// Activity controller
	JalepinoBrowser activity;
	// WebView clients
	private BrowserWebViewClient webViewClient;
	private BrowserChromeClient chromeClient;

	
	public BrowserTabManager(JalepinoBrowser mainActivity, IronWebView webView) {
		
		// Create the filter for the action intents.
		final IntentFilter actionFilter = new IntentFilter();
		actionFilter.addAction("iron.web.jalepano.browser.action_load_page");	
		actionFilter.addAction("iron.web.jalepano.browser.action_on_back_pressed");	
		actionFilter.addAction("iron.web.jalepano.browser.action_on_next_pressed");		
		actionFilter.addAction("iron.web.jalepano.browser.action_new_tab");
		actionFilter.addAction("iron.web.jalepano.browser.action_fav_btn_pressed_add");
		actionFilter.addAction("iron.web.jalepano.browser.action_fav_btn_pressed_remove");	
		actionFilter.addAction("iron.web.jalepano.browser.action_on_override_url");	
		actionFilter.addAction("iron.web.jalepano.action_close_tab");
		actionFilter.addAction("iron.web.jalepano.action_close_specific_tab");
		actionFilter.addAction("iron.web.jalepano.browser.action_share");	
		actionFilter.addAction("iron.web.jalepano.action_tab_overview_pressed");
		actionFilter.addAction("iron.web.jalepano.action.go_to_tab");
		actionFilter.addAction("iron.web.jalepano.intent_clear_tab_overview");
		actionFilter.addAction("iron.web.jalepano.browser.on_page_finished");
		actionFilter.addAction("iron.web.jalepano.action_home_button");
		actionFilter.addAction("iron.web.jalepano.intent.on.page.start");

		// Use the Broadcast Manager for receiving all actions intents
		broadcastManager = LocalBroadcastManager.getInstance(mainActivity);
		broadcastManager.registerReceiver(actionReceiver, actionFilter);
		
		tabUrls = new ArrayList();
		// The list always starts with the home page at index 0.
		tabUrls.add("file:///android_asset/index.html");
		
		activity = mainActivity;
		
		// Preferences
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// Download controller
		downloadController = new DownloadController(activity);
		
		// Initialise clients
		this.chromeClient = new BrowserChromeClient(activity);
		this.webViewClient = new BrowserWebViewClient(activity.getApplicationContext());
		
		webView.requestFocus();
		
		
		configureWebView(webView);
		webView.setShown(true);
		
		Intent intent = new Intent("iron.web.jalepano.browser.action_restore_tabs");
		// Lets listeners rebuild their tab list from the current URLs.
		intent.putStringArrayListExtra("iron.web.jalepano.browser.extra_tabs_array", tabUrls);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Unregisters the receiver when the activity is destroyed.
	 */
	void onDestroy() {
		broadcastManager.unregisterReceiver(actionReceiver);
	}

	void selectTab(int index) {
		activity.getWebViewPager().setCurrentItem(index);
		
		// The home button is disabled only when the original URL is the home page.
		String currentWeb = currentWebView().getOriginalUrl();
	    Intent intent;
	    if ("file:///android_asset/index.html".equals(currentWeb))
	            intent = new Intent("iron.web.jalepano.intent_disable_home");
	    else
	    	intent = new Intent("iron.web.jalepano.intent_enable_home");
	    broadcastManager.sendBroadcast(intent);
		
	}

    /**
     *
     * Disables the Zoom controls in Android Versions < 11 for every WebView
     * @param webView The WebView to apply the changes
     *
     */
    private void disableZoomControls(IronWebView webView) {

               // Runs only below SDK 11. It swaps WebView's private zoom controller for one whose
               // controls are hidden. If the field is missing or inaccessible, the error is only
               // logged and the stock controls stay.
               try {

                    Field field = WebView.class.getDeclaredField("mZoomButtonsController");
                     field.setAccessible(true);

                           ZoomButtonsController zoomButtonsController = new ZoomButtonsController(webView);
                           zoomButtonsController.getZoomControls().setVisibility(View.GONE);

                         try {
                             field.set(webView, zoomButtonsController);
                          } catch (IllegalArgumentException e) {
                               e.printStackTrace();
                          } catch (IllegalAccessException e) {
                               e.printStackTrace();
                          }
             } catch (SecurityException e) {
                 e.printStackTrace();
             } catch (NoSuchFieldException e) {
               e.printStackTrace();
           }
   }


	
	final void updateTabUrl(String newUrl) {
		// A current page beyond the list leaves tabUrls unchanged, but the list is still
		// broadcast.
		if (tabUrls.size() > activity.getWebViewPager().getCurrentItem()) {
			tabUrls.set(activity.getWebViewPager().getCurrentItem(), newUrl);			
			saveTabs();
		}
		
		Intent intent = new Intent("iron.web.jalepano.browser.action_restore_tabs");
		intent.putStringArrayListExtra("iron.web.jalepano.browser.extra_tabs_array", tabUrls);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Close all the tabs by sending close intents on local broadcasts.
	 */
	final void closeAllTabs() {
		closeTabs(false);
	}
	
    /**
    *
    * Saves the current webtabs into a data file so as to be able to restored with next session
    *
    */
	private void saveTabs() {
		
		// Writing happens off the UI thread; SaveTabsTask locks tabUrls while it writes.
		Thread thread = new Thread(new SaveTabsTask(this));
		thread.start();
	}
	

	/**
	 * Merges saved URLs into tabUrls, skipping any already present, so the home page is not
	 * duplicated. Returns true even for an empty saved list, and false when the file is missing or
	 * unreadable. Callers hold the tabUrls lock.
	 */
	final boolean restoreTabs() {
		boolean success = false;
		FileInputStream fis;
		
		try {
			fis = activity.openFileInput("tabsData.dat");
			ObjectInputStream ois = new ObjectInputStream(fis);
		    ArrayList restoredTabs = (ArrayList) ois.readObject();
		    ois.close();
		    if (restoredTabs.size() > 0) {
			    Iterator it = restoredTabs.iterator(); 
				while (it.hasNext()) {
					String next = (String) it.next();
					if (!tabUrls.contains(next))
		            	tabUrls.add(next);
				}
		    }
			success = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	
    /**
    *
    * Closes the current webtab and saves all tabs
    *
    */
	public void closeCurrentTab() {
		
		if (activity.getWebViewPager().getAdapter().getCount() > 1) {
			int currentPage = activity.getWebViewPager().getCurrentItem();
			// The URL entry and the pager page must be removed together so positions keep
			// matching.
			tabUrls.remove(currentPage);

			activity.getWebViewPager().closeCurrentTab();
			saveTabs();
			
		}
	}
	
	
    /**
    *
    * Closes the specified webtab and saves all tabs
    *
    */
	public void closeTab(int number) {
		
		if (activity.getWebViewPager().getAdapter().getCount() > 1) {

			// Out-of-range numbers, including -1, make ArrayList.remove throw before the pager is
			// touched.
			tabUrls.remove(number);
			activity.getWebViewPager().removeTab(number);

			saveTabs();
		}
	}
	
	
	/**
     * Load the specified URL into the tab at the described position.
     * Position 0 is the first web page.
     * @param tabPosition
     * @param url
     */
    protected void loadUrlAt(int tabPosition, String url) {
    	// Existing positions reuse their page; otherwise a hidden web view, configured like every
    	// other tab, is appended.
    	if (activity.getWebViewPager().getAdapter().getCount() > tabPosition) {
    		activity.getWebViewPager().getTab(tabPosition).loadPage(url);
    	} else {
    		IronWebView view = new IronWebView(activity);
    		configureWebView(view);
    		view.setShown(false);
    		((TabPagerAdapter)activity.getWebViewPager().getAdapter()).addTab(new BrowserController(view, activity));
    		 view.loadPage(url);
    		activity.getWebViewPager().getAdapter().notifyDataSetChanged();
    	}
		
	}
	
	

	/**
	 * All tabs share the same chrome and web view client instances.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public void configureWebView(IronWebView webView) {

		// Assign clients to WebView
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(webViewClient);

		// Enable Zoom controls
		webView.getSettings().setBuiltInZoomControls(true);
	    // From SDK 11 the on-screen controls are hidden through settings; older versions use
	    // reflection.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	            webView.getSettings().setDisplayZoomControls(false);
	           
	    } else
	    	disableZoomControls(webView);
	    
		// Enable Databases
		webView.getSettings().setDatabaseEnabled(true);
		// Web databases live in the app's private "database" directory.
		String databasePath = activity.getDir("database", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setDatabasePath(databasePath);

		// Keep file URLs confined to their own origin from Android Jellybean
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}

		// Support Zoom
		webView.getSettings().setSupportZoom(true);

		// Support wide viewport
		webView.getSettings().setUseWideViewPort(true);

		// Enable Javascript
		webView.getSettings().setJavaScriptEnabled(true);

		// enable HTML5 storage
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);

		// Render with high priority
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		// Enable plug-ins
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		// enable GeoLocation
		webView.getSettings().setGeolocationEnabled(true);

		// ensure touch options for small screens
		webView.setInitialScale(1);
		webView.setFocusableInTouchMode(true);

		// disable Javascript features
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				false);
		webView.getSettings().setSupportMultipleWindows(false);
		
		// Any touch on a page closes open menus.
		webView.setOnTouchListener(new TouchCloseMenusListener(this));

		
		webView.setDownloadListener(new DownloadStarter(this));
	}

	
	
	/////////////////////////////////////////////////////////////////////
	// Browser Controller actions methods and helpers
	/////////////////////////////////////////////////////////////////////
    /**
     *
     * Opens a new webtab
     *
     * @param url  the URL to load in the new tab
     *
     */
	public void newTab(String url) {
		
		// Create a new WebView
		IronWebView view = new IronWebView(activity);
		// Clients and settings must be in place before the first load.
		configureWebView(view);
		view.setShown(false);
		
		((TabPagerAdapter)activity.getWebViewPager().getAdapter()).addTab(new BrowserController(view, activity));
		
		view.loadUrl(url);
		// Posted so the focus request runs on the UI thread after the current work finishes.
		view.post(new FocusRunnable(this, view));
			
		// Update pager adapter and reset view
		activity.getWebViewPager().getAdapter().notifyDataSetChanged();
		
		// Switch to newly created view
		activity.getWebViewPager().setCurrentItem(activity.getWebViewPager().getAdapter().getCount()-1, true);


		// Add the tab URL to the table of existing tabs, inserting it at the
		// current position if that lies between existing ones.
		if (activity.getWebViewPager().getCurrentItem() < tabUrls.size() - 1)
			tabUrls.add(activity.getWebViewPager().getCurrentItem(), url);
		else
			tabUrls.add(url);
		    
		saveTabs();
	}

    /**
    * Closes all the webtabs
    * @param omitLast if this flag is set to true, the last tab is omitted from being deleted
    */
	public void closeTabs(boolean omitLast) {
		try {

			// The size is read once. With omitLast the last entry gets no close intent.
			int stop = omitLast ? tabUrls.size() - 1 : tabUrls.size();

			// Delete each tab
			for (int i = 0; i < stop; i++) {
				// Closing goes through the receivers as action_close_specific_tab broadcasts. Each
				// close shifts the later tabs down, so every broadcast closes the first tab.
				Intent intent = new Intent("iron.web.jalepano.action_close_specific_tab");
				intent.putExtra("iron.web.jalepano.browser.extra.web_page_number", 0);
				broadcastManager.sendBroadcast(intent);
			}
			
			// Now save the tabs
			saveTabs();

		} catch (Exception ex) {

		}
	}


	
	/////////////////////////////////////////////////////////////////////
	// View Buttons actions: Back / Next / Favourite / Share / 
	/////////////////////////////////////////////////////////////////////
	
    public void stopFullscreenVideo() {
    	if (chromeClient.getVideoView() != null) {
			chromeClient.getVideoView().stopPlayback();
			chromeClient.getVideoView().setMediaController(null);
			chromeClient.onHideCustomView();
		}
    }

    public void loadUrl(final String url) {
		TabPagerAdapter adapter = (TabPagerAdapter)activity.getWebViewPager().getAdapter();
		IronWebView view = adapter.getTab(activity.getWebViewPager().getCurrentItem());
		view.loadUrl(url);
	}
    
    public void unbindDownloadService() {
		downloadController.unbind();
	}
    
	/**
	 * Always returns true: it stops full-screen video, goes back in history, or finishes the
	 * activity.
	 */
	public boolean onBackPressed() {
		// Check if the chromeClient has a full-screen view to kill
		if (chromeClient != null && chromeClient.customViewContainer != null) {
			if (chromeClient.getVideoView() != null) {
				chromeClient.getVideoView().stopPlayback();
			}
			chromeClient.onHideCustomView();
			return true;
		}
		
		IronWebView view = activity.getWebViewPager().getTab(activity.getWebViewPager().getCurrentItem());

		// Check if we can actually go back
		if (view.canGoBack()) {
			

			// Copied before goBack, so the current index still names the page being left and the
			// entry before it is the back URL.
			WebBackForwardList histList = view.copyBackForwardList();
			
			// Going back
			view.goBack();

			String backUrl = histList.getItemAtIndex(histList.getCurrentIndex() - 1).getUrl();

			Intent intent = new Intent();
	       	intent.setAction("iron.web.jalepano.browser.action_check_fav");
	       	intent.putExtra("iron.web.jalepano.browser.extra_url", backUrl);
	       	broadcastManager.sendBroadcast(intent);
	       	
	       	AutoCompleteTextView urlField = (AutoCompleteTextView) activity
					.findViewById(R.id.url_text);

			urlField.setText(backUrl);
			
		} else {
			activity.finish();			
		}
		return true;
	}
	
	
    /**
	 * 
	 * @return the current webtab shown
	 */
	public IronWebView currentWebView() {
		return ((TabPagerAdapter)activity.getWebViewPager().getAdapter()).getTab(activity.getWebViewPager().getCurrentItem());
	}
	
	/**
	 * Restore the saved URLs for the webviews.
	 */
	public void restoreSession() {
		new RestoreTabsTask(this).execute();	

	}
	
	/**
	 * Go back to the previous URL.
	 */
	protected void goBack() {
		IronWebView view = currentWebView();
		// Check if we can actually go back
		if (view.canGoBack()) { 
	
			WebBackForwardList histList = view.copyBackForwardList();
			// Index 0 has no previous entry to read.
			if (histList == null || histList.getCurrentIndex() == 0) {
				return;
			}
			
			// The copied history still points at the current page, so the back URL is the previous entry
			String backUrl = histList.getItemAtIndex(histList.getCurrentIndex() - 1).getUrl();

			// Going back
			view.goBack();
			Intent intent;
	        
	       	intent = new Intent("iron.web.jalepano.browser.action_check_fav");
	       	intent.putExtra("iron.web.jalepano.browser.extra_url", backUrl);
	       	broadcastManager.sendBroadcast(intent);
	        
	        intent = new Intent("iron.web.jalepano.browser.action_action_change_text");
	       	intent.putExtra("iron.web.jalepano.browser.extra_url", backUrl);
	       	broadcastManager.sendBroadcast(intent);

	        intent = new Intent("iron.web.jalepano.browser.action_hide_popup");
	        broadcastManager.sendBroadcast(intent);

	        // Both the plain and the trailing-slash home URL count as home here.
	        if ((backUrl.equals("file:///android_asset/index.html".concat("/")) || (backUrl.equals("file:///android_asset/index.html"))))
	        	intent = new Intent("iron.web.jalepano.intent_disable_home");
	        else
	        	intent = new Intent("iron.web.jalepano.intent_enable_home");
	        broadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Share the URL of the current page
	 */
	protected void shareCurrentPage() {
		String message = this.currentWebView().getUrl();

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, this.currentWebView().getTitle());
		// The shared text is the URL, then a fixed message, then the store link.
		share.putExtra(Intent.EXTRA_TEXT, message + "\n\n" + activity.getString(R.string.sent_through_superfast_browser) + "\n\nmarket://details?id=iron.web.jalepano.browser");

		activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_via)));
	}

	
	/**
	 * Remove the current URL from the favourites
	 */
	protected void removeFavourite() {
		// Removal uses the current URL, as adding does; after a redirect the original URL differs.
		String currentUrl = this.currentWebView().getUrl();

		Intent intent = new Intent("iron.web.jalepano.browser.action_remove_fav");
		intent.putExtra("iron.web.jalepano.browser.extra_url", currentUrl);
		broadcastManager.sendBroadcast(intent);

	}	
	
	/**
	 * Add the current URL to the favourites
	 */
	protected void addFavourite() {
		String currentUrl = this.currentWebView().getUrl();
		String titleUrl = this.currentWebView().getTitle();

		Intent intent = new Intent("iron.web.jalepano.browser.action_add_to_fav");
		intent.putExtra("iron.web.jalepano.browser.extra_url", currentUrl);
		intent.putExtra("iron.web.jalepano.browser.extra_title", titleUrl);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Go forward to the next URL.
	 */
	protected void goForward() {
		IronWebView view = currentWebView();
		// Check if we can actually go forward
		if (view.canGoForward()) { 
	
			WebBackForwardList histList = view.copyBackForwardList();
			if (histList != null) {
				// The copy still points at the current page, so the forward URL is the entry after
				// it.
				String nextUrl = histList.getItemAtIndex(histList.getCurrentIndex() + 1).getUrl();
				view.goForward();
				Intent intent;
		        
				intent = new Intent("iron.web.jalepano.browser.action_check_fav");
		       	intent.putExtra("iron.web.jalepano.browser.extra_url", nextUrl);
		   	    broadcastManager.sendBroadcast(intent);
		       
		        intent = new Intent("iron.web.jalepano.browser.action_action_change_text");
		       	intent.putExtra("iron.web.jalepano.browser.extra_url", nextUrl);
		       	broadcastManager.sendBroadcast(intent);
	
		        intent = new Intent("iron.web.jalepano.browser.action_hide_popup");
		        broadcastManager.sendBroadcast(intent);

		       if ((nextUrl.equals("file:///android_asset/index.html".concat("/")) || (nextUrl.equals("file:///android_asset/index.html"))))
		            intent = new Intent("iron.web.jalepano.intent_disable_home");
		       else
		    	   intent = new Intent("iron.web.jalepano.intent_enable_home");
		       broadcastManager.sendBroadcast(intent);
			}
		}
	}
	
	

}
