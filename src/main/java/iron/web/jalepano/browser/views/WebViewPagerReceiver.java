package iron.web.jalepano.browser.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class WebViewPagerReceiver extends BroadcastReceiver {

    /**
     * Saves reference to instance of WebViewPager
     */
    private final WebViewPager pager;

    WebViewPagerReceiver(WebViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("iron.web.jalepano.browser.action_load_page".equals(intent.getAction())) {
            // Every page load re-lays out the current page view. getTab must return a view
            // for the current item.
            pager.getTab(pager.getCurrentItem()).requestLayout();
        }
    }
}
