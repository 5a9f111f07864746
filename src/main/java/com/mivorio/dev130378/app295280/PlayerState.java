package com.mivorio.dev130378.app295280;

/**
 * What the player service is doing, as the screens show it and as the STATE_CHANGED broadcast
 * carries it by name.
 */
public enum PlayerState {
	Stopped,
	Preparing,
	Playing,
	Paused;
}
