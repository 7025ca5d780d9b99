/*
 * Keeps the tab overview's list of tab labels and its visibility in step with local broadcasts.
 * New tabs, restored tab lists, override-URL events flagged as new tabs and close-tab events add,
 * replace or remove entries in the shared tabs list, with local asset pages shown under a home
 * label. The overview-button action toggles the overview, go and hide-popup actions drop it with
 * its hide animation, and menu, navigation, favorites and close actions hide it.
 */
package iron.web.jalepano.browser.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

class TabOverviewReceiver extends BroadcastReceiver {

    private final TabOverview tabOverview;

    TabOverviewReceiver(TabOverview tabOverview) {
        this.tabOverview = tabOverview;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if ("iron.web.jalepano.browser.action_new_tab".equals(intent.getAction())) {

            /**
             * Adds the URL of the new tab; local asset pages are listed as the home page.
             */

            String url = intent.getStringExtra("iron.web.jalepano.browser.extra_url");

            if (url.contains("file:///android_asset/")) {
                url = "about:Home";
            }

            // Appended at the end, so list positions follow the order in which tabs were created.
            tabOverview.tabs.add(url);

        } else if ("iron.web.jalepano.action_tab_overview_pressed".equals(intent.getAction())) {
            if (!tabOverview.isShown()) {
                tabOverview.showOverview();
            } else {
                tabOverview.hideOverview();
            }

        } else if ("iron.web.jalepano.browser.extra_go_btn_pressed".equals(intent.getAction()) ||
                "iron.web.jalepano.browser.action_hide_popup".equals(intent.getAction())) {
            if (tabOverview.isShown()) {
                tabOverview.setAnimation(tabOverview.hideAnimation);
                tabOverview.setVisibility(View.GONE);
            }
        } else if ("iron.web.jalepano.action.close.tab.overview".equals(intent.getAction()) ||
                "iron.web.jalepano.browser.action_open_menu".equals(intent.getAction()) ||
                "iron.web.jalepano.browser.action_on_back_pressed".equals(intent.getAction()) ||
                "iron.web.jalepano.browser.action_on_next_pressed".equals(intent.getAction()) ||
                "iron.web.jalepano.browser.action_open_fav_menu".equals(intent.getAction()) ||
                "iron.web.jalepano.intent_close_menus".equals(intent.getAction())) {
            if (tabOverview.isShown()) {
                tabOverview.hideOverview();
            }
        } else if ("iron.web.jalepano.browser.action_restore_tabs".equals(intent.getAction())) {
            // A copy: the extra is the tab manager's own list, which keeps the real home URL.
            ArrayList<String> tabsArray = new ArrayList<String>(intent.getStringArrayListExtra("iron.web.jalepano.browser.extra_tabs_array"));

            // Each entry is replaced at its own index, so length and order stay the same; for
            // example, an index-page entry at position 0 becomes about:home while a web URL at
            // position 1 stays as is.
            for (int i = 0; i < tabsArray.size(); i++) {
                String currTab = tabsArray.get(i);
                if (currTab.contains("file:///android_asset/index.html")) {
                    currTab = "about:home";
                }

                tabsArray.remove(i);
                tabsArray.add(i, currTab);
            }

            // Clearing first makes the restored list replace the current entries rather than
            // extend them.
            tabOverview.tabs.clear();
            tabOverview.tabs.addAll(tabsArray);

        } else if ("iron.web.jalepano.browser.action_on_override_url".equals(intent.getAction())) {
            if (intent.getBooleanExtra("iron.web.jalepano.browser.extra_is_new_tab", false)) {
                tabOverview.tabs.add(intent.getStringExtra("iron.web.jalepano.browser.extra_url"));
            }

        } else if ("iron.web.jalepano.action_close_specific_tab".equals(intent.getAction())) {
            // -1 marks a missing extra; the size check keeps at least one entry, so closing the
            // only tab leaves its label listed.
            int pageNumber = intent.getIntExtra("iron.web.jalepano.browser.extra.web_page_number", -1);
            if (pageNumber != -1 && tabOverview.tabs.size() > 1)
                tabOverview.tabs.remove(pageNumber);
        }
    }
}
