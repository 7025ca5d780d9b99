/*
 * An address field that suggests entries and turns text into a URL. initialize plugs a
 * SuggestionAdapter into a SuggestionWatcher on the text and sets this view as its editor-action,
 * focus and click listener. It then registers the receiver given by createReceiver for go, clear,
 * voice, new-tab, change-text and override actions. Go or Enter broadcasts a go intent named by
 * searchAddressName. Focus changes broadcast edit mode to the buttons. Subclasses swap in their
 * own receiver and name by overriding those two methods.
 */
package iron.web.jalepano.browser.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import iron.web.jalepano.browser.SuggestionAdapter;
import iron.web.jalepano.browser.SuggestionWatcher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The address field. Typing fills its drop-down with suggestions; Go asks IronTextViewReceiver
 * to load the resolved address.
 */
public class IronTextView extends AutoCompleteTextView
		implements TextView.OnEditorActionListener, View.OnFocusChangeListener, View.OnClickListener {

	LocalBroadcastManager localBroadcastManager;
	/**
	 * Shared with subclasses. Calling setUrlOverridden(false) on it re-allows suggestions, and
	 * onDetachedFromWindow shuts it down.
	 */
	SuggestionWatcher textWatcher;
	private BroadcastReceiver receiver;

	public IronTextView(Context context) {
		super(context);
		initialize();
	}

	public IronTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
		SuggestionAdapter adapter = new SuggestionAdapter(getContext(), android.R.layout.simple_dropdown_item_1line);
		setAdapter(adapter);
		// The watcher feeds the same adapter the drop-down shows, so it must be built after
		// setAdapter.
		textWatcher = new SuggestionWatcher(adapter);
		addTextChangedListener(textWatcher);
		setOnEditorActionListener(this);
		setOnFocusChangeListener(this);
		setOnClickListener(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("iron.web.jalepano.browser.extra_go_btn_pressed");
		filter.addAction("iron.web.jalepano.browser.extra_clear_text_btn_pressed");
		filter.addAction("iron.web.jalepano.browser.voice_result");
		filter.addAction("iron.web.jalepano.browser.action_new_tab");
		filter.addAction("iron.web.jalepano.browser.action_action_change_text");
		filter.addAction("iron.web.jalepano.browser.action_on_override_url");
		// This overridable call runs during construction, so a subclass's version runs before that
		// subclass's own fields are set.
		receiver = createReceiver();
		localBroadcastManager.registerReceiver(receiver, filter);
	}

	/**
	 * The receiver that acts for this field.
	 */
	BroadcastReceiver createReceiver() {
		return new IronTextViewReceiver(this);
	}

	/**
	 * The name the go intent carries, so that only this field's receiver acts on it.
	 */
	String searchAddressName() {
		return "main_search_address";
	}

	/**
	 * Text with a scheme stays as it is, a host name such as "example.com/page" gets "http://",
	 * and anything else becomes a web search for the text.
	 */
	String resolveUrl(String text) {
		String input = text.trim();
		if (input.contains("://") || input.startsWith("about:")) {
			return input;
		}
		if (input.contains(".") && !input.contains(" ")) {
			return "http://" + input;
		}
		try {
			return "http://search.yahoo.com/search?p=" + URLEncoder.encode(input, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return input;
		}
	}

	/**
	 * Go, or a hardware Enter: its press goes, and its release is only consumed.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_GO
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			// A soft-keyboard Go comes with a null event, while a hardware Enter sends a press and
			// a release. Only the press or the null event broadcasts, so one Enter makes one go.
			if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
				Intent go = new Intent("iron.web.jalepano.browser.extra_go_btn_pressed");
				go.putExtra("iron.web.jalepano.browser.extra_which_search_go_btn_used", searchAddressName());
				localBroadcastManager.sendBroadcast(go);
			}
			// true is returned for the release too, so the default Enter handling never runs.
			return true;
		}
		return false;
	}

	/**
	 * A tap on the field starts a new entry, which allows suggestions again.
	 */
	@Override
	public void onClick(View v) {
		textWatcher.setUrlOverridden(false);
	}

	/**
	 * Tells the address bar's buttons whether the field is being edited; editing allows
	 * suggestions again.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			textWatcher.setUrlOverridden(false);
		}
		// ClearTextBtn and FavoriteBtn both register for this intent; the boolean extra tells them
		// whether the field now has focus.
		Intent editMode = new Intent("iron.web.jalepano.intent_edit_text_mode");
		editMode.putExtra("iron.web.jalepano.extra.edit_text", hasFocus);
		localBroadcastManager.sendBroadcast(editMode);
	}

	/**
	 * The screen is gone: its receivers go with it.
	 */
	@Override
	protected void onDetachedFromWindow() {
		// Both listeners are released here; after detaching, the field neither hears actions nor
		// updates suggestions.
		localBroadcastManager.unregisterReceiver(receiver);
		textWatcher.onDestroy();
		super.onDetachedFromWindow();
	}
}
