/*
 * Hides the speech button while a text field is in edit mode and shows it otherwise, based on the
 * edit_text extra of the edit-mode broadcast.
 */
package iron.web.jalepano.browser.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class SpeechBtnReceiver extends BroadcastReceiver {

    private final SpeechBtn speechBtn;

    SpeechBtnReceiver(SpeechBtn speechBtn) {
        this.speechBtn = speechBtn;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("iron.web.jalepano.intent_edit_text_mode")) {
            // A missing extra defaults to true, so the button is hidden.
            if (intent.getBooleanExtra("iron.web.jalepano.extra.edit_text", true))
                speechBtn.setVisibility(View.GONE);
            else
                speechBtn.setVisibility(View.VISIBLE);
        }
    }
}
