package com.mivorio.dev130378.app295280;

import java.util.Locale;

/**
 * The kind of a track, parsed from the type strings of a screen's track_types array: a live
 * stream, a file bundled in the assets, a remote file, or a remote list of tracks.
 */
public enum AudioType {
	STREAM,
	ASSET,
	FILE,
	PLAYLIST;

	static AudioType parse(String type) {
		return valueOf(type.trim().toUpperCase(Locale.US));
	}

	public boolean isLiveStream() {
		return this == STREAM;
	}
}
