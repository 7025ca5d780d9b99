/*
 * A panel that lists the open tabs in a ListView and is shown and hidden with animations in
 * response to local broadcasts. initialize reads the display metrics once and registers one
 * receiver for many browser actions, while onFinishInflate and showOverview attach the click
 * listeners. showOverview sizes the panel to the screen width, rebinds the list to the shared tabs
 * list and makes the panel visible. It then broadcasts so that the favorites menu closes, and the
 * menu popup hides on the overview-open action. The receiver is unregistered when the view leaves
 * the window.
 */
package iron.web.jalepano.browser.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;

import iron.web.jalepano.browser.R;
import iron.web.jalepano.browser.TabListAdapter;

import java.util.ArrayList;

public class TabOverview extends RelativeLayout{

	private BroadcastReceiver receiver = new TabOverviewReceiver(this);
	
	// attributes
	private Animation showAnimation;
	Animation hideAnimation;
	private WindowManager windowManager;
	Context context;
	/**
	 * Filled only in initialize from the default display, so widths and densities read later
	 * reflect the display as it was at construction.
	 */
	DisplayMetrics metrics = null;
	LocalBroadcastManager broadcastManager;
	// stores references to currently opened tabs
	ArrayList tabs = new ArrayList();
	
	
	Animation hideAnimationBottom;


    /**
     * Constructor
     * @param context
     */
	public TabOverview(Context context) {
		super(context);
		initialize(context);
	}
	
    /**
     * Constructor
     * @param context
     * @param attrs
     */
	public TabOverview(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
	public TabOverview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	final void showOverview(){
		setAnimation(showAnimation);
		ListView overview = (ListView) findViewById(R.id.overview_listView);
		RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();
		params.height = LayoutParams.WRAP_CONTENT;
		params.width = metrics.widthPixels;
		// The margin is five density-independent units converted with the horizontal dpi. For
		// example, on a 320 dpi screen 5 * 320 / 160 = 10 pixels, and the cast truncates any
		// fraction.
		params.rightMargin =(int) (5 * metrics.xdpi /  160);
		// A new adapter on every open, so the list shows the tabs list as it stands at that
		// moment.
		overview.setAdapter(new TabListAdapter(getContext(), R.layout.tab_text_view,
				R.id.tab_list_custom_textview, tabs));

		overview.setOnItemClickListener(new TabOverviewItemClickListener(this));

		setVisibility(View.VISIBLE);
		// The runnable is queued on the UI thread, so it runs after this method returns and after
		// the layout requested by the visibility change.
		post(new TabOverviewLayoutRunnable(this));

        // close the favorites menu
        Intent favCloseIntent = new Intent(
                "iron.web.jalepano.browser.action_close_fav_menu");
        broadcastManager.sendBroadcast(favCloseIntent);
        // and the menu: opening the overview hides it
        broadcastManager.sendBroadcast(new Intent("iron.web.jalepano.action.open.tab.overview"));
	}
	
	/**
	 * Initiate the view
	 * Register listener to close or open the view, load animation, find out
	 * and store display metrics of the device.
	 */
	private void initialize(Context context){
		this.context = context;
		windowManager = (WindowManager) getContext().getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		metrics = new DisplayMetrics();
		// widthPixels from this call becomes the panel width in showOverview.
		windowManager.getDefaultDisplay().getMetrics(metrics);
		broadcastManager = LocalBroadcastManager.getInstance(this.context);
		// Every action added below reaches the same receiver object, which gets this panel in its
		// constructor.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("iron.web.jalepano.action.open.tab.overview");
		intentFilter.addAction("iron.web.jalepano.action.close.tab.overview");
		intentFilter.addAction("iron.web.jalepano.browser.action_open_menu");
		intentFilter.addAction("iron.web.jalepano.browser.action_on_next_pressed");
		intentFilter.addAction("iron.web.jalepano.browser.action_on_back_pressed");
		intentFilter.addAction("iron.web.jalepano.browser.action_open_fav_menu");
		intentFilter.addAction("iron.web.jalepano.browser.extra_go_btn_pressed");
		intentFilter.addAction("iron.web.jalepano.browser.action_hide_popup");
		intentFilter.addAction("iron.web.jalepano.intent_close_menus");
		intentFilter.addAction("iron.web.jalepano.browser.action_new_tab");
		intentFilter.addAction("iron.web.jalepano.action_tab_overview_pressed");
		intentFilter.addAction("iron.web.jalepano.browser.action_restore_tabs");
		intentFilter.addAction("iron.web.jalepano.browser.action_restore_tabs2");
		intentFilter.addAction("iron.web.jalepano.browser.action_on_override_url");
		intentFilter.addAction("iron.web.jalepano.action_close_specific_tab");
		broadcastManager.registerReceiver(receiver, intentFilter);

		
		// All three animations are loaded once here and reused on each show and hide.
		hideAnimationBottom = AnimationUtils.loadAnimation(context, R.anim.shrink_fade_out_from_bottom);
		showAnimation = AnimationUtils.loadAnimation(context, R.anim.grow_fade_in_from_bottom_right);
		hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shrink_fade_out_from_bottom_right);
		
	
	}
	
	/**
	 * Hide the overview menu
	 */
	final void hideOverview(){
		// isShown is also false when an ancestor is hidden or the view is detached, and in those
		// cases the hide animation is skipped as well.
		if(isShown()){
			setAnimation(hideAnimation);
			setVisibility(View.GONE);
		}
	}
	
	
	@Override
	protected void onFinishInflate() {
		// This runs once the children are inflated, so the ids can be found. The layout must
		// contain both overview_title and new_tab_layout, or the lookup returns null.
		View titleButton = findViewById(R.id.overview_title);
		titleButton.setOnClickListener(new NewTabClickListener(this));
		
		View newTabLayout = findViewById(R.id.new_tab_layout);
		newTabLayout.setOnClickListener(new NewTabFallbackClickListener(this));
		super.onFinishInflate();
	}

	/**
	 * The screen is gone: its receiver goes with it.
	 */
	@Override
	protected void onDetachedFromWindow() {
		// Uses the same manager instance that registered the receiver in initialize.
		broadcastManager.unregisterReceiver(receiver);
		super.onDetachedFromWindow();
	}
}
