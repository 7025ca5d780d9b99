/*
 * Shows the favorites tutorial over the target view once that view has been laid out, since its
 * position and width are only known after layout.
 */
package iron.web.jalepano.browser;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

class ShowcaseLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener 
{
	final View targetView;
	final JalepinoBrowser browser;
	
	ShowcaseLayoutListener(JalepinoBrowser browser, View target) 
	{
		this.browser = browser;
		this.targetView = target;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onGlobalLayout() 
	{
		// The listener removes itself first, so later layouts never show the tutorial again; the
		// older removal method is used below Jelly Bean, where the newer one does not exist.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) 
		{
			targetView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		} 
		else 
		{
			targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
		browser.showcaseView.setShowcaseView(targetView);
		
		int[] location = new int[2]; 
		targetView.getLocationInWindow(location);
		// The x offset is the target's window x plus half its width, its centre. For example, a
		// 50 px wide target at x=100 gives 125.
		browser.showcaseView.setOffset(location[0] + targetView.getWidth() / 2, location[1]);
		browser.showcaseView.setContent(browser.getString(R.string.favorites), browser.getString(R.string.click_on_the_star_to_open_favorites));
		browser.showcaseView.show();
		// Saving this flag marks the favorites tutorial as already shown.
		browser.prefs.edit().putBoolean("iron.web.jalepano.browser.prefs.is_fav_menu_toturial_shown", true).commit();
	}
}
