package iron.web.jalepano.browser.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Custom ViewPager that includes broadcast listeners to receive intent events
 * on page load actions
 */
public class WebViewPager extends ViewPager {
	// the context
	private Context context;
	// a broadcast manager to listen for intent actions
	LocalBroadcastManager broadcastManager;
	// broadcast receiver used to handle page load event
	private BroadcastReceiver pageLoadReceiver = new WebViewPagerReceiver(this);
	// reports the tab on screen
	private OnPageChangeListener pageChangeListener = new WebViewPagerPageChangeListener(this);

    /**
     * Constructor
     * @param context
     */
	public WebViewPager(Context context) {
		super(context);
		initialize(context);
	}

    /**
     * Constructor
     * @param context
     * @param attrs
     */
	public WebViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

    /**
     * Initializes and registers broadcast listener to handle intent events
     * appropriately.
     * @param context
     */
	private void initialize(Context context) {
		// pageLoadReceiver is already built by its field initializer when it is registered below.
		this.context = context;
		broadcastManager = LocalBroadcastManager.getInstance(context);
		IntentFilter filter = new IntentFilter();
		filter.addAction("iron.web.jalepano.browser.action_load_page");
		broadcastManager.registerReceiver(pageLoadReceiver, filter);
		
		setOnPageChangeListener(pageChangeListener);
	}

	/**
	 * Overrides scroll to handle horizontal scroll in webviews properly.
	 */
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx,
			int x, int y) {
		// A web view is asked first, so a swipe scrolls the page before the pager changes tabs.
		// Passing -dx follows the ViewPager convention; checkV is ignored here.
		if (v instanceof IronWebView) {
			return ((IronWebView) v).canScrollHorizontallyTo(-dx);
		} else {
			return super.canScroll(v, checkV, dx, x, y);
		}
	}
	
	/**
	 * Remove a tab at this position
	 * @param position The position to remove
	 */
	public void removeTab(int position){
		((TabPagerAdapter) getAdapter()).removeTab(position);
		// Required after every change to the adapter's list, because ViewPager throws if the count
		// changes without it.
		getAdapter().notifyDataSetChanged();		
		// The position may keep its number while another tab comes on screen, which ViewPager
		// does not report.
		pageChangeListener.onPageSelected(getCurrentItem());
	}

    /**
     * Retrieves an IronWebView at a specific position in the adapter and returns it.
     * @param position The position of the tab to retrieve in the adapter
     * @return AN IronWebView
     */
	public IronWebView getTab(int position) {
		return ((TabPagerAdapter) getAdapter()).getTab(position);
	}
	
	/**
	 * Close the current displayed tab
	 */
	public void closeCurrentTab(){
		// Example: on tab 2 of 4, index 2 is removed and tab 1 is shown. On tab 0 the pager stays
		// at 0, which now shows the former tab 1 and is reported as selected. With one tab left,
		// nothing is removed.
		int current = getCurrentItem();
		((TabPagerAdapter) getAdapter()).removeTab(current);
		getAdapter().notifyDataSetChanged();
		if (current == 0)
			pageChangeListener.onPageSelected(current);
		else
			setCurrentItem(current - 1, true);

	}

	/**
	 * The screen is gone: its receiver and the tab adapter's go with it.
	 */
	@Override
	protected void onDetachedFromWindow() {
		broadcastManager.unregisterReceiver(pageLoadReceiver);
		broadcastManager.unregisterReceiver(((TabPagerAdapter) getAdapter()).receiver);
		super.onDetachedFromWindow();
	}
}
