package iron.web.jalepano.browser.views;

import android.content.Intent;
import android.support.v4.view.ba;

class WebViewPagerPageChangeListener implements ba {

    /**
     * Saves reference to instance of WebViewPager
     */
    private final WebViewPager pager;

    WebViewPagerPageChangeListener(WebViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void b(int state) {
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The position is reported in an on_page_selected intent through localBroadcastManager. b and
     * the three-argument a do nothing.
     */
    @Override
    public void a(int position) {
        Intent intent = new Intent("iron.web.jalepano.browser.on_page_selected");
        intent.putExtra("iron.web.jalepano.browser.extra_pos", position);
        pager.localBroadcastManager.a(intent);
    }
}
