package com.mivorio.dev130378.app295280;

import java.util.Arrays;

/**
 * A call the wrapper passes to its MediaPlayer, with the wrapper states in which the player
 * accepts it. Queries are not persistent, so they never replace the pending operation.
 */
public enum PlayerOperation {
	NONE(false, PlayerState2.values()),
	SET_DATA_SOURCE(true, PlayerState2.IDLE),
	SET_VOLUME(true, PlayerState2.IDLE, PlayerState2.INITIALIZED, PlayerState2.STOPPED, PlayerState2.PREPARED, PlayerState2.STARTED, PlayerState2.PAUSED, PlayerState2.PLAYBACK_COMPLETED),
	SEEK_TO(true, PlayerState2.PREPARED, PlayerState2.STARTED, PlayerState2.PAUSED, PlayerState2.PLAYBACK_COMPLETED),
	SET_LOOPING(true, PlayerState2.IDLE, PlayerState2.INITIALIZED, PlayerState2.STOPPED, PlayerState2.PREPARED, PlayerState2.STARTED, PlayerState2.PAUSED, PlayerState2.PLAYBACK_COMPLETED),
	IS_PLAYING(false, PlayerState2.IDLE, PlayerState2.INITIALIZED, PlayerState2.PREPARED, PlayerState2.STARTED, PlayerState2.PAUSED, PlayerState2.STOPPED, PlayerState2.PLAYBACK_COMPLETED),
	PAUSE(true, PlayerState2.STARTED, PlayerState2.PAUSED, PlayerState2.PLAYBACK_COMPLETED),
	RESET(true, PlayerState2.IDLE, PlayerState2.ERROR, PlayerState2.INITIALIZED, PlayerState2.PREPARING, PlayerState2.PREPARED, PlayerState2.STARTED, PlayerState2.STOPPED, PlayerState2.PLAYBACK_COMPLETED, PlayerState2.PAUSED),
	RELEASE(true, PlayerState2.IDLE, PlayerState2.ERROR, PlayerState2.INITIALIZED, PlayerState2.PREPARING, PlayerState2.PREPARED, PlayerState2.STARTED, PlayerState2.STOPPED, PlayerState2.PLAYBACK_COMPLETED, PlayerState2.PAUSED),
	GET_CURRENT_POSITION(false, PlayerState2.IDLE, PlayerState2.INITIALIZED, PlayerState2.PREPARED, PlayerState2.STARTED, PlayerState2.PAUSED, PlayerState2.STOPPED, PlayerState2.PLAYBACK_COMPLETED);

	private final boolean persistent;
	private final PlayerState2[] allowedStates;

	PlayerOperation(boolean persistent, PlayerState2... allowedStates) {
		this.persistent = persistent;
		this.allowedStates = allowedStates;
	}

	public final boolean isPersistent() {
		return this.persistent;
	}

	public final boolean isAllowedIn(PlayerState2 state) {
		return Arrays.asList(this.allowedStates).contains(state);
	}
}
