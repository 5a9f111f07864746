/*
 * Wraps one MediaPlayer and keeps its lifecycle in a volatile MediaPlayerState. Commands first
 * record themselves through setPendingOperation, then ask PlayerOperation.isAllowedIn whether the
 * current state permits them; setVolume, seekTo, setLooping and pause throw IllegalStateException
 * instead of calling the player when it does not. Prepared, completion and error callbacks reach
 * the wrapper through relay objects, which update the state before forwarding to the listener
 * fields. For http, https and rtsp sources it also estimates the playback position from the last
 * seek and the wall clock while the player still reports 0.
 */
package com.mivorio.dev130378.app295280;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Keeps its own MediaPlayerState beside the MediaPlayer so each call can be checked before reaching a
 * player that rejects calls made in the wrong state.
 */
public final class MediaPlayerWrapper {
	/**
	 * The relays are built in field initializers, before the constructor body runs, so the
	 * constructor and recreatePlayer can attach the same instances to every new player.
	 */
	private MediaPlayer.OnPreparedListener preparedRelay = new PreparedRelay(this);
	private MediaPlayer.OnCompletionListener completionRelay = new CompletionRelay(this);
	private MediaPlayer.OnErrorListener errorRelay = new ErrorRelay(this);
	private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
	/**
	 * These listener fields are package-private so the relay classes can forward callbacks to
	 * them.
	 */
	MediaPlayer.OnCompletionListener completionListener;
	MediaPlayer.OnErrorListener errorListener;
	MediaPlayer.OnInfoListener infoListener;
	MediaPlayer.OnPreparedListener preparedListener;
	MediaPlayer.OnSeekCompleteListener seekCompleteListener;
	private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
	private OperationListener operationListener;
	MediaPlayer player;
	PlayerHolder owner;
	/**
	 * Volatile so a state written on one thread, for example by a relay callback, is seen by
	 * callers on another.
	 */
	volatile MediaPlayerState state;
	volatile PlayerOperation pendingOperation;
	private StateListener stateListener;
	DataSourceType sourceType;
	String dataSource;
	/**
	 * True only while a stream source is set and the player has not yet reported a nonzero
	 * position; it turns on the estimate in seekTo, pause and getCurrentPosition.
	 */
	boolean streaming;
	/**
	 * Milliseconds of playback counted up to the last seek or pause.
	 */
	long positionOffsetMillis;
	/**
	 * Wall-clock milliseconds when the estimate clock started; 0 means the clock is stopped.
	 */
	long positionStartMillis;

	MediaPlayerWrapper() {
		this.sourceType = DataSourceType.NONE;
		this.dataSource = "";
		this.player = new MediaPlayer();
		this.state = MediaPlayerState.IDLE;
		this.pendingOperation = PlayerOperation.NONE;
		this.player.setOnPreparedListener(this.preparedRelay);
		this.player.setOnCompletionListener(this.completionRelay);
		this.player.setOnErrorListener(this.errorRelay);
	}

	private boolean isPreparing() {
		return this.state == MediaPlayerState.PREPARING;
	}

	public final void recreatePlayer() {
		// A preparing player is released on its own thread through ReleaseTask. A null player,
		// left by release, is skipped, so this method also revives a released wrapper.
		if(this.isPreparing()) {
			(new Thread(new ReleaseTask(this.player))).start();
		} else if(this.player != null) {
			this.player.release();
		}

		this.player = new MediaPlayer();
		this.setState(MediaPlayerState.IDLE);
		this.pendingOperation = PlayerOperation.NONE;
		if(this.operationListener != null) {
			OperationListener operationListener = this.operationListener;
			PlayerOperation operation = PlayerOperation.NONE;
		}

		// Clearing the source makes isStreamingUrl false until setDataSource is called again.
		this.sourceType = DataSourceType.NONE;
		this.dataSource = "";
		// A fresh player has no listeners, so the relays are attached again and the optional
		// listeners are copied over only if they are set.
		this.player.setOnPreparedListener(this.preparedRelay);
		this.player.setOnCompletionListener(this.completionRelay);
		this.player.setOnErrorListener(this.errorRelay);
		if(this.bufferingUpdateListener != null) {
			this.player.setOnBufferingUpdateListener(this.bufferingUpdateListener);
		}

		if(this.infoListener != null) {
			this.player.setOnInfoListener(this.infoListener);
		}

		if(this.seekCompleteListener != null) {
			this.player.setOnSeekCompleteListener(this.seekCompleteListener);
		}

		if(this.videoSizeChangedListener != null) {
			this.player.setOnVideoSizeChangedListener(this.videoSizeChangedListener);
		}

	}

