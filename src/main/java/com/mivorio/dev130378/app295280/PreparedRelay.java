/*
 * On the prepared callback, marks the wrapper PREPARED and then forwards to the wrapper's
 * preparedListener if one is set.
 */
package com.mivorio.dev130378.app295280;

import android.media.MediaPlayer;

final class PreparedRelay implements MediaPlayer.OnPreparedListener {
	final MediaPlayerWrapper owner;

	PreparedRelay(MediaPlayerWrapper owner) {
		this.owner = owner;
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		this.owner.setState(MediaPlayerState.PREPARED);
		if(this.owner.preparedListener != null) {
			this.owner.preparedListener.onPrepared(mp);
		}

	}
}
