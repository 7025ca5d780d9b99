/*
 * Drives the homepage search field from local broadcasts. When the go button reports the secondary
 * search address, it hides the keyboard, resolves the typed text into a URL, shows that URL, marks
 * it as overridden in the text watcher and requests the load with action_load_page. On new-tab or
 * change-text actions it clears the field and shows a search hint only for local asset pages.
 */
package iron.web.jalepano.browser.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;

import iron.web.jalepano.browser.R;

class HomepageSearchReceiver extends BroadcastReceiver {

    private final HomepageSearchTextView searchView;

    HomepageSearchReceiver(HomepageSearchTextView searchView) {
        this.searchView = searchView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if ("iron.web.jalepano.browser.extra_go_btn_pressed".equals(intent.getAction())) {
            // Only the secondary field reacts here; the main_search_address value of the same
            // broadcast is handled by the main address field's receiver.
            if (intent.getExtras().getString("iron.web.jalepano.browser.extra_which_search_go_btn_used").equals("secondary_search_address")) {

                InputMethodManager imm = (InputMethodManager) searchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

                String input = searchView.getText().toString();

                String resolvedUrl = searchView.resolveUrl(input);
                searchView.setText(resolvedUrl);
                searchView.textWatcher.setUrlOverridden(true);

                Intent goToPage = new Intent("iron.web.jalepano.browser.action_load_page");
                goToPage.putExtra("iron.web.jalepano.browser.extra_url", resolvedUrl);
                searchView.localBroadcastManager.sendBroadcast(goToPage);
            }

        } else if ("iron.web.jalepano.browser.action_new_tab".equals(intent.getAction()) || "iron.web.jalepano.browser.action_action_change_text".equals(intent.getAction())) {

            String url = intent.getStringExtra("iron.web.jalepano.browser.extra_url");

            // For a null URL the concatenation gives "null/", so neither test matches and the hint
            // is cleared.
            String homePageTest = url + "/";

            if (homePageTest.contains("file:///android_asset/index.html") || (url != null && url.contains("file:///android_asset/"))) {
                searchView.setHint(R.string.home_page_search);
                searchView.setTextSize(14.0F);
            } else {
                searchView.setHint("");
            }

            searchView.setText("");
        }
    }
}
