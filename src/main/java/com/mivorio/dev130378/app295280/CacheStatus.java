package com.mivorio.dev130378.app295280;

/**
 * State of one track in the audio cache: the download states, and the play states the list
 * refresh tasks record for a row.
 */
enum CacheStatus {
	NONE,
	READY,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	CANCELLED,
	ERROR,
	PLAYING,
	STREAMING,
	PAUSED,
	STOPPED;
}
