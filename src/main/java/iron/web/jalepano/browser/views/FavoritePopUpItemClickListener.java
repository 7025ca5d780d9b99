/*
 * Turns a tap on a favorites list row into a page-load request: the row's URL goes out as a local
 * action_load_page broadcast, the favorites pop-up hides, and the tap is recorded as an analytics
 * event.
 */
package iron.web.jalepano.browser.views;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import analytics.sdk.android.tracking.EventTracker;

class FavoritePopUpItemClickListener implements AdapterView.OnItemClickListener {

    private final FavoritePopUpView popUpView;

    FavoritePopUpItemClickListener(FavoritePopUpView popUpView) {
        this.popUpView = popUpView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast assumes the adapter behind the list holds plain URL strings.
        String url = (String) parent.getItemAtPosition(position);
        Intent intent = new Intent("iron.web.jalepano.browser.action_load_page");
        intent.putExtra("iron.web.jalepano.browser.extra_url", url);
        popUpView.localBroadcastManager.sendBroadcast(intent);
        popUpView.hide();
        EventTracker.getInstance(popUpView.getContext(), "YOUR_ANALYTICS_TOKEN").track("Favorite Loaded From Favorites Manager", null);
    }

}
