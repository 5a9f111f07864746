package com.mivorio.dev130378.app295280;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A station's tracks with the current track, the order next and previous follow, the repeat mode
 * and the player's state. The id names the asset folder before its slash, e.g.
 * "Radio40971/radio_playlist_295280_130378_40971". Built by PlaylistBuilder or read by
 * PlaylistStore; shared with the audio service.
 */
public class Playlist implements Parcelable {
	public static final Parcelable.Creator CREATOR = new PlaylistCreator();

	private static final Random random = new Random();

	final String id;
	final String owner;
	final List<AudioItem> items;
	/** title, description, link, image, category, author, createdDate, options, info, attributes. */
	final Bundle metadata;
	private int currentIndex = -1;
	private PlaylistMode mode;
	RepeatMode repeatMode;
	private PlayerState state = PlayerState.Stopped;
	/** Track indexes in shuffled order, made when first needed. */
	private int[] shuffle;

	Playlist(String id, String owner, List<AudioItem> items, PlaylistMode mode, RepeatMode repeatMode, Bundle metadata) {
		this.id = id;
		this.owner = owner;
		this.items = items;
		this.mode = mode;
		this.repeatMode = repeatMode;
		this.metadata = metadata;
	}

	Playlist(Parcel in, byte unused) {
		this(in.readString(), in.readString(), in.createTypedArrayList(AudioItem.CREATOR),
				PlaylistMode.valueOf(in.readString()), RepeatMode.valueOf(in.readString()),
				in.readBundle(Playlist.class.getClassLoader()));
		currentIndex = in.readInt();
		state = PlayerState.valueOf(in.readString());
	}

	/** Whether a track of the arrays is a remote list, so that the playlist must be expanded. */
	static boolean isExpandable(Context context, int typesResId, int filesResId) {
		Resources res = context.getResources();
		String[] types = res.getStringArray(typesResId);
		String[] files = res.getStringArray(filesResId);
		for (int i = 0; i < files.length; i++) {
			if (AudioType.parse(types[i]) == AudioType.PLAYLIST) {
				return true;
			}
		}
		return false;
	}

	int size() {
		return items.size();
	}

	boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	/** Null for an index out of range. */
	AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	String getUri(int index) {
		AudioItem item = getItem(index);
		return item != null ? item.getUrl() : null;
	}

	List<AudioItem> getTracks() {
		return items;
	}

	int getCurrentIndex() {
		return currentIndex;
	}

	void setCurrentIndex(int index) {
		currentIndex = index;
	}

	AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	boolean isCurrent(int index) {
		return index == currentIndex;
	}

	int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isSameItem(item)) {
				return i;
			}
		}
		return -1;
	}

	int indexOf(String url) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getUrl().equals(url)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Moves to the next track in the current order. A track that ends (AUTOMATIC) is played again
	 * under ONE_TRACK; past the last track the list starts over, except that an ending track under
	 * OFF leaves no current track (-1).
	 */
	void advance(AdvanceMode how) {
		int size = items.size();
		if (size == 0) {
			currentIndex = -1;
		} else if (how == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
			return;
		} else if (mode == PlaylistMode.RANDOM) {
			currentIndex = random.nextInt(size);
		} else {
			int position = positionOf(currentIndex) + 1;
			if (position >= size && how == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.OFF) {
				currentIndex = -1;
			} else {
				currentIndex = indexAt(position % size);
			}
		}
	}

	/** Moves to the previous track in the current order; before the first comes the last. */
	void previous() {
		int size = items.size();
		if (size == 0) {
			currentIndex = -1;
		} else if (mode == PlaylistMode.RANDOM) {
			currentIndex = random.nextInt(size);
		} else {
			int position = positionOf(currentIndex) - 1;
			currentIndex = indexAt(position < 0 ? size - 1 : position);
		}
	}

	private int positionOf(int index) {
		if (mode == PlaylistMode.SHUFFLE && isValidIndex(index)) {
			int[] order = shuffleOrder();
			for (int i = 0; i < order.length; i++) {
				if (order[i] == index) {
					return i;
				}
			}
		}
		return index;
	}

	private int indexAt(int position) {
		return mode == PlaylistMode.SHUFFLE ? shuffleOrder()[position] : position;
	}

	private int[] shuffleOrder() {
		if (shuffle == null || shuffle.length != items.size()) {
			List<Integer> order = new ArrayList<Integer>();
			for (int i = 0; i < items.size(); i++) {
				order.add(i);
			}
			Collections.shuffle(order, random);
			shuffle = new int[order.size()];
			for (int i = 0; i < shuffle.length; i++) {
				shuffle[i] = order.get(i);
			}
		}
		return shuffle;
	}

	PlaylistMode getPlaylistMode() {
		return mode;
	}

	void setPlaylistMode(PlaylistMode mode) {
		if (mode == PlaylistMode.SHUFFLE && this.mode != mode) {
			shuffle = null;
		}
		this.mode = mode;
	}

	void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	PlayerState getState() {
		return state;
	}

	void setState(PlayerState state) {
		this.state = state;
	}

	/** The same playlist, perhaps in another version: the ids are equal. */
	boolean matches(Playlist other) {
		return other != null && id != null && id.equals(other.id);
	}

	String getId() {
		return id;
	}

	/** The asset folder of the tracks: the id up to its slash. */
	String getFolder() {
		int slash = id != null ? id.indexOf('/') : -1;
		return slash > 0 ? id.substring(0, slash) : "";
	}

	String getTitle() {
		return metadata.getString("title");
	}

	String getDescription() {
		return metadata.getString("description");
	}

	String getLink() {
		return metadata.getString("link");
	}

	String getImage() {
		return metadata.getString("image");
	}

	String getCategory() {
		return metadata.getString("category");
	}

	String getAuthor() {
		return metadata.getString("author");
	}

	String getCreatedDate() {
		return metadata.getString("createdDate");
	}

	String getOptions() {
		return metadata.getString("options");
	}

	String getInfo() {
		return metadata.getString("info");
	}

	String getAttributes() {
		return metadata.getString("attributes");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(owner);
		out.writeTypedList(items);
		out.writeString(mode.name());
		out.writeString(repeatMode.name());
		out.writeBundle(metadata);
		out.writeInt(currentIndex);
		out.writeString(state.name());
	}
}
