package iron.web.jalepano.browser.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SearchBarView extends RelativeLayout {

    /**
     * Constructor
     * @param context
     */
	public SearchBarView(Context context) {
		super(context);
		initialize();
	}
	
    /**
     * Constructor
     * @param context
     * @param attrs
     */
	public SearchBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyle
     */
	public SearchBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	
	/**
	 * Called by all three constructors, so setup placed here runs however the view is created.
	 */
	private void initialize(){
	}
	
}
