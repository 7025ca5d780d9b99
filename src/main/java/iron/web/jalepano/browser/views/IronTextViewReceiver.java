/*
 * Drives the main address field from local broadcasts. A go press for main_search_address, or a
 * voice result, resolves text into a URL, marks it overridden in the text watcher and requests a
 * load through action_load_page; the go path also hides the keyboard and shows the URL. Clear-text
 * empties the field. New-tab and change-text show the URL or, for local asset pages, an empty
 * field with a search hint. override_url just shows the given URL.
 */
package iron.web.jalepano.browser.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;

import iron.web.jalepano.browser.R;

class IronTextViewReceiver extends BroadcastReceiver {

    private final IronTextView textView;

    IronTextViewReceiver(IronTextView textView) {
        this.textView = textView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("iron.web.jalepano.browser.extra_go_btn_pressed".equals(intent.getAction())) {

            // Compared against the secondary field's value, main_search_address selects this
            // field; other values leave it untouched.
            if (intent.getExtras().getString("iron.web.jalepano.browser.extra_which_search_go_btn_used").equals("main_search_address")) {

                InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);

                String input = textView.getText().toString();

                String resolvedUrl = textView.resolveUrl(input);
                textView.setText(resolvedUrl);
                textView.textWatcher.setUrlOverridden(true);

                Intent goToPage = new Intent("iron.web.jalepano.browser.action_load_page");
                goToPage.putExtra("iron.web.jalepano.browser.extra_url", resolvedUrl);
                textView.localBroadcastManager.sendBroadcast(goToPage);

            }

        } else if ("iron.web.jalepano.browser.extra_clear_text_btn_pressed".equals(intent.getAction())) {
            // A cleared field starts a new entry, which gets suggestions again.
            textView.textWatcher.setUrlOverridden(false);
            textView.setText("");

        } else if ("iron.web.jalepano.browser.voice_result".equals(intent.getAction())) {
            String result = intent.getStringExtra("iron.web.jalepano.browser.extra_result");

            // Unlike the go path, the field text is not updated here; only the load request
            // carries the resolved voice result.
            textView.textWatcher.setUrlOverridden(true);

            Intent goToPage = new Intent("iron.web.jalepano.browser.action_load_page");
            goToPage.putExtra("iron.web.jalepano.browser.extra_url", textView.resolveUrl(result));
            textView.localBroadcastManager.sendBroadcast(goToPage);

        } else if ("iron.web.jalepano.browser.action_new_tab".equals(intent.getAction()) ||
                "iron.web.jalepano.browser.action_action_change_text".equals(intent.getAction())) {

            String url = intent.getStringExtra("iron.web.jalepano.browser.extra_url");

            // Asset pages show an empty field with the search hint at 14 sp, other pages the URL
            // at 18 sp; for example the index page gives "" plus the hint.
            if (url.equals("file:///android_asset/index.html") || (url != null && url.contains("file:///android_asset/"))) {
                url = "";
                textView.setHint(R.string.search_here);
                textView.setTextSize(14.0F);
            } else {
                textView.setHint("");
                textView.setTextSize(18.0F);

            }

            textView.setText(url);

        } else if ("iron.web.jalepano.browser.action_on_override_url".equals(intent.getAction())) {
            textView.setText(intent.getStringExtra("iron.web.jalepano.browser.extra_url"));
        }
    }
}
