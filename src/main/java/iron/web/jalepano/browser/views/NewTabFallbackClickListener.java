/*
 * Does the same as the regular new-tab listener: it broadcasts action_new_tab for the bundled
 * index page, tracks a "New Tab clicked" event and hides the tab overview.
 */
package iron.web.jalepano.browser.views;

import android.content.Intent;
import android.view.View;

import analytics.sdk.android.tracking.EventTracker;

class NewTabFallbackClickListener implements View.OnClickListener {

            /**
             * Package-private rather than private, so code in the same package can read the
             * overview this listener acts on.
             */
            final TabOverview tabOverview;

            NewTabFallbackClickListener(TabOverview tabOverview){
                this.tabOverview = tabOverview;
            }

            @Override
            public void onClick(View v) {
                Intent newTabIntent = new Intent("iron.web.jalepano.browser.action_new_tab");
                newTabIntent.putExtra("iron.web.jalepano.browser.extra_url", "file:///android_asset/index.html");
                tabOverview.broadcastManager.sendBroadcast(newTabIntent);
                EventTracker.getInstance(tabOverview.context, "YOUR_ANALYTICS_TOKEN").track("New Tab clicked", null);
                tabOverview.hideOverview();
            }
        }
