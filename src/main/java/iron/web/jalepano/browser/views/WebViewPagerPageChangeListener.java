package iron.web.jalepano.browser.views;

import android.content.Intent;
import android.support.v4.view.ViewPager;

class WebViewPagerPageChangeListener implements ViewPager.OnPageChangeListener {

    /**
     * Saves reference to instance of WebViewPager
     */
    private final WebViewPager pager;

    WebViewPagerPageChangeListener(WebViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The position is reported in an on_page_selected intent through broadcastManager.
     * onPageScrollStateChanged and onPageScrolled do nothing.
     */
    @Override
    public void onPageSelected(int position) {
        Intent intent = new Intent("iron.web.jalepano.browser.on_page_selected");
        intent.putExtra("iron.web.jalepano.browser.extra_pos", position);
        pager.broadcastManager.sendBroadcast(intent);
    }
}
