/*
 * Lists the labels of activity_000_labels with an icon per row and opens the class and type at the
 * tapped position. onCreate builds the adapter, hands it to a new IconCache and only then starts
 * the cache's loaderThread; onDestroy recycles the icons before the activity goes. The adapter
 * keeps the icons by position, and storing one redraws the list.
 */
package com.mivorio.dev130378.app295280;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The home screen: one row per entry of the activity_000 arrays, with its icon; a tap opens the
 * entry through ActivityLauncher.
 */
public class Activity000 extends SherlockListActivity {
	private IconCache iconCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IconAdapter adapter = new IconAdapter(this, getResources().getStringArray(R.array.activity_000_labels));
		setListAdapter(adapter);
		iconCache = new IconCache(adapter, this);
		iconCache.loaderThread.start();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The classes and types arrays are read at the row's position, so they must list their
		// entries in the same order as the labels, and neither may be shorter.
		ActivityLauncher.launchNamedActivity(this, getResources().getStringArray(R.array.activity_000_classes)[position],
				getResources().getStringArray(R.array.activity_000_types)[position]);
	}

	@Override
	protected void onDestroy() {
		iconCache.recycleIcons();
		super.onDestroy();
	}

	/**
	 * The rows: a label and the icon that the IconCache has delivered for its position.
	 */
	static final class IconAdapter extends ArrayAdapter<String> implements IconProvider {
		private final SparseArray<Drawable> icons = new SparseArray<Drawable>();

		IconAdapter(Context context, String[] labels) {
			super(context, R.layout.activity_000_row, android.R.id.text1, labels);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = super.getView(position, convertView, parent);
			ImageView icon = (ImageView) row.findViewById(android.R.id.icon);
			// Rows are recycled, so the tag records which position this view now shows and the old
			// image is cleared; a row with no stored icon then shows none.
			icon.setTag(Integer.valueOf(position));
			icon.setImageDrawable(null);
			if (hasDrawable(position)) {
				new WeakDrawableCallback(icon, position).onDrawableLoaded(getDrawable(position));
			}
			return row;
		}

		@Override
		public Drawable getDrawable(int i) {
			return icons.get(i);
		}

		@Override
		public void putDrawable(int i, Drawable drawable) {
			icons.put(i, drawable);
			notifyDataSetChanged();
		}

		@Override
		public boolean hasDrawable(int i) {
			return icons.get(i) != null;
		}
	}
}
