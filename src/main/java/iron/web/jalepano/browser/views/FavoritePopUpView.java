/*
 * A pop-up list of favorite URLs. initialize builds the list view and loads its show and hide
 * animations. It registers one receiver for the pop-up's own open, close and hide actions, for go,
 * and for the nav bar's back, next and menu actions. showFavorites fills the list and shows it,
 * then posts PopUpLayoutRunnable to place it once laid out. hide animates it away, and the
 * receiver is dropped on detach.
 */
package iron.web.jalepano.browser.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import iron.web.jalepano.browser.R;

import java.util.ArrayList;

/**
 * Lists the favorite URLs above the nav bar; tapping one loads it (FavoritePopUpItemClickListener).
 */
public class FavoritePopUpView extends RelativeLayout {

	/**
	 * Created before initialize runs, so the registration there uses this instance.
	 */
	private BroadcastReceiver receiver = new FavoritePopUpReceiver(this);

	/**
	 * Package-visible, as are the hide animation, so other classes in this package can reach them.
	 */
	LocalBroadcastManager localBroadcastManager;
	Animation hideAnimation;
	private Animation showAnimation;
	private ListView listView;

	public FavoritePopUpView(Context context) {
		super(context);
		initialize();
	}

	public FavoritePopUpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		// The list is built in code, taking the full width and only the height its rows need.
		listView = new ListView(getContext());
		listView.setOnItemClickListener(new FavoritePopUpItemClickListener(this));
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.grow_fade_in_from_bottom_right);
		hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shrink_fade_out_from_bottom);

		localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
		IntentFilter filter = new IntentFilter();
		filter.addAction("iron.web.jalepano.browser.action_hide_popup");
		filter.addAction("iron.web.jalepano.browser.extra_go_btn_pressed");
		filter.addAction("iron.web.jalepano.browser.action_open_fav_menu");
		filter.addAction("iron.web.jalepano.browser.action_open_menu");
		filter.addAction("iron.web.jalepano.browser.action_on_back_pressed");
		filter.addAction("iron.web.jalepano.browser.action_on_next_pressed");
		filter.addAction("iron.web.jalepano.browser.action_close_fav_menu");
		filter.addAction("iron.web.jalepano.action.open.tab.overview");
		filter.addAction("iron.web.jalepano.intent_close_menus");
		localBroadcastManager.registerReceiver(receiver, filter);
	}

	/**
	 * Lists the given URLs and shows the pop-up. A missing list shows nothing.
	 */
	final void showFavorites(ArrayList<String> favorites) {
		if (favorites == null) {
			return;
		}
		// A new adapter is set on each call, so the list shows exactly the given URLs. An empty
		// list still shows an empty pop-up.
		listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, favorites));
		// The animation is set before the visibility change so that the change plays it.
		setAnimation(showAnimation);
		setVisibility(View.VISIBLE);
		// Posting waits for the new list to be measured; the display metrics travel with it for
		// the placement.
		post(new PopUpLayoutRunnable(this, getResources().getDisplayMetrics()));
	}

	/**
	 * Hides the pop-up when it is shown.
	 */
	final void hide() {
		// isShown is true only while this view and all its ancestors are visible, so a second hide
		// does nothing and replays no animation.
		if (isShown()) {
			setAnimation(hideAnimation);
			setVisibility(View.GONE);
		}
	}

	/**
	 * The screen is gone: its receiver goes with it.
	 */
	@Override
	protected void onDetachedFromWindow() {
		localBroadcastManager.unregisterReceiver(receiver);
		super.onDetachedFromWindow();
	}
}
