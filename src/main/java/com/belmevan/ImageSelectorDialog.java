/*
 * Builds a dialog whose grid shows the twenty background thumbnails and passes each tap to the
 * listener the caller supplies. The adapter serves the THUMBNAILS array by position, and each cell
 * view carries an id worked out from its position, so the listener can tell which background was
 * picked from the clicked view alone.
 */
package com.belmevan;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Shows the background thumbnails in a grid. The view of thumbnail k has the id 10000 + k, the
 * background id that BibleEngine.ChangeBackground maps to serene k.
 */
public class ImageSelectorDialog extends Dialog {
	/**
	 * Order matters: position p shows serene p+1, and the position also fixes the cell id, so
	 * reordering entries changes which background a tap selects.
	 */
	private final static int[] THUMBNAILS = {
		R.drawable.thumbnailsserene1, R.drawable.thumbnailsserene2, R.drawable.thumbnailsserene3,
		R.drawable.thumbnailsserene4, R.drawable.thumbnailsserene5, R.drawable.thumbnailsserene6,
		R.drawable.thumbnailsserene7, R.drawable.thumbnailsserene8, R.drawable.thumbnailsserene9,
		R.drawable.thumbnailsserene10, R.drawable.thumbnailsserene11, R.drawable.thumbnailsserene12,
		R.drawable.thumbnailsserene13, R.drawable.thumbnailsserene14, R.drawable.thumbnailsserene15,
		R.drawable.thumbnailsserene16, R.drawable.thumbnailsserene17, R.drawable.thumbnailsserene18,
		R.drawable.thumbnailsserene19, R.drawable.thumbnailsserene20};

	public ImageSelectorDialog(Context context, AdapterView.OnItemClickListener listener) {
		super(context);
		setContentView(R.layout.gridimgselect);
		GridView grid = findViewById(R.id.gridview);
		grid.setOnItemClickListener(listener);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return THUMBNAILS.length;
			}

			public Object getItem(int position) {
				return THUMBNAILS[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView img = new ImageView(getContext());
				img.setImageResource(THUMBNAILS[position]);
				// Position 0 gets 10001 and position 19 gets 10020, which keeps the 10000 + k rule
				// for the one-based thumbnail k; a tap on position 6 therefore yields 10007.
				img.setId(10001 + position);
				return img;
			}
		});
	}
}
