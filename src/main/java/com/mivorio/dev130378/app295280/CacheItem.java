package com.mivorio.dev130378.app295280;

/**
 * One track's entry in the audio cache: the path of its file, its size, its state and whether the
 * file has been downloaded.
 */
final class CacheItem {
	private static final CacheItem EMPTY = new CacheItem();

	String path = "";
	int size;
	CacheStatus state = CacheStatus.NONE;
	boolean cached;

	static CacheItem empty() {
		return EMPTY;
	}

	CacheStatus getState() {
		return state;
	}

	boolean isCached() {
		return cached;
	}
}
