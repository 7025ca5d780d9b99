/*
 * Keeps a tab row's close button and title view, stored in the row's tag.
 */
package iron.web.jalepano.browser;

import android.widget.ImageView;
import android.widget.TextView;

class TabViewHolder {
	
	ImageView closeButton;
	TextView titleView;
}
