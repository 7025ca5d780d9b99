/*
 * Keeps the home button's enabled state in step with local broadcasts: a page load disables it
 * only when the URL is exactly the bundled index page, and the explicit disable and enable actions
 * set it directly.
 */
package iron.web.jalepano.browser.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HomeBtnReceiver extends BroadcastReceiver {

    private final HomeBtn homeBtn;

    HomeBtnReceiver(HomeBtn homeBtn) {
        this.homeBtn = homeBtn;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if ("iron.web.jalepano.browser.action_load_page".equals(intent.getAction())) {

            String url = intent.getStringExtra("iron.web.jalepano.browser.extra_url");

            // An exact match is needed, so index.html with a query or fragment counts as another
            // page and enables the button.
            if (url.equals("file:///android_asset/index.html")) {
                homeBtn.setEnabled(false);
            } else {
                homeBtn.setEnabled(true);
            }

        } else if ("iron.web.jalepano.intent_disable_home".equals(intent.getAction())) {
            homeBtn.setEnabled(false);
        } else if ("iron.web.jalepano.intent_enable_home".equals(intent.getAction())) {
            homeBtn.setEnabled(true);
        }
    }
}
