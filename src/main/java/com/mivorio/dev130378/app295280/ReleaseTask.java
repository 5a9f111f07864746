/*
 * Releases one MediaPlayer when run, and drops the reference so a second run does nothing.
 */
package com.mivorio.dev130378.app295280;

import android.media.MediaPlayer;

final class ReleaseTask implements Runnable {
	private MediaPlayer player;

	ReleaseTask(MediaPlayer player) {
		this.player = player;
	}

	@Override
	public final void run() {
		if(this.player != null) {
			this.player.release();
			this.player = null;
		}

	}
}