	public final void setVolume(float leftVolume, float rightVolume) {
		this.setPendingOperation(PlayerOperation.SET_VOLUME);
		// An operation is recorded even when it is then refused.
		if(this.isOperationAllowed(PlayerOperation.SET_VOLUME)) {
			this.player.setVolume(leftVolume, rightVolume);
		} else {
			throw new IllegalStateException();
		}
	}

	public final void seekTo(int millis) {
		this.setPendingOperation(PlayerOperation.SEEK_TO);
		if(this.isOperationAllowed(PlayerOperation.SEEK_TO)) {
			this.player.seekTo(millis);
			// Example: seekTo(30000) while STARTED sets the offset to 30000 and starts the clock
			// now; 5000 ms later the estimate reads 35000. In any other state the clock stays at
			// 0.
			if(this.streaming) {
				this.positionOffsetMillis = (long)millis;
				this.positionStartMillis = this.state == MediaPlayerState.STARTED? System.currentTimeMillis():0L;
			}
		} else {
			throw new IllegalStateException();
		}
	}

	final void setPendingOperation(PlayerOperation operation) {
		// Only persistent operations overwrite pendingOperation; the others leave the last
		// persistent one in place.
		if(operation.isPersistent()) {
			this.pendingOperation = operation;
		}

		if(this.operationListener != null) {
			OperationListener operationListener = this.operationListener;
		}

	}

	final void setState(MediaPlayerState state) {
		// Setting the state the wrapper already has does nothing.
		if(state != this.state) {
			if(this.stateListener != null) {
				StateListener stateListener = this.stateListener;
			}

			this.state = state;
		}

	}

	public final void setDataSource(String path) throws IOException {
		this.setPendingOperation(PlayerOperation.SET_DATA_SOURCE);
		// A source can be set only from IDLE, so a used player needs reset or recreatePlayer
		// first.
		if(this.state != MediaPlayerState.IDLE) {
			throw new IllegalStateException();
		} else {
			try {
				this.player.setDataSource(path);
				this.sourceType = DataSourceType.PATH_OR_URL;
				this.dataSource = path;
				this.setState(MediaPlayerState.INITIALIZED);
				// This must come after the state becomes INITIALIZED, because isStreamingUrl
				// returns false unless isPlayable, and isPlayable accepts INITIALIZED.
				this.streaming = isStreamingUrl();
			} catch (IllegalArgumentException exception) {
				// On any of the three failures the state becomes ERROR and the same exception is
				// rethrown to the caller.
				this.setState(MediaPlayerState.ERROR);
				throw exception;
			} catch (IllegalStateException exception) {
				this.setState(MediaPlayerState.ERROR);
				throw exception;
			} catch (IOException exception) {
				this.setState(MediaPlayerState.ERROR);
				throw exception;
			}
		}
	}

	public final void setLooping(boolean looping) {
		this.setPendingOperation(PlayerOperation.SET_LOOPING);
		if(this.isOperationAllowed(PlayerOperation.SET_LOOPING)) {
			this.player.setLooping(looping);
		} else {
			throw new IllegalStateException();
		}
	}

	public final boolean isPlayable() {
		// True when the player is playing or paused, or the state is INITIALIZED, PREPARING,
		// PREPARED or PLAYBACK_COMPLETED. Calling isPlaying also records IS_PLAYING as the pending
		// operation.
		return !this.isPlaying() && !this.isPaused() && this.state != MediaPlayerState.INITIALIZED && this.state != MediaPlayerState.PREPARING && this.state != MediaPlayerState.PREPARED && this.state != MediaPlayerState.PLAYBACK_COMPLETED?false:true;
	}

