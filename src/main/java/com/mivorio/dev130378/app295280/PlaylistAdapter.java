package com.mivorio.dev130378.app295280;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The track list of a station screen: one row per track of its playlist (the screen's row layout,
 * text1 the title, text2 the description), position = track index; the current track's row is
 * highlighted.
 */
class PlaylistAdapter extends BaseAdapter {
	private static final int CURRENT_ROW_COLOR = 0xFF33B5E5;

	private final Context context;
	private final int rowLayoutResId;
	private Playlist playlist;

	PlaylistAdapter(Context context, Playlist playlist, int rowLayoutResId) {
		this.context = context;
		this.playlist = playlist;
		this.rowLayoutResId = rowLayoutResId;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(rowLayoutResId, parent, false);
		AudioItem item = playlist.getItem(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(item.getTitle());
		((TextView) row.findViewById(android.R.id.text2)).setText(item.getDescription());
		row.setBackgroundColor(playlist.isCurrent(position) ? CURRENT_ROW_COLOR : Color.TRANSPARENT);
		return row;
	}
}
