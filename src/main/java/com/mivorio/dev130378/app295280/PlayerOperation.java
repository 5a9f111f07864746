/*
 * Each operation lists the MediaPlayerState values in which it may be called, and isAllowedIn
 * answers that check for one state. NONE accepts all eleven states and, like the queries, is not
 * persistent.
 */
package com.mivorio.dev130378.app295280;

import java.util.Arrays;

/**
 * A call the wrapper passes to its MediaPlayer, with the wrapper states in which the player
 * accepts it. Queries are not persistent, so they never replace the pending operation.
 */
public enum PlayerOperation {
	NONE(false, MediaPlayerState.values()),
	SET_DATA_SOURCE(true, MediaPlayerState.IDLE),
	SET_VOLUME(true, MediaPlayerState.IDLE, MediaPlayerState.INITIALIZED, MediaPlayerState.STOPPED, MediaPlayerState.PREPARED, MediaPlayerState.STARTED, MediaPlayerState.PAUSED, MediaPlayerState.PLAYBACK_COMPLETED),
	/**
	 * Seeking needs prepared media, so IDLE, INITIALIZED and STOPPED are left out.
	 */
	SEEK_TO(true, MediaPlayerState.PREPARED, MediaPlayerState.STARTED, MediaPlayerState.PAUSED, MediaPlayerState.PLAYBACK_COMPLETED),
	SET_LOOPING(true, MediaPlayerState.IDLE, MediaPlayerState.INITIALIZED, MediaPlayerState.STOPPED, MediaPlayerState.PREPARED, MediaPlayerState.STARTED, MediaPlayerState.PAUSED, MediaPlayerState.PLAYBACK_COMPLETED),
	/**
	 * The two queries leave out ERROR, PREPARING, RELEASING and RELEASED.
	 */
	IS_PLAYING(false, MediaPlayerState.IDLE, MediaPlayerState.INITIALIZED, MediaPlayerState.PREPARED, MediaPlayerState.STARTED, MediaPlayerState.PAUSED, MediaPlayerState.STOPPED, MediaPlayerState.PLAYBACK_COMPLETED),
	PAUSE(true, MediaPlayerState.STARTED, MediaPlayerState.PAUSED, MediaPlayerState.PLAYBACK_COMPLETED),
	/**
	 * RESET and RELEASE are the only operations besides NONE that accept ERROR and PREPARING.
	 * Neither is allowed once the player is RELEASING or RELEASED.
	 */
	RESET(true, MediaPlayerState.IDLE, MediaPlayerState.ERROR, MediaPlayerState.INITIALIZED, MediaPlayerState.PREPARING, MediaPlayerState.PREPARED, MediaPlayerState.STARTED, MediaPlayerState.STOPPED, MediaPlayerState.PLAYBACK_COMPLETED, MediaPlayerState.PAUSED),
	RELEASE(true, MediaPlayerState.IDLE, MediaPlayerState.ERROR, MediaPlayerState.INITIALIZED, MediaPlayerState.PREPARING, MediaPlayerState.PREPARED, MediaPlayerState.STARTED, MediaPlayerState.STOPPED, MediaPlayerState.PLAYBACK_COMPLETED, MediaPlayerState.PAUSED),
	GET_CURRENT_POSITION(false, MediaPlayerState.IDLE, MediaPlayerState.INITIALIZED, MediaPlayerState.PREPARED, MediaPlayerState.STARTED, MediaPlayerState.PAUSED, MediaPlayerState.STOPPED, MediaPlayerState.PLAYBACK_COMPLETED);

	private final boolean persistent;
	private final MediaPlayerState[] allowedStates;

	PlayerOperation(boolean persistent, MediaPlayerState... allowedStates) {
		this.persistent = persistent;
		this.allowedStates = allowedStates;
	}

	public final boolean isPersistent() {
		return this.persistent;
	}

	public final boolean isAllowedIn(MediaPlayerState state) {
		// A linear scan of at most eleven states. A null state matches nothing and returns false.
		return Arrays.asList(this.allowedStates).contains(state);
	}
}