	public final boolean isOperationAllowed(PlayerOperation operation) {
		return operation.isAllowedIn(this.state);
	}

	public final boolean isStreamingUrl() {
		String url = this.dataSource;
		// Matches http:, https: or rtsp: without regard to case; each length test keeps substring
		// in range, for example "http:" has length 5 > 4. Content or descriptor sources give
		// false.
		return !this.isPlayable()?false:this.sourceType == DataSourceType.PATH_OR_URL && url != null && (url.length() > 4 && "http:".equalsIgnoreCase(url.substring(0, 5)) || url.length() > 5 && "https:".equalsIgnoreCase(url.substring(0, 6)) || url.length() > 4 && "rtsp:".equalsIgnoreCase(url.substring(0, 5)));
	}

	public final boolean isPlaying() {
		boolean playing = false;
		this.setPendingOperation(PlayerOperation.IS_PLAYING);
		// Unlike the other commands, a refused query returns false rather than throwing.
		if(this.isOperationAllowed(PlayerOperation.IS_PLAYING)) {
			playing = this.player.isPlaying();
		}

		return playing;
	}

	public final boolean isPaused() {
		return this.state == MediaPlayerState.PAUSED;
	}

	public final void pause() {
		this.setPendingOperation(PlayerOperation.PAUSE);
		if(this.isOperationAllowed(PlayerOperation.PAUSE)) {
			this.player.pause();
			// Example: offset 30000 with the clock started 4000 ms ago leaves offset 34000 and a
			// stopped clock.
			if(this.streaming && this.positionStartMillis > 0L) {
				this.positionOffsetMillis += System.currentTimeMillis() - this.positionStartMillis;
				this.positionStartMillis = 0L;
			}

			this.setState(MediaPlayerState.PAUSED);
		} else {
			throw new IllegalStateException();
		}
	}

	public final void reset() {
		this.setPendingOperation(PlayerOperation.RESET);
		// reset is not state-checked. It clears the estimate but keeps streaming, sourceType and
		// dataSource.
		this.player.reset();
		if(this.streaming) {
			this.positionStartMillis = 0L;
			this.positionOffsetMillis = 0L;
		}

		this.setState(MediaPlayerState.IDLE);
	}

	public final synchronized void release() {
		// This is read before setState(RELEASING), because afterwards isPreparing would always be
		// false.
		boolean wasPreparing = this.isPreparing();
		this.setPendingOperation(PlayerOperation.RELEASE);
		this.setState(MediaPlayerState.RELEASING);
		if(wasPreparing) {
			(new Thread(new ReleaseTask(this.player))).start();
		} else {
			this.player.release();
		}

		this.setState(MediaPlayerState.RELEASED);
		// After this only recreatePlayer is usable, since every other player call would reach a
		// null player.
		this.player = null;
	}

	public final int getCurrentPosition() {
		int position = 0;
		this.setPendingOperation(PlayerOperation.GET_CURRENT_POSITION);
		if(this.isOperationAllowed(PlayerOperation.GET_CURRENT_POSITION)) {
			if(!this.streaming) {
				position = this.player.getCurrentPosition();
			} else {
				int playerPosition = this.player.getCurrentPosition();
				// The first nonzero player position ends estimation for this source, and it stays
				// off until setDataSource runs again.
				if(playerPosition != 0) {
					this.positionOffsetMillis = 0L;
					this.positionStartMillis = 0L;
					this.streaming = false;
					position = playerPosition;
				} else if(this.positionOffsetMillis > 0L || this.positionStartMillis > 0L) {
					// While the player reports 0, estimate the position from the last seek and the wall clock.
					long absolutePosition = this.positionOffsetMillis;
					if(this.positionStartMillis > 0L) {
						absolutePosition += System.currentTimeMillis() - this.positionStartMillis;
					}

					// With no offset and a stopped clock the position stays 0.
					position = (int)absolutePosition;
				}
			}
		}

		return position;
	}
}
