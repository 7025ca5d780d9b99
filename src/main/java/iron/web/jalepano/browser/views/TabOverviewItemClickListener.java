/*
 * Switches to a tab picked in the tab overview: the list position goes out in a go_to_tab
 * broadcast, the choice is tracked, and the overview hides.
 */
package iron.web.jalepano.browser.views;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import analytics.sdk.android.tracking.EventTracker;

class TabOverviewItemClickListener implements AdapterView.OnItemClickListener {
    private final TabOverview tabOverview;

    TabOverviewItemClickListener(TabOverview tabOverview) {
        this.tabOverview = tabOverview;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent goToTab = new Intent("iron.web.jalepano.action.go_to_tab");
        // The list position serves as the tab index, so the list order must match the tab order
        // kept by whoever receives go_to_tab.
        goToTab.putExtra("iron.web.jalepano.browser.extra_tab_position", position);
        tabOverview.broadcastManager.sendBroadcast(goToTab);
        EventTracker.getInstance(tabOverview.context, "YOUR_ANALYTICS_TOKEN").track("TabOverview tab(goToTab) clicked", null);
        // The overview hides after the intent is handed to broadcastManager.
        tabOverview.hideOverview();
    }
}
