/*
 * Shows the menu pop-up on open_menu and hides it on close-menu, open-favorites, close-all-menus
 * and open-tab-overview broadcasts, so opening another panel closes the menu.
 */
package iron.web.jalepano.browser.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MenuPopUpReceiver extends BroadcastReceiver {

    private final MenuPopUp menuPopUp;

    MenuPopUpReceiver(MenuPopUp menuPopUp) {
        this.menuPopUp = menuPopUp;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any other action leaves the menu as it is.
        if ("iron.web.jalepano.browser.action_close_menu".equals(intent.getAction()) ||
                "iron.web.jalepano.browser.action_open_favorites".equals(intent.getAction()) ||
                "iron.web.jalepano.intent_close_menus".equals(intent.getAction()) ||
                "iron.web.jalepano.action.open.tab.overview".equals(intent.getAction())) {

            menuPopUp.hide();

        } else if ("iron.web.jalepano.browser.action_open_menu".equals(intent.getAction())) {
            menuPopUp.show();
        }
    }
}
