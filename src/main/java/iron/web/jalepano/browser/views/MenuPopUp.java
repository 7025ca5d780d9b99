package iron.web.jalepano.browser.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TableLayout;

import iron.web.jalepano.browser.R;

/**
 * Popup menu shown and hidden through local broadcasts. Hiding uses INVISIBLE, so the menu keeps
 * its layout space.
 */
public class MenuPopUp extends TableLayout {
	// attributes
	private Animation showAnimation, hideAnimation;

	// listens for action to open/close menu
	private BroadcastReceiver menuReceiver = new MenuPopUpReceiver(this);

    /**
     * Constructor
     * @param context
     */
	public MenuPopUp(Context context) {
		super(context);
		initialize();
	}

    /**
     * Constructor
     * @param context
     * @param attrs
     */
	public MenuPopUp(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

    /**
     * Initializes the view and registers a BroadCastReceiver to handle open/close events
     * accordingly. Also loads up animations for open/close events.
     */
	private void initialize() {
		// Field initializers run after super() and before initialize(), so menuReceiver already
		// exists when it is registered below.
		IntentFilter filter = new IntentFilter();
		filter.addAction("iron.web.jalepano.browser.action_close_menu");
		filter.addAction("iron.web.jalepano.browser.action_open_menu");
		filter.addAction("iron.web.jalepano.browser.action_open_favorites");
		filter.addAction("iron.web.jalepano.intent_close_menus");
		filter.addAction("iron.web.jalepano.action.open.tab.overview");
		LocalBroadcastManager.getInstance(getContext())
				.registerReceiver(menuReceiver, filter);
		
		showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.grow_fade_in_from_bottom_left);
		hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shrink_fade_out_from_bottom_left);
	}
	
	/**
	 * Open the menu popup.
	 */
	final void show(){
		// The animation is attached before the visibility change so it plays when the view is next
		// drawn.
		setAnimation(showAnimation);
		setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hide the menu popup.
	 */
	final void hide(){
		// Only a visible menu plays the hide animation. Hiding a menu that is already hidden does
		// nothing.
		if(getVisibility() == View.VISIBLE){
			setAnimation(hideAnimation);
			setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The screen is gone: its receiver goes with it.
	 */
	@Override
	protected void onDetachedFromWindow() {
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(menuReceiver);
		super.onDetachedFromWindow();
	}
}
