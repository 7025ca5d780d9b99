/*
 * Builds the rows of the tab overview list, each showing one entry of the given list as its title
 * and a close button. A newly inflated row stores a holder for its two child views in its tag, so
 * a recycled row skips the lookups.
 */
package iron.web.jalepano.browser;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class TabListAdapter extends ArrayAdapter {

    private Context context;
	private int layoutResId;
	private ArrayList items;
	
	public TabListAdapter(Context context, int resource, int textViewResourceId, ArrayList objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
		layoutResId = resource;
		items = objects;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TabViewHolder holder;

		if (convertView == null) {
			
			// The context must be an Activity, because inflation uses that Activity's layout
			// inflater.
			convertView = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
			
			holder = new TabViewHolder();
			holder.closeButton = (ImageView) convertView.findViewById(R.id.overview_close_tab);
			holder.titleView = (TextView) convertView.findViewById(R.id.tab_list_custom_textview);
			
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, which was set when it was first inflated.
			holder = (TabViewHolder)convertView.getTag();
			
		}
		// The listener is replaced on every bind, so a recycled close button closes the tab at the
		// row's current position and not at an earlier one.
		holder.closeButton.setOnClickListener(new TabCloseClickListener(this, position));
		// Each item must be a CharSequence such as a String; any other type fails this cast.
		holder.titleView.setText((CharSequence) items.get(position));
		return convertView;
	}
	
	
}
