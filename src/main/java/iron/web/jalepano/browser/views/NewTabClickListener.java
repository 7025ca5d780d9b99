/*
 * Opens a new tab on the bundled index page when clicked: it broadcasts action_new_tab with that
 * URL, records the click, then hides the tab overview.
 */
package iron.web.jalepano.browser.views;

import android.content.Intent;
import android.view.View;

import analytics.sdk.android.tracking.EventTracker;

class NewTabClickListener implements View.OnClickListener {

            private final TabOverview tabOverview;

            NewTabClickListener(TabOverview tabOverview){
                this.tabOverview = tabOverview;
            }

            @Override
            public void onClick(View v) {
                Intent newTabIntent = new Intent("iron.web.jalepano.browser.action_new_tab");
                newTabIntent.putExtra("iron.web.jalepano.browser.extra_url", "file:///android_asset/index.html");
                // TabOverviewReceiver handles this same action by adding the tab, listed as
                // about:Home.
                tabOverview.broadcastManager.sendBroadcast(newTabIntent);
                EventTracker.getInstance(tabOverview.context, "YOUR_ANALYTICS_TOKEN").track("New Tab clicked", null);
                tabOverview.hideOverview();
            }
        }
