/*
 * Stores a Playlist as one JSON object holding id, owner, mode names, current index, string
 * metadata and the fields of each track, plus the save time, in a private app file, and load()
 * parses it back. load() and save() move a volatile state through moveTo, which never replaces
 * CANCELLED, so a cancel set by a manager is kept. A cancelled load neither parses nor replaces
 * the playlist.
 */
package com.mivorio.dev130378.app295280;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist as JSON to a file in the app's files folder, with the time of saving, and loads
 * it back. A missing file throws FileNotFoundException; a file that is no playlist leaves the
 * store FAILED. A playlist manager cancels it by setting state to CANCELLED.
 */
class PlaylistStore {
	volatile TaskState state = TaskState.PENDING;
	/** When the file was saved, in milliseconds since the epoch. */
	long timestamp;
	private Playlist playlist;

	PlaylistStore() {
	}

	PlaylistStore(Playlist playlist) {
		this.playlist = playlist;
	}

	void load(Context context, String filename) throws IOException {
		moveTo(TaskState.RUNNING);
		try {
			InputStream in = context.openFileInput(filename);
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				// Stops at end of stream or on cancel; a cancelled read leaves the text
				// incomplete, so it is not parsed below.
				for (int n; (n = in.read(buffer)) > 0 && !isCancelled();) {
					text.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			if (!isCancelled()) {
				JSONObject json = new JSONObject(text.toString("UTF-8"));
				playlist = fromJson(json);
				// Read after fromJson, so a file without a timestamp still sets playlist but ends
				// FAILED with the old timestamp.
				timestamp = json.getLong("timestamp");
				moveTo(TaskState.FINISHED);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			moveTo(TaskState.FAILED);
		} catch (IOException e) {
			moveTo(TaskState.FAILED);
			throw e;
		}
	}

	/** The playlist that load read. */
	Playlist getPlaylist(Context context) {
		return playlist;
	}

	void save(Context context, String filename) throws IOException {
		moveTo(TaskState.RUNNING);
		try {
			timestamp = System.currentTimeMillis();
			byte[] text = toJson(playlist).put("timestamp", timestamp).toString().getBytes("UTF-8");
			// MODE_PRIVATE replaces any earlier file of that name.
			OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				out.write(text);
			} finally {
				out.close();
			}
			moveTo(TaskState.FINISHED);
		} catch (JSONException e) {
			moveTo(TaskState.FAILED);
			// Wrapped so callers handle a single exception type.
			throw new IOException(e);
		} catch (IOException e) {
			moveTo(TaskState.FAILED);
			throw e;
		}
	}

	private static JSONObject toJson(Playlist playlist) throws JSONException {
		JSONObject metadata = new JSONObject();
		// Each value is read as a string, so a non-string value comes back null and is left out.
		for (String key : playlist.metadata.keySet()) {
			metadata.put(key, playlist.metadata.getString(key));
		}
		JSONArray tracks = new JSONArray();
		for (AudioItem item : playlist.items) {
			tracks.put(new JSONObject().put("url", item.getUrl()).put("title", item.getTitle())
					.put("description", item.getDescription()).put("type", item.getType().name())
					.put("artist", item.getArtist()).put("album", item.getAlbum()).put("year", item.getYear()));
		}
		// JSONObject.put removes a key whose value is null, so a null id, owner or track field is
		// absent from the file.
		return new JSONObject().put("id", playlist.id).put("owner", playlist.owner)
				.put("mode", playlist.getPlaylistMode().name()).put("repeatMode", playlist.repeatMode.name())
				.put("currentIndex", playlist.getCurrentIndex()).put("metadata", metadata).put("tracks", tracks);
	}

	private static Playlist fromJson(JSONObject json) throws JSONException {
		Bundle metadata = new Bundle();
		JSONObject meta = json.getJSONObject("metadata");
		JSONArray keys = meta.names();
		// names() returns null for an empty metadata object.
		for (int i = 0; keys != null && i < keys.length(); i++) {
			metadata.putString(keys.getString(i), meta.getString(keys.getString(i)));
		}
		List<AudioItem> items = new ArrayList<AudioItem>();
		JSONArray tracks = json.getJSONArray("tracks");
		for (int i = 0; i < tracks.length(); i++) {
			JSONObject track = tracks.getJSONObject(i);
			items.add(new AudioItem(track.getString("url"), string(track, "title"), string(track, "description"),
					AudioType.valueOf(track.getString("type")), string(track, "artist"), string(track, "album"),
					string(track, "year")));
		}
		Playlist playlist = new Playlist(string(json, "id"), string(json, "owner"), items,
				PlaylistMode.valueOf(json.getString("mode")), RepeatMode.valueOf(json.getString("repeatMode")), metadata);
		// Set after construction so that the saved current track is selected again.
		playlist.setCurrentIndex(json.getInt("currentIndex"));
		return playlist;
	}

	/** A value that JSONObject.put left out because it was null. */
	private static String string(JSONObject json, String key) {
		// isNull is also true for a missing key, so absent fields come back as null.
		return json.isNull(key) ? null : json.optString(key);
	}

	private synchronized void moveTo(TaskState next) {
		if (state != TaskState.CANCELLED) {
			state = next;
		}
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	boolean isFailed() {
		return state == TaskState.FAILED;
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
