package com.mivorio.dev130378.app295280;

/**
 * Index of cached tracks by URI: each track's state, size, file path and downloaded flag.
 */
interface AudioCacheStore {
	boolean isKnown(String uri);

	CacheItem getItem(String uri);

	CacheStatus getStatus(String uri);

	void setSize(String uri, int size);

	void setStatus(String uri, CacheStatus status);

	void setSizeAndStatus(String uri, int size, CacheStatus status);

	void setPath(String uri, String path);

	void setDownloaded(String uri, boolean downloaded);

	String getPath(String uri);

	String getTempPath(String uri);

	String getNewPath(String uri);

	String getDirectory();

	boolean isCached(String uri);

	void setListener(CacheListener listener);
}
