/*
 * A translucent overlay that draws a ring around a target view and shows a title and text. The
 * caller sets the target, its window offset, the content and a ShowcaseListener, then calls show.
 * show makes it visible, posts a refresh that places the text once laid out, and notifies the
 * listener. Any touch-down calls hide, which notifies the listener again. onDraw draws the ring
 * from the same target and offset.
 */
package iron.web.jalepano.browser.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import iron.web.jalepano.browser.R;

/**
 * A full-screen overlay that rings a target view and explains it; a touch hides it. Its
 * ShowcaseListener hears when it is shown and hidden.
 */
public class ShowcaseView extends RelativeLayout {

	private View target;
	private int offsetX;
	private int offsetY;
	/**
	 * Paint sizes such as the 6 stroke width and the 24 padding below are raw pixels; the title's
	 * 22 is in sp.
	 */
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LinearLayout content;
	private TextView titleView;
	private TextView textView;
	private ShowcaseListener listener;

	public ShowcaseView(Context context) {
		super(context);
		initialize(null);
	}

	public ShowcaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(attrs);
	}

	private void initialize(AttributeSet attrs) {
		// The one-argument constructor passes null attrs, which leaves the default colour.
		TypedArray styled = getContext().obtainStyledAttributes(attrs, R.styleable.ShowcaseView);
		setBackgroundColor(styled.getColor(R.styleable.ShowcaseView_backgroundColor, 0xCC000000));
		styled.recycle();

		ringPaint.setColor(Color.WHITE);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(6);
		// A ViewGroup skips onDraw unless this is cleared, and the ring would never appear.
		setWillNotDraw(false);

		content = new LinearLayout(getContext());
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(24, 24, 24, 24);
		titleView = new TextView(getContext());
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(22);
		textView = new TextView(getContext());
		textView.setTextColor(Color.WHITE);
		content.addView(titleView);
		content.addView(textView);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setShowcaseListener(ShowcaseListener listener) {
		this.listener = listener;
	}

	/**
	 * The view to ring.
	 */
	public void setShowcaseView(View view) {
		target = view;
	}

	/**
	 * Where the ring goes, in window coordinates.
	 */
	public void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	public void setContent(String title, String text) {
		titleView.setText(title);
		textView.setText(text);
	}

	public void show() {
		setVisibility(View.VISIBLE);
		// Posting lets the content be measured first, since refreshLayout needs its height.
		post(new ShowcaseRefreshRunnable(this));
		if (listener != null) {
			listener.onShowcaseShown(this);
		}
	}

	public void hide() {
		setVisibility(View.GONE);
		if (listener != null) {
			listener.onShowcaseHidden(this);
		}
	}

	/**
	 * Puts the explanation just above the target, as it lies in the current layout.
	 */
	public void refreshLayout() {
		if (target == null) {
			return;
		}
		int[] own = new int[2];
		getLocationInWindow(own);
		// With offsetY 1800, this view at window y 0, a target 120 high and content 300 high, y is
		// 1380. The content's bottom then sits one target height above offsetY, and a negative
		// result is clamped to the top.
		int y = offsetY - own[1] - target.getHeight() - content.getHeight();
		content.setY(Math.max(0, y));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (target != null) {
			int[] own = new int[2];
			getLocationInWindow(own);
			// The ring's diameter is the target's longer side. It is centred at offsetX across and
			// half a target height below offsetY, both turned into this view's coordinates.
			float radius = Math.max(target.getWidth(), target.getHeight()) / 2f;
			canvas.drawCircle(offsetX - own[0], offsetY - own[1] + target.getHeight() / 2f, radius, ringPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hide();
		}
		// Every touch is consumed, so nothing under the overlay reacts while it is shown.
		return true;
	}
}
