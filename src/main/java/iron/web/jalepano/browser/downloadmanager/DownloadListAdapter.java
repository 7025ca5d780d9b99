/*
 * Binds each DownloadInfo to one row showing its URL, progress, speed and size. Rows are reused: a
 * new row is inflated once, its four child views are cached in a DownloadRowViews kept as the
 * row's tag, and recycled rows skip the lookups.
 */
package iron.web.jalepano.browser.downloadmanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import iron.web.jalepano.browser.R;

import java.util.ArrayList;

/**
 * Lists the downloads, one DownloadInfo a row.
 */
public class DownloadListAdapter extends ArrayAdapter {

	private int layoutResId;

	public DownloadListAdapter(Context context, int resource, ArrayList downloads) {
		super(context, resource, downloads);
		layoutResId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The tag is set only on rows inflated here, so any convertView passed back in carries a
		// DownloadRowViews.
		DownloadRowViews row;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
			row = new DownloadRowViews();
			row.nameView = (TextView) convertView.findViewById(R.id.download_name);
			row.statusView = (TextView) convertView.findViewById(R.id.download_status);
			row.sizeView = (TextView) convertView.findViewById(R.id.download_size);
			row.progressBar = (ProgressBar) convertView.findViewById(R.id.download_progress);
			convertView.setTag(row);
		} else {
			row = (DownloadRowViews) convertView.getTag();
		}
		DownloadInfo info = (DownloadInfo) getItem(position);
		row.nameView.setText(info.getUrl());
		// For progress 42 and speed 120 this reads "42%  120 kb/s", with two spaces before the
		// speed.
		row.statusView.setText(info.getProgress() + "%  " + info.getSpeed() + " kb/s");
		row.sizeView.setText(info.getTotalBytes() + " bytes");
		row.progressBar.setProgress(info.getProgress());
		return convertView;
	}
}
