/*
 * Sizes the tab overview after measurement: full screen width, a height capped at half the screen,
 * and a right margin of 5 units scaled by horizontal dpi.
 */
package iron.web.jalepano.browser.views;

import android.widget.RelativeLayout;

class TabOverviewLayoutRunnable implements Runnable {

    private final TabOverview tabOverview;

    TabOverviewLayoutRunnable(TabOverview tabOverview) {
        this.tabOverview = tabOverview;
    }

    @Override
    public void run() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabOverview.getLayoutParams();

        int listViewHeight = tabOverview.getMeasuredHeight();

        if (listViewHeight > (tabOverview.metrics.heightPixels / 2)) {
            lp.height = tabOverview.metrics.heightPixels / 2;
        } else {
            lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }

        lp.width = tabOverview.metrics.widthPixels;
        // For an xdpi of 320 this gives 5 × 320 / 160 = 10 pixels; the int cast drops any
        // fraction.
        lp.rightMargin = (int) (5.0F * tabOverview.metrics.xdpi / 160.0F);

        tabOverview.setLayoutParams(lp);
    }
}
