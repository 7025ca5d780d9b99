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
     * Only the tab at the position keeps its shown flag. The position is reported in an
     * on_page_selected intent and an action_tab_switch intent through broadcastManager.
     * onPageScrollStateChanged and onPageScrolled do nothing.
     */
    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.getTab(i).setShown(i == position);
        }
        Intent intent = new Intent("iron.web.jalepano.browser.on_page_selected");
        intent.putExtra("iron.web.jalepano.browser.extra_pos", position);
        pager.broadcastManager.sendBroadcast(intent);
        Intent tabSwitch = new Intent("iron.web.jalepano.browser.action_tab_switch");
        tabSwitch.putExtra("iron.web.jalepano.browser.extra_tab_position", position);
        pager.broadcastManager.sendBroadcast(tabSwitch);
    }
}
