/*
 * Turns the player's completion callback into a wrapper state change, then passes it on to the
 * wrapper's completionListener if one is set.
 */
package com.mivorio.dev130378.app295280;

import android.media.MediaPlayer;

final class CompletionRelay implements MediaPlayer.OnCompletionListener {
	final MediaPlayerWrapper owner;

	CompletionRelay(MediaPlayerWrapper owner) {
		this.owner = owner;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		// The state is set before forwarding, so the listener already sees PLAYBACK_COMPLETED.
		this.owner.setState(MediaPlayerState.PLAYBACK_COMPLETED);
		if(this.owner.completionListener != null) {
			this.owner.completionListener.onCompletion(mp);
		}

	}
}
