/*
 * Shows each entry of the shared MyApplication.icons array as a 96-pixel image in an auto-fitting
 * grid. A tap finishes the screen with the tapped position in the "icon" extra of the launching
 * intent. The caller turns that position back into an icon through the same array.
 */
package com.ixlavan.notablenotes;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Shows the icons array as a grid; a tap returns its position as the "icon" extra.
 */
public class ChooseIcon extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Choose Icon");

		GridView grid = new GridView(this);
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setColumnWidth(96);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				// The count follows the typed array, so icons added to the array show up with no
				// change here.
				return MyApplication.icons.length();
			}

			public Object getItem(int position) {
				// 0 is the fallback returned when the entry at `position` is not a resource.
				return MyApplication.icons.getResourceId(position, 0);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled view can be cast safely: this adapter only ever creates ImageViews.
				ImageView image = convertView == null ? new ImageView(ChooseIcon.this)
						: (ImageView) convertView;
				image.setLayoutParams(new GridView.LayoutParams(96, 96));
				image.setPadding(12, 12, 12, 12);
				image.setImageResource(MyApplication.icons.getResourceId(position, 0));
				return image;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Returns the grid position, not the resource id.
				setResult(RESULT_OK, getIntent().putExtra("icon", position));
				finish();
			}
		});
		setContentView(grid);
	}
}
