package com.mivorio.dev130378.app295280;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist: its URL (the asset's file name for a bundled asset; also the key of the
 * audio cache), title, description, type and the tags known for it. Travels in intents and saved
 * state.
 */
public class AudioItem implements Parcelable {
	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(), AudioType.valueOf(in.readString()),
					in.readString(), in.readString(), in.readString());
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};

	private static final AudioItem EMPTY = new AudioItem(null, null, null, AudioType.FILE, null, null, null);

	private final String url;
	private final String title;
	private final String description;
	private final AudioType type;
	private final String artist;
	private final String album;
	private final String year;

	AudioItem(String url, String title, String description, AudioType type, String artist, String album, String year) {
		this.url = url;
		this.title = title;
		this.description = description;
		this.type = type;
		this.artist = artist;
		this.album = album;
		this.year = year;
	}

	/** An item that is the same as no other item. */
	static AudioItem empty() {
		return EMPTY;
	}

	static boolean isSameItem(AudioItem a, AudioItem b) {
		return a != null && a.isSameItem(b);
	}

	boolean isSameItem(AudioItem other) {
		return other != null && url != null && url.equals(other.url) && type == other.type
				&& TextUtils.equals(title, other.title);
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public AudioType getType() {
		return type;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	public boolean isAsset() {
		return type == AudioType.ASSET;
	}

	/** A remote file, which the audio cache may download. */
	public boolean isCacheable() {
		return type == AudioType.FILE;
	}

	/** Whether the URL means something to others, e.g. in a shared text; an asset's name does not. */
	public boolean isUriVisible() {
		return type != AudioType.ASSET;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(url);
		out.writeString(title);
		out.writeString(description);
		out.writeString(type.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
	}
}
