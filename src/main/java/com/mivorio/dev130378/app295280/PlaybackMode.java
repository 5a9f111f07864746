/*
 * Two modes, STREAM and DOWNLOAD_AND_PLAY, with no fields or behavior.
 */
package com.mivorio.dev130378.app295280;

enum PlaybackMode {
	STREAM,
	DOWNLOAD_AND_PLAY;
}
