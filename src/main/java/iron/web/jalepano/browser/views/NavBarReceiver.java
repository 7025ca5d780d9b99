/*
 * Hides the navigation bar when a full-screen broadcast arrives and shows it again when full
 * screen ends; any other action leaves its visibility unchanged.
 */
package iron.web.jalepano.browser.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class NavBarReceiver extends BroadcastReceiver {
    private final NavBarView navBar;

    NavBarReceiver(NavBarView navBar) {
        this.navBar = navBar;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if ("iron.web.jalepano.action_exit_full_screen".equals(intent.getAction())) {
            navBar.setVisibility(View.VISIBLE);
        } else if ("iron.web.jalepano.action_enter_full_screen".equals(intent.getAction())) {
            // GONE rather than INVISIBLE releases the bar's layout space for the full-screen
            // content.
            navBar.setVisibility(View.GONE);
        }
    }
}
