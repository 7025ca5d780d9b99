/*
 * A button that launches speech recognition through the hosting browser activity, and is removed
 * from layout when no installed activity can handle a speech recognition intent. Each constructor
 * does the same three steps: it registers a local receiver for edit-text-mode broadcasts, checks
 * for a recognizer, and makes the button its own click listener. setActivity must be called before
 * the first click, because onClick starts the recognizer from that activity. The receiver is
 * unregistered when the view leaves the window.
 */
package iron.web.jalepano.browser.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import analytics.sdk.android.tracking.EventTracker;
import iron.web.jalepano.browser.JalepinoBrowser;

import java.util.List;

public class SpeechBtn extends ImageButton implements OnClickListener{
	
	private BroadcastReceiver speechReceiver = new SpeechBtnReceiver(this);
	private JalepinoBrowser activity;

    /**
     * Constructor
     * @param context
     */
	public SpeechBtn(Context context) {
		super(context);
		registerReceiver();
		
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> activities = pm
				.queryIntentActivities(new Intent(
						RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		
		// An empty list means nothing can handle the recognition intent, so the button is set GONE
		// rather than left to fail when clicked.
		if (activities.isEmpty()) {
			this.setVisibility(View.GONE);
		}
		
		setOnClickListener(this);
	}

    /**
     * Constructor
     * @param context
     * @param attrs
     */
	public SpeechBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		registerReceiver();
		
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> activities = pm
				.queryIntentActivities(new Intent(
						RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		
		if (activities.isEmpty()) {
			this.setVisibility(View.GONE);
		}
		setOnClickListener(this);
	}

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
	public SpeechBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		registerReceiver();
		
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> activities = pm
				.queryIntentActivities(new Intent(
						RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		
		if (activities.isEmpty()) {
			this.setVisibility(View.GONE);
		}
		
		setOnClickListener(this);
	}
	
    /**
     * Registers a BroadcastReceiver for edit text mode changes
     */
	private void registerReceiver() {
		// Uses the view's context, so this has to run after the superclass constructor has set
		// that context.
		IntentFilter filter = new IntentFilter();
		filter.addAction("iron.web.jalepano.intent_edit_text_mode");
		LocalBroadcastManager.getInstance(getContext())
				.registerReceiver(speechReceiver, filter);
	}
	
	@Override
	public void onClick(View v) {
		// The result returns to the activity's onActivityResult under request code 1001, so that
		// handler must check for the same code.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,"Voice Command");
		activity.startActivityForResult(intent, 1001);
		// Records the click as an analytics event with no extra properties.
		EventTracker.getInstance(getContext(),"YOUR_ANALYTICS_TOKEN").track("Speech Button Clicked",null);
	}
	
	public void setActivity(JalepinoBrowser activity){
		this.activity = activity;
	}

	/**
	 * The screen is gone: its receiver goes with it.
	 */
	@Override
	protected void onDetachedFromWindow() {
		// Undoes the registration made in the constructor before the superclass detach runs.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(speechReceiver);
		super.onDetachedFromWindow();
	}
}
