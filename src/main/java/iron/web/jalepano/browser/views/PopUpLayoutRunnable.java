/*
 * Sizes the favorites pop-up after it has been measured: full screen width with 5-pixel side
 * margins, and a height capped at half the screen.
 */
package iron.web.jalepano.browser.views;

import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

class PopUpLayoutRunnable implements Runnable {

    private final FavoritePopUpView view;
    private final DisplayMetrics metrics;

    PopUpLayoutRunnable(FavoritePopUpView view, DisplayMetrics metrics) {
        this.view = view;
        this.metrics = metrics;
    }

    @Override
    public void run() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();

        int listViewHeight = view.getMeasuredHeight();

        // On a 1920-pixel-high screen, a 1200-pixel list is cut to 960, while a 600-pixel list
        // wraps its content.
        if (listViewHeight > (metrics.heightPixels / 2)) {
            lp.height = metrics.heightPixels / 2;
        } else {
            lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        }

        lp.width = metrics.widthPixels;
        lp.rightMargin = 5;
        lp.leftMargin = 5;

        view.setLayoutParams(lp);
    }
}
