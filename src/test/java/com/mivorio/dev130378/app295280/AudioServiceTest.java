/*
 * Robolectric tests of AudioService playback. Each test first binds with PLAYER_TYPE 3 and sets a
 * sequential, non-repeating playlist: the live stream at index 0, an asset at 1 and a remote file
 * at 2. send delivers player actions through onStartCommand, and idle advances the main looper's
 * simulated clock. broadcasts returns the intents sent since its previous call as short strings,
 * using the seen cursor.
 */
package com.mivorio.dev130378.app295280;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import station.StationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	private static final String STREAM = "http://127.0.0.1:8741/stream/radio40971";
	private static final String FILE = "http://127.0.0.1:8741/files/radio52825.wav";
	private static final int DURATION = 3000;

	private AudioService service;
	private Playlist playlist;
	private int seen;

	@Before
	public void bindWithPlaylist() {
		// Every source reports a 3000 ms duration and no preparation delay, so preparing finishes
		// as soon as the looper runs.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		Intent bind = new Intent(AudioService.ACTION_START).putExtra("com.mivorio.dev130378.app295280.extra.PLAYER_TYPE", 3);
		AudioService created = Robolectric.buildService(AudioService.class, bind).create().get();
		// The test works with the object the binder returns rather than the created instance.
		service = (AudioService) ((ServiceBinder) created.onBind(bind)).getService();
		List<AudioItem> items = new ArrayList<>(Arrays.asList(
				new AudioItem(STREAM, "Live", null, AudioType.STREAM, null, null, null),
				new AudioItem("chime.wav", "Chime", null, AudioType.ASSET, null, null, null),
				new AudioItem(FILE, "File", null, AudioType.FILE, null, null, null)));
		playlist = new Playlist("Radio40971/test", "owner", items, PlaylistMode.SEQUENTIAL, RepeatMode.OFF, new Bundle());
		service.setPlaylist(playlist);
	}

	/** J2 with the setting "download and play": a remote file is fetched through AudioCacheService, then played. */
	@Test
	public void downloadAndPlayPlaysTheCachedFile() throws Exception {
		// Only this test needs the server, so it starts it here.
		StationServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PreferenceManager.getDefaultSharedPreferences(service).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD_AND_PLAY").commit();
		// Index 2 is the remote file, so "download and play" sends it to the cache service first.
		send(service.getPlayAction(), 2);
		assertEquals(PlayerState.Preparing, service.getPlayerState());
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(AudioCacheService.class, download).create().get().onStartCommand(download, 0, 1);
		Intent fetch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(FileDownloader.class, fetch).create().get().onHandleIntent(fetch);
		// idle(0) runs only the tasks already due, which completes preparation.
		idle(0);
		assertEquals(PlayerState.Playing, service.getPlayerState());
		// The file plays from the cache, not as a stream.
		assertFalse(service.isStreaming());
	}

	/** A source that can't be opened, or a player error while playing, gives Stopped then ERROR. */
	@Test
	public void failureGivesStoppedThenError() {
		// Opening the file's source throws, so playing index 2 fails at once.
		ShadowMediaPlayer.addException(DataSource.toDataSource(FILE), new IOException("unreachable"));
		send(service.getPlayAction(), 2);
		List<String> sent = broadcasts();
		// Entries 3 and 4 of the broadcasts sent since the start must be Stopped and then the
		// error message.
		assertEquals(Arrays.asList("STATE_CHANGED Stopped", "ERROR Unable to play File."), sent.subList(3, 5));

		ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(DURATION, 0);
		// The stream plays normally until the player reports an error 500 ms in.
		failing.scheduleErrorAtOffset(500, 1, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), failing);
		send(service.getPlayAction(), 0);
		// Advancing 1000 ms passes the 500 ms error offset.
		idle(1000);
		sent = broadcasts();
		assertEquals(Arrays.asList("STATE_CHANGED Stopped", "ERROR Unable to play Live."), sent.subList(sent.size() - 2, sent.size()));
		assertFalse(service.isPlaying());
	}

	/** J12: after an interstitial the paused track resumes, but only that one. */
	@Test
	public void playIfPausedResumesThePausedTrack() {
		send(service.getPlayAction(), 2);
		idle(0);
		// Index -1 sends pause with no TRACK_INDEX extra.
		send(service.getPauseAction(), -1);
		// Item 0 is not the paused track (index 2), so the service stays paused.
		service.onStartCommand(new Intent(AudioService.ACTION_PLAY_IF_PAUSED)
				.putExtra("com.mivorio.dev130378.app295280.extra.AUDIO_ITEM", playlist.getItem(0)), 0, 1);
		assertTrue(service.isPaused());
		service.onStartCommand(new Intent(AudioService.ACTION_PLAY_IF_PAUSED)
				.putExtra("com.mivorio.dev130378.app295280.extra.AUDIO_ITEM", playlist.getItem(2)), 0, 1);
		assertEquals(PlayerState.Playing, service.getPlayerState());
	}

	/**
	 * A negative index leaves the TRACK_INDEX extra out.
	 */
	private void send(String action, int index) {
		Intent intent = new Intent(action);
		if (index >= 0) {
			intent.putExtra("com.mivorio.dev130378.app295280.extra.TRACK_INDEX", index);
		}
		service.onStartCommand(intent, 0, 1);
	}

	private static void idle(long millis) {
		// Runs every task that becomes due within the given span of simulated time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The broadcasts sent since the last call, as "ACTION extra". */
	private List<String> broadcasts() {
		List<Intent> all = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		List<String> out = new ArrayList<>();
		for (Intent i : all.subList(seen, all.size())) {
			// Keeps the text after the last dot, so "...broadcast.STATE_CHANGED" becomes
			// "STATE_CHANGED". The listed extras are then appended in a fixed order, e.g.
			// "STATE_CHANGED Stopped".
			String name = i.getAction().substring(i.getAction().lastIndexOf('.') + 1);
			Bundle extras = i.getExtras();
			for (String key : new String[] {"STATE", "NOW_PLAYING_TEXT", "SEEK_POSITION", "ERROR_MESSAGE"}) {
				if (extras != null && extras.containsKey("com.mivorio.dev130378.app295280.extra." + key)) {
					name += " " + extras.get("com.mivorio.dev130378.app295280.extra." + key);
				}
			}
			out.add(name);
		}
		// Moving the cursor makes the next call return only broadcasts sent after this one.
		seen = all.size();
		return out;
	}
}
