package iron.web.jalepano.browser.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import iron.web.jalepano.browser.BrowserController;

import java.util.ArrayList;

/**
 * The PagerAdapter for the tabs
 */
public class TabPagerAdapter extends PagerAdapter {

	// ArrayList with the tab controllers
	ArrayList tabs;
	// Context of adapter
	private Context context;
	// BroadCastReceiver to handle tab switch intent actions
	BroadcastReceiver receiver = new TabSwitchReceiver(this);
	// The broadcast manager to receive/send intent actions
	LocalBroadcastManager broadcastManager;

    /**
     * Constructor.
     * Registers broadcast receiver for tab switch and page changes selects.
     * @param tabs The list of tabs
     * @param context The context of adapter
     */
	public TabPagerAdapter(ArrayList tabs, Context context) {
		// The list is kept by reference, not copied, so addTab and removeTab change the caller's
		// list. Every element must be a BrowserController, or the casts below throw.
		this.tabs = tabs;
		this.context = context;
		IntentFilter filter = new IntentFilter("iron.web.jalepano.browser.action_tab_switch");
		filter.addAction("iron.web.jalepano.browser.on_page_selected");
		broadcastManager = LocalBroadcastManager.getInstance(this.context);
		broadcastManager.registerReceiver(
				receiver, filter);

	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	/**
     * Always returns POSITION_NONE
     * @param object The object
     * @return POSITION_NONE
     */
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes ViewPager destroy and rebuild every page on notifyDataSetChanged, so
		// the views follow the list after a removal shifts positions.
		return POSITION_NONE;
	}

    /**
     * Adds the web view of the tab at this position to the container.
     * @param container The container
     * @param position The position
     * @return The added web view
     */
	@Override
	public Object instantiateItem(View container, int position) {
		// The view itself is returned as the page object, which is what isViewFromObject compares
		// by identity.
		IronWebView wv = ((BrowserController) tabs.get(position)).getWebView();
		((ViewPager) container).addView(wv, 0);
		return wv;
	}

    /**
     * Does nothing; not required here
     * @param state
     * @param loader
     */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

    /**
     * Does nothing; not required here
     * @param container
     */
	@Override
	public void startUpdate(View container) {

	}

    /**
     * Removes a specific view from the stack.
     * @param container The container
     * @param position The position to remove
     * @param object The object
     */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

    /**
     * Add a BrowserController to this tabs list.
     * @param controller The BrowserController to add
     */
	public void addTab(BrowserController controller){
        // Does not call notifyDataSetChanged. The caller must do so before ViewPager next reads
        // the count.
        tabs.add(controller);
	}

    /**
     * True if the object corresponds to the assigned view.
     * @param view The view
     * @param object The object
     * @return True if corresponding to the view; false otherwise
     */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

    /**
     * Does nothing; not required here
     * @return null
     */
	@Override
	public Parcelable saveState() {
		// Returning null means no pager state is saved, and restoreState ignores any state it is
		// given.
		return null;
	}

    /**
     * Retrieves an IronWebView specific for this position in the list.
     * @param position The position in adapter
     * @return An IronWebView
     */
	public IronWebView getTab(int position){
		return ((BrowserController) tabs.get(position)).getWebView();
	}

    /**
     * Does nothing; not required here
     * @param view The view
     */
	@Override
	public void finishUpdate(View view) {

	}
	
	/**
	 * Retrieves url of this position in adapter.
	 */
	public CharSequence getTabUrl(int position){
		// Positions at or past the end give an empty string; for example, size 3 and position 3
		// return "".
		return tabs.size() > position ? 
				((BrowserController)tabs.get(position)).getWebView().getUrl() : "";
	}

    /**
     * Removes tab in tab list at this position
     * @param position The position
     */
	public void removeTab(int position) {
		// check if this is the last tab left; if so, don't remove it
		if (tabs.size() > 1){
			// Shifts later tabs down by one. The caller's notifyDataSetChanged then rebuilds the
			// pages.
			tabs.remove(position);
		}
	}
}
