package iron.web.jalepano.browser.views;

import android.content.Intent;
import android.view.View;

import a.b.a.a.j;

class NewTabFallbackClickListener implements View.OnClickListener {

            final TabOverview tabOverview;

            NewTabFallbackClickListener(TabOverview tabOverview){
                this.tabOverview = tabOverview;
            }

            @Override
            public void onClick(View v) {
                // Same steps as NewTabClickListener: the home asset page goes out in a new-tab
                // intent and the overview hides. Both classes must change together to keep the two
                // controls alike.
                Intent newTabIntent = new Intent("iron.web.jalepano.browser.action_new_tab");
                newTabIntent.putExtra("iron.web.jalepano.browser.extra_url", "file:///android_asset/index.html");
                tabOverview.localBroadcastManager.a(newTabIntent);
                j.a(tabOverview.context, "YOUR_ANALYTICS_TOKEN").a("New Tab clicked", null);
                tabOverview.hide();
            }
        }
