package com.mivorio.dev130378.app295280;

import android.content.Context;

/**
 * The share item's action provider (radio_list_options_menu.xml): ActionBarSherlock's share
 * provider, given its history file with setShareHistoryFileName and the track's share intent with
 * setShareIntent.
 */
public class ShareActionProvider extends com.actionbarsherlock.widget.ShareActionProvider {
	public ShareActionProvider(Context context) {
		super(context);
	}
}
