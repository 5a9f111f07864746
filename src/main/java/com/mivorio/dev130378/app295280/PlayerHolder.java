/*
 * Holds one MediaPlayerWrapper that is fixed at construction.
 */
package com.mivorio.dev130378.app295280;

public final class PlayerHolder {
	final MediaPlayerWrapper player;

	public PlayerHolder(MediaPlayerWrapper player) {
		this.player = player;
	}
}
