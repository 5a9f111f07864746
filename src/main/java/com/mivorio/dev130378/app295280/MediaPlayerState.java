/*
 * The states a media player can be in, from IDLE to RELEASED.
 */
package com.mivorio.dev130378.app295280;

public enum MediaPlayerState {
	IDLE,
	ERROR,
	INITIALIZED,
	PREPARING,
	PREPARED,
	STARTED,
	STOPPED,
	PLAYBACK_COMPLETED,
	PAUSED,
	RELEASING,
	RELEASED;
}
