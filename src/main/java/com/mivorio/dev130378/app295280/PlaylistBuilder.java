/*
 * Collects a playlist's id, owner, modes, string metadata and tracks through chained setters, and
 * build() turns them into a Playlist. Under AUTOMATIC expand mode, build() replaces each PLAYLIST
 * track with the entries of the extended M3U list at its URL, and other tracks pass through in
 * order. The volatile state is written only by the synchronized moveTo and cancel, so a cancel()
 * from another thread wins: once CANCELLED the builder stays so, and build() then returns null.
 */
package com.mivorio.dev130378.app295280;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from a screen's four arrays, or in a playlist manager from the metadata and
 * tracks of a seed playlist plus the arrays. build() replaces each remote list (type playlist) by
 * the tracks it names, fetched over HTTP (extended M3U: "#EXTINF:-1," marks a live stream,
 * "Artist - Title" the tags); it returns null when that fails or is cancelled. cancel() may be
 * called from another thread.
 */
class PlaylistBuilder {
	/**
	 * In milliseconds, applied to connecting and to reading each list.
	 */
	private static final int TIMEOUT_MILLIS = 15000;

	private String id;
	private String owner;
	private PlaylistMode mode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private ExpandMode expandMode = ExpandMode.AUTOMATIC;
	private final Bundle metadata = new Bundle();
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	/**
	 * Volatile so the fetch loop sees a cancel() from another thread without locking.
	 */
	private volatile TaskState state = TaskState.PENDING;

	PlaylistBuilder(Context context) {
	}

	PlaylistBuilder(String id, String title) {
		this.id = id;
		metadata.putString("title", title);
	}

	PlaylistBuilder setId(String id) {
		this.id = id;
		return this;
	}

	PlaylistBuilder setOwner(String owner) {
		this.owner = owner;
		return this;
	}

	PlaylistBuilder setPlaylistMode(PlaylistMode mode) {
		this.mode = mode;
		return this;
	}

	PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	PlaylistBuilder setExpandMode(ExpandMode expandMode) {
		this.expandMode = expandMode;
		return this;
	}

	PlaylistBuilder withTitle(String title) {
		metadata.putString("title", title);
		return this;
	}

	PlaylistBuilder withDescription(String description) {
		metadata.putString("description", description);
		return this;
	}

	PlaylistBuilder setLink(String link) {
		metadata.putString("link", link);
		return this;
	}

	PlaylistBuilder withImage(String image) {
		metadata.putString("image", image);
		return this;
	}

	PlaylistBuilder setCategory(String category) {
		metadata.putString("category", category);
		return this;
	}

	PlaylistBuilder withAuthor(String author) {
		metadata.putString("author", author);
		return this;
	}

	PlaylistBuilder withCreatedDate(String createdDate) {
		metadata.putString("createdDate", createdDate);
		return this;
	}

	PlaylistBuilder setOptions(String options) {
		metadata.putString("options", options);
		return this;
	}

	PlaylistBuilder setInfo(String info) {
		metadata.putString("info", info);
		return this;
	}

	PlaylistBuilder setAttributes(String attributes) {
		metadata.putString("attributes", attributes);
		return this;
	}

	PlaylistBuilder withTracks(List<AudioItem> items) {
		tracks.addAll(items);
		return this;
	}

	PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		// All four arrays are read at the same index, so titles, descriptions and types must be at
		// least as long as files, or this throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < files.length; i++) {
			tracks.add(new AudioItem(files[i], titles[i], descriptions[i], AudioType.parse(types[i]), null, null, null));
		}
		return this;
	}

	PlaylistBuilder withResources(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
		Resources res = context.getResources();
		return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
				res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
	}

	Playlist build() {
		// A builder cancelled before build() stays CANCELLED here and returns null at its first
		// track, or at the final moveTo when it has no tracks.
		moveTo(TaskState.RUNNING);
		List<AudioItem> items = new ArrayList<AudioItem>();
		try {
			for (AudioItem track : tracks) {
				if (isCancelled()) {
					return null;
				} else if (track.getType() == AudioType.PLAYLIST && expandMode == ExpandMode.AUTOMATIC) {
					// The fetched entries take the list's place; an empty list just disappears
					// from the result.
					items.addAll(fetchList(track));
				} else {
					items.add(track);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			moveTo(TaskState.FAILED);
			return null;
		}
		// If cancel() came during the last fetch, that fetch's loop ended early with a partial
		// list, and this moveTo returns false so the partial result is dropped.
		return moveTo(TaskState.FINISHED) ? new Playlist(id, owner, items, mode, repeatMode, metadata) : null;
	}

	private List<AudioItem> fetchList(AudioItem list) throws IOException {
		List<AudioItem> items = new ArrayList<AudioItem>();
		URL base = new URL(list.getUrl());
		HttpURLConnection connection = (HttpURLConnection) base.openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLIS);
		connection.setReadTimeout(TIMEOUT_MILLIS);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(list.getUrl() + ": HTTP " + connection.getResponseCode());
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String info = null;
			String line;
			// Blank lines and comment lines other than #EXTINF are skipped, and info holds the
			// last #EXTINF text until the next URL line uses it.
			while ((line = in.readLine()) != null && !isCancelled()) {
				line = line.trim();
				if (line.startsWith("#EXTINF:")) {
					// Drops the 8-character prefix, so "#EXTINF:-1,Artist - Song" leaves
					// "-1,Artist - Song".
					info = line.substring(8);
				} else if (line.length() > 0 && !line.startsWith("#")) {
					// A negative duration such as -1 marks a stream, and an entry with no #EXTINF
					// before it counts as a file.
					AudioType type = info != null && info.startsWith("-") ? AudioType.STREAM : AudioType.FILE;
					// Takes the text after the first comma, so "-1,Artist - Song" gives "Artist -
					// Song"; without #EXTINF the list's own title is used.
					String title = info != null ? info.substring(info.indexOf(',') + 1).trim() : list.getTitle();
					String artist = null;
					int dash = title.indexOf(" - ");
					// With dash > 0, "Artist - Song" splits into artist "Artist" and title "Song";
					// a title that starts with " - " is left whole.
					if (dash > 0) {
						artist = title.substring(0, dash);
						title = title.substring(dash + 3);
					}
					// Relative entries are resolved against the list's URL and absolute ones are
					// kept; each track takes the list's description.
					items.add(new AudioItem(new URL(base, line).toString(), title, list.getDescription(), type, artist, null, null));
					info = null;
				}
			}
		} finally {
			connection.disconnect();
		}
		return items;
	}

	/** Moves to the given state unless cancelled; false when cancelled. */
	private synchronized boolean moveTo(TaskState next) {
		if (state == TaskState.CANCELLED) {
			return false;
		}
		state = next;
		return true;
	}

	synchronized void cancel() {
		state = TaskState.CANCELLED;
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
