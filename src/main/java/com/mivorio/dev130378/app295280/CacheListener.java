package com.mivorio.dev130378.app295280;

/**
 * Told when the state of a track in an audio cache changes.
 */
interface CacheListener {
	void onStatusChanged(String uri, CacheStatus status);
}
