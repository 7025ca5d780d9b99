/*
 * Routes local broadcasts to the favorites pop-up. Hide-popup and go-button actions make it vanish
 * with its hide animation if it is on screen, and open_fav_menu fills and shows it from the
 * intent's URL list. Menu, navigation, tab-overview and close actions call its hide method.
 */
package iron.web.jalepano.browser.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

class FavoritePopUpReceiver extends BroadcastReceiver {

    private final FavoritePopUpView popUpView;

    FavoritePopUpReceiver(FavoritePopUpView popUpView) {
        this.popUpView = popUpView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if ("iron.web.jalepano.browser.action_hide_popup".equals(intent.getAction()) ||
                "iron.web.jalepano.browser.extra_go_btn_pressed".equals(intent.getAction())) {

            // Only a pop-up that is on screen gets the hide animation and GONE; otherwise these
            // two actions leave it alone.
            if (popUpView.isShown()) {
                popUpView.setAnimation(popUpView.hideAnimation);
                popUpView.setVisibility(View.GONE);
            }

        } else if ("iron.web.jalepano.browser.action_open_fav_menu".equals(intent.getAction())) {

            // getStringArrayListExtra yields null when the extra is absent, and that value is
            // passed to showFavorites unchanged.
            ArrayList<String> fav = intent.getStringArrayListExtra("iron.web.jalepano.browser.extra_fav_array");

            popUpView.showFavorites(fav);

        } else if ("iron.web.jalepano.browser.action_open_menu".equals(intent.getAction()) ||
                "iron.web.jalepano.browser.action_on_back_pressed".equals(intent.getAction()) ||
                "iron.web.jalepano.browser.action_on_next_pressed".equals(intent.getAction()) ||
                "iron.web.jalepano.browser.action_close_fav_menu".equals(intent.getAction()) ||
                "iron.web.jalepano.action.open.tab.overview".equals(intent.getAction()) ||
                "iron.web.jalepano.intent_close_menus".equals(intent.getAction())) {

            popUpView.hide();
        }
    }
}
