package com.mivorio.dev130378.app295280;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Started and bound service that plays the playlist a screen hands it through a
 * MediaPlayerWrapper. Commands come as start intents; state, position, now-playing text, track
 * changes and errors go out as broadcasts. The state queries may be called from any thread.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	public static final String ACTION_START = "com.mivorio.dev130378.app295280.audio.action.START";
	public static final String ACTION_PLAY = "com.mivorio.dev130378.app295280.audio.action.PLAY";
	public static final String ACTION_PAUSE = "com.mivorio.dev130378.app295280.audio.action.PAUSE";
	public static final String ACTION_STOP = "com.mivorio.dev130378.app295280.audio.action.STOP";
	public static final String ACTION_NEXT = "com.mivorio.dev130378.app295280.audio.action.NEXT";
	public static final String ACTION_PREVIOUS = "com.mivorio.dev130378.app295280.audio.action.PREVIOUS";
	public static final String ACTION_PLAY_IF_PAUSED = "com.mivorio.dev130378.app295280.audio.action.PLAY_IF_PAUSED";

	MediaPlayerWrapper player;
	private volatile Playlist playlist;
	private volatile AudioItem currentItem;
	private volatile PlayerState state = PlayerState.Stopped;
	private volatile String nowPlayingText = "";
	private int playerType;
	/**
	 * Set while the current track downloads to be played from the cache. The screens clear it
	 * before each command they send, so a file still on its way does not start on its own after the
	 * user has moved on.
	 */
	volatile boolean autoPlay;
	private AudioService$AudioCacheServiceReceiver cacheReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		playerType = intent.getIntExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", playerType);
		return new ServiceBinder(this);
	}

	@Override
	public void onCreate() {
		NetworkChecker.context = getApplicationContext();
		player = new MediaPlayerWrapper();
		// The relays forward to these fields, and recreatePlayer keeps them.
		player.preparedListener = this;
		player.completionListener = this;
		player.errorListener = this;
		IntentFilter filter = new IntentFilter("com.mivorio.dev130378.app295280.AudioCache.broadcast.DOWNLOADED");
		filter.addAction("com.mivorio.dev130378.app295280.AudioCache.broadcast.ALREADY_IN_CACHE");
		filter.addAction("com.mivorio.dev130378.app295280.AudioCache.broadcast.ERROR");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		cacheReceiver = new AudioService$AudioCacheServiceReceiver(this);
		registerReceiver(cacheReceiver, filter);
	}

	@Override
	public synchronized void onDestroy() {
		unregisterReceiver(cacheReceiver);
		player.release();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		playerType = intent.getIntExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", playerType);
		Playlist list = playlist;
		if (ACTION_PLAY.equals(action)) {
			if (list != null) {
				int index = intent.getIntExtra("com.mivorio.dev130378.app295280.extra.TRACK_INDEX", list.getCurrentIndex());
				if (!list.isValidIndex(index)) {
					index = 0;
				}
				// Play on the paused track resumes it; on any other track, or while playing, the
				// track starts from the beginning.
				if (state == PlayerState.Paused && AudioItem.isSameItem(list.getItem(index), currentItem)) {
					start();
				} else {
					list.setCurrentIndex(index);
					playCurrent();
				}
			}
		} else if (ACTION_PAUSE.equals(action)) {
			pause();
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_NEXT.equals(action)) {
			if (list != null) {
				list.advance(AdvanceMode.MANUAL);
				playCurrent();
			}
		} else if (ACTION_PREVIOUS.equals(action)) {
			if (list != null) {
				list.previous();
				playCurrent();
			}
		} else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
			AudioItem item = intent.getParcelableExtra("com.mivorio.dev130378.app295280.extra.AUDIO_ITEM");
			if (state == PlayerState.Paused && (item == null || item.isSameItem(currentItem))) {
				start();
			}
		}
		return START_NOT_STICKY;
	}

	/**
	 * Loads the playlist's current track into a fresh player and prepares it; onPrepared starts it.
	 * Without a current track the player stops. With the play mode DOWNLOAD_AND_PLAY a remote file
	 * is first fetched through AudioCacheService, and playCached goes on from there.
	 */
	private synchronized void playCurrent() {
		Playlist list = playlist;
		AudioItem item = list != null ? list.getCurrentItem() : null;
		if (item == null) {
			stop();
			return;
		}
		player.recreatePlayer();
		autoPlay = false;
		currentItem = item;
		nowPlayingText = item.getTitle();
		broadcast(new Intent("com.mivorio.dev130378.app295280.broadcast.TRACK_CHANGED"));
		broadcast(new Intent("com.mivorio.dev130378.app295280.broadcast.NOW_PLAYING_TEXT_CHANGED")
				.putExtra("com.mivorio.dev130378.app295280.extra.NOW_PLAYING_TEXT", nowPlayingText));
		setState(PlayerState.Preparing);
		try {
			if (item.isAsset()) {
				String path = item.getUrl();
				String folder = list.getFolder();
				if (folder != null && !"".equals(folder)) {
					path = folder + "/" + path;
				}
				AssetFileDescriptor afd = getAssets().openFd(path);
				player.player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				player.sourceType = DataSourceType.FILE_DESCRIPTOR;
				player.dataSource = path;
				player.setState(MediaPlayerState.INITIALIZED);
			} else if (item.isCacheable() && NetworkChecker.isAvailable() && PodcastPreferences.getPlayMode(this) == PlaybackMode.DOWNLOAD_AND_PLAY) {
				autoPlay = true;
				startService(new Intent("com.mivorio.dev130378.app295280.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class)
						.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", item.getUrl())
						.putExtra("com.mivorio.dev130378.app295280.extra.AUTOPLAY", true));
				return;
			} else {
				player.setDataSource(item.getUrl());
			}
			player.player.prepareAsync();
			player.setState(MediaPlayerState.PREPARING);
		} catch (IOException e) {
			fail();
		} catch (RuntimeException e) {
			fail();
		}
	}

	/**
	 * Plays the downloaded file of the track the player is waiting for; other files are ignored.
	 */
	synchronized void playCached(String uri, String path) {
		AudioItem item = currentItem;
		if (autoPlay && state == PlayerState.Preparing && item != null && item.getUrl().equals(uri)) {
			autoPlay = false;
			try {
				player.setDataSource(path);
				player.player.prepareAsync();
				player.setState(MediaPlayerState.PREPARING);
			} catch (IOException e) {
				fail();
			} catch (RuntimeException e) {
				fail();
			}
		}
	}

	synchronized void cacheFailed() {
		if (autoPlay && state == PlayerState.Preparing) {
			autoPlay = false;
			fail();
		}
	}

	private synchronized void start() {
		player.player.start();
		player.setState(MediaPlayerState.STARTED);
		// The wrapper estimates a stream's position from this clock until the player reports one.
		if (player.streaming) {
			player.positionStartMillis = System.currentTimeMillis();
		}
		setState(PlayerState.Playing);
	}

	private synchronized void pause() {
		if (state == PlayerState.Playing) {
			player.pause();
			setState(PlayerState.Paused);
			broadcastPosition(player.getCurrentPosition());
		} else if (state == PlayerState.Preparing) {
			stop();
		}
	}

	private synchronized void stop() {
		player.recreatePlayer();
		setState(PlayerState.Stopped);
		broadcastPosition(0);
	}

	/**
	 * Stopped goes out before ERROR: the screens blank their title on Stopped, so the error text
	 * would not stay otherwise.
	 */
	private synchronized void fail() {
		player.recreatePlayer();
		setState(PlayerState.Stopped);
		broadcast(new Intent("com.mivorio.dev130378.app295280.broadcast.ERROR")
				.putExtra("com.mivorio.dev130378.app295280.extra.ERROR_MESSAGE", getString(R.string.unable_to_play, nowPlayingText)));
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		start();
	}

	/**
	 * The playlist's order and repeat mode pick the next track; past the end with repeat off there
	 * is none, and the player stops.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		Playlist list = playlist;
		if (list != null) {
			list.advance(AdvanceMode.AUTOMATIC);
		}
		playCurrent();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail();
		return true;
	}

	/**
	 * The playlist's copy of the state is set before the broadcast, so the rows the screens redraw
	 * on it show the new state.
	 */
	private void setState(PlayerState state) {
		this.state = state;
		Playlist list = playlist;
		if (list != null) {
			list.setState(state);
		}
		broadcast(new Intent("com.mivorio.dev130378.app295280.broadcast.STATE_CHANGED")
				.putExtra("com.mivorio.dev130378.app295280.extra.STATE", state.name())
				.putExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", playerType));
	}

	private void broadcastPosition(int position) {
		broadcast(new Intent("com.mivorio.dev130378.app295280.broadcast.POSITION_CHANGED")
				.putExtra("com.mivorio.dev130378.app295280.extra.SEEK_POSITION", position));
	}

	private void broadcast(Intent i) {
		i.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(i);
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	/**
	 * The playlist last handed over, which may be another screen's, or null.
	 */
	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Brings the playlist just handed over up to date with the player, without touching playback.
	 */
	public void reset() {
		Playlist list = playlist;
		if (list != null) {
			list.setState(state);
		}
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public void setRepeatMode(RepeatMode mode) {
		Playlist list = playlist;
		if (list != null) {
			list.setRepeatMode(mode);
		}
	}

	public PlaylistMode getPlaylistMode() {
		Playlist list = playlist;
		return list != null ? list.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	public PlayerState getPlayerState() {
		return state;
	}

	/**
	 * True while a track is preparing or playing: the screens show the pause button then.
	 */
	public boolean isPlaying() {
		return state == PlayerState.Playing || state == PlayerState.Preparing;
	}

	public boolean isPaused() {
		return state == PlayerState.Paused;
	}

	public boolean isIdle() {
		return state == PlayerState.Stopped;
	}

	/**
	 * True while the current track comes from a network URL rather than a local file or an asset.
	 */
	public synchronized boolean isStreaming() {
		return player.isStreamingUrl();
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public boolean hasCurrentTrack() {
		return currentItem != null && state != PlayerState.Stopped;
	}

	public String getNowPlayingText() {
		return nowPlayingText;
	}

	/**
	 * Position in milliseconds, or -1 when stopped.
	 */
	public synchronized int getPosition() {
		return state == PlayerState.Stopped ? -1 : player.getCurrentPosition();
	}

	/**
	 * Stops the current track and lets go of its source, so that its cached file can be replaced.
	 */
	public void releasePlayer() {
		stop();
	}
}
