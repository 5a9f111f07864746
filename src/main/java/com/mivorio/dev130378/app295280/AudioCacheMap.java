/*
 * Keeps per-URI cache records in a HashMap and turns them into a parcel and back, field by field
 * in one fixed order. Every setter goes through entry, so writing any field for a new URI creates
 * its record, while the getters fall back to CacheItem.empty() and add nothing. Only a status that
 * differs from the stored one reaches the listener, which is not written to the parcel.
 */
package com.mivorio.dev130378.app295280;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache index kept in memory. Setting anything for an unknown URI adds an entry for it.
 * It travels to the saver and back from the loader as a parcel; the listener is not part of it.
 * The files live in a folder of the external storage.
 */
public final class AudioCacheMap implements AudioCacheStore, Parcelable {
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			AudioCacheMap map = new AudioCacheMap();
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				// Reads in the order writeToParcel writes: URI, path, size, state name, and the
				// cached flag as 0 or 1; a state name that CacheStatus lacks makes valueOf throw.
				CacheItem item = map.entry(in.readString());
				item.path = in.readString();
				item.size = in.readInt();
				item.state = CacheStatus.valueOf(in.readString());
				item.cached = in.readInt() != 0;
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheListener listener;

	public AudioCacheMap() {
	}

	private CacheItem entry(String uri) {
		CacheItem item = items.get(uri);
		if (item == null) {
			item = new CacheItem();
			items.put(uri, item);
		}
		return item;
	}

	@Override
	public boolean isKnown(String uri) {
		return items.containsKey(uri);
	}

	@Override
	public CacheItem getItem(String uri) {
		CacheItem item = items.get(uri);
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public CacheStatus getStatus(String uri) {
		return getItem(uri).getState();
	}

	@Override
	public void setSize(String uri, int size) {
		entry(uri).size = size;
	}

	@Override
	public void setStatus(String uri, CacheStatus status) {
		CacheItem item = entry(uri);
		// Setting the same status twice notifies the listener only once.
		if (item.state != status) {
			item.state = status;
			if (listener != null) {
				listener.onStatusChanged(uri, status);
			}
		}
	}

	@Override
	public void setSizeAndStatus(String uri, int size, CacheStatus status) {
		setSize(uri, size);
		setStatus(uri, status);
	}

	@Override
	public void setPath(String uri, String path) {
		entry(uri).path = path;
	}

	@Override
	public void setDownloaded(String uri, boolean downloaded) {
		entry(uri).cached = downloaded;
	}

	@Override
	public String getPath(String uri) {
		return getItem(uri).path;
	}

	@Override
	public String getTempPath(String uri) {
		return getPath(uri) + ".part";
	}

	@Override
	public String getNewPath(String uri) {
		// The name is the URI's hash in hex plus the current time, e.g. hash 255 at time 1000
		// gives ff_1000 in the cache folder, so calls made at different milliseconds give
		// different names.
		return new File(getDirectory(), Integer.toHexString(uri.hashCode()) + "_" + System.currentTimeMillis()).getPath();
	}

	@Override
	public String getDirectory() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev130378.app295280/cache").getPath();
	}

	@Override
	public boolean isCached(String uri) {
		return getItem(uri).isCached();
	}

	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The count comes first so createFromParcel knows how many entries follow.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> e : items.entrySet()) {
			CacheItem item = e.getValue();
			out.writeString(e.getKey());
			out.writeString(item.path);
			out.writeInt(item.size);
			out.writeString(item.state.name());
			out.writeInt(item.cached ? 1 : 0);
		}
	}
}
