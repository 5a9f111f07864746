/*
 * Sets the wrapper state to ERROR on a player error, then lets the wrapper's errorListener decide
 * whether the error counts as handled.
 */
package com.mivorio.dev130378.app295280;

import android.media.MediaPlayer;

final class ErrorRelay implements MediaPlayer.OnErrorListener {
	final MediaPlayerWrapper owner;

	ErrorRelay(MediaPlayerWrapper owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		this.owner.setState(MediaPlayerState.ERROR);
		// With no listener this returns false, which per the MediaPlayer contract means the error
		// is unhandled and the completion callback follows.
		return this.owner.errorListener != null?this.owner.errorListener.onError(mp, what, extra):false;
	}
}
