/*
 * Groups three TextView references and one ProgressBar as package-visible fields, with no
 * behaviour of its own.
 */
package iron.web.jalepano.browser.downloadmanager;

import android.widget.ProgressBar;
import android.widget.TextView;

class DownloadRowViews {
	TextView nameView;
	TextView statusView;
	TextView sizeView;
	ProgressBar progressBar;
}
