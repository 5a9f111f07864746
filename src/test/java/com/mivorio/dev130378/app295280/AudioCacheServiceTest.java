package com.mivorio.dev130378.app295280;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import station.StationServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10: AudioCacheService with its downloader, index loader and saver, against the station stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * command appends the action name, e.g. "DOWNLOAD" or "DELETE", to this prefix.
	 */
	private static final String ACTION = "com.mivorio.dev130378.app295280.AudioCache.action.";
	private static final String EXTRA = "com.mivorio.dev130378.app295280.extra.";
	/**
	 * The server returns the bytes of stubs/station/files/archive.wav for this URL, which the
	 * first test compares byte for byte.
	 */
	private static final String FILE_URL = "http://127.0.0.1:8741/files/archive.wav";

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Started once for the class, so every test shares the same server.
	 */
	@BeforeClass
	public static void startStation() throws Exception {
		StationServer.start();
	}

	@Before
	public void mountStorage() {
		// Each test begins with external storage reported as mounted, because the cache files are
		// written there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** DOWNLOAD ends DOWNLOADED with the served bytes in the track's cache file. */
	@Test
	public void downloadKeepsTheRemoteFile() throws Exception {
		AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
		// AUTOPLAY is true here so the test can check that it is carried through to the DOWNLOADED
		// broadcast.
		command(service, "DOWNLOAD", FILE_URL, true);
		runStartedServices();

		assertEquals(CacheStatus.DOWNLOADED, service.getStatus(FILE_URL));
		assertTrue(service.getItem(FILE_URL).isCached());
		assertArrayEquals(Files.readAllBytes(new File("stubs/station/files/archive.wav").toPath()),
				Files.readAllBytes(new File(service.getPath(FILE_URL)).toPath()));
		Intent done = lastBroadcast();
		assertEquals("com.mivorio.dev130378.app295280.AudioCache.broadcast.DOWNLOADED", done.getAction());
		assertTrue(done.getBooleanExtra(EXTRA + "AUTOPLAY", false));

		// A kept file is not fetched again.
		assertTrue(service.download(FILE_URL, false, false));
		// No downloader intent is queued for a kept file, and the status goes to READY rather than
		// staying DOWNLOADED.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(CacheStatus.READY, service.getStatus(FILE_URL));
		assertEquals("com.mivorio.dev130378.app295280.AudioCache.broadcast.ALREADY_IN_CACHE", lastBroadcast().getAction());
	}

	/** The index saved when one service instance ends is what the next one loads. */
	@Test
	public void nextInstanceLoadsTheSavedIndex() {
		// The controller is kept so destroy can be called on this same instance.
		ServiceController<AudioCacheService> first = Robolectric.buildService(AudioCacheService.class).create();
		// The index file name is requested, and runStartedServices then runs the loader that reads
		// it.
		first.get().requestCache("Radio40971_cache.dat");
		runStartedServices();
		first.get().setPath(FILE_URL, "/sdcard/a.wav");
		first.get().setDownloaded(FILE_URL, true);
		// Destroying the service queues the saver, which the following runStartedServices call
		// runs so the index reaches storage.
		first.destroy();
		runStartedServices();

		AudioCacheService next = Robolectric.buildService(AudioCacheService.class).create().get();
		// A new instance knows no track until it has requested and loaded the index.
		assertFalse(next.isKnown(FILE_URL));
		next.requestCache("Radio40971_cache.dat");
		runStartedServices();
		assertTrue(next.isCached(FILE_URL));
		assertEquals("/sdcard/a.wav", next.getPath(FILE_URL));
	}

	/** CANCEL stops a download in progress; DELETE removes a kept file and marks its track READY, with no network too. */
	@Test
	public void cancelAndDelete() throws Exception {
		AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
		// This URL never ends, so the download is still running when the cancel arrives.
		String stream = "http://127.0.0.1:8741/stream/endless";
		service.download(stream, false, false);
		final Intent request = shadowOf(app).getNextStartedService();
		final FileDownloader downloader = Robolectric.buildService(FileDownloader.class, request).create().get();
		// onHandleIntent blocks for as long as the download runs, so it runs on its own thread
		// while the test thread waits and cancels.
		Thread worker = new Thread(() -> downloader.onHandleIntent(request));
		worker.start();
		waitUntil(() -> service.getStatus(stream) == CacheStatus.DOWNLOADING);
		service.cancelDownload(stream);
		// The cancel intent is delivered with startId 2 to the downloader instance that is already
		// busy, so it reaches the running download.
		downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		worker.join(5000);
		// Idling afterwards delivers the downloader's final status to the service before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CacheStatus.CANCELLED, service.getStatus(stream));
		// Neither the finished path nor the temporary path may remain after a cancel.
		assertFalse(new File(service.getPath(stream)).exists());
		assertFalse(new File(service.getTempPath(stream)).exists());

		service.download(FILE_URL, false, false);
		runStartedServices();
		File kept = new File(service.getPath(FILE_URL));
		assertTrue(kept.exists());
		// Removing the network before DELETE shows that deleting does not need a connection.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		command(service, "DELETE", FILE_URL, false);
		// The test polls here instead of running started services, with the same 10-second limit
		// as before.
		waitUntil(() -> !service.isCached(FILE_URL));
		assertFalse(kept.exists());
		assertEquals(CacheStatus.READY, service.getStatus(FILE_URL));
		assertEquals("com.mivorio.dev130378.app295280.AudioCache.broadcast.DELETED", lastBroadcast().getAction());
	}

	/** A download from a URL the station does not have ends in ERROR and leaves no file. */
	@Test
	public void missingUrlEndsInError() {
		AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
		String missing = "http://127.0.0.1:8741/files/missing.wav";
		// The server has no file at this URL, so the download fails.
		command(service, "DOWNLOAD", missing, false);
		runStartedServices();
		assertEquals(CacheStatus.ERROR, service.getStatus(missing));
		assertFalse(service.isCached(missing));
		assertFalse(new File(service.getPath(missing)).exists());
		assertEquals("com.mivorio.dev130378.app295280.AudioCache.broadcast.ERROR", lastBroadcast().getAction());
	}

	/** With no active network a DOWNLOAD is refused: nothing is queued and no downloader starts. */
	@Test
	public void noNetworkRefusesADownload() {
		AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
		// With no active network the service must refuse before it queues the track or starts
		// anything.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		command(service, "DOWNLOAD", FILE_URL, false);
		assertNotEquals(CacheStatus.QUEUED, service.getStatus(FILE_URL));
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** With "download and play", a track whose download fails stops with an error instead of waiting on. */
	@Test
	public void failedDownloadStopsDownloadAndPlay() {
		// The play mode is read from the default shared preferences.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD_AND_PLAY").commit();
		AudioService player = Robolectric.buildService(AudioService.class).create().get();
		// The one-item playlist has nothing to move on to, so a failed download cannot be followed
		// by another track.
		player.setPlaylist(new Playlist("Radio40971/test", "owner", Collections.singletonList(
				new AudioItem("http://127.0.0.1:8741/files/missing.wav", "Missing", null, AudioType.FILE, null, null, null)),
				PlaylistMode.SEQUENTIAL, RepeatMode.OFF, new Bundle()));
		// Play with no TRACK_INDEX extra; the player's request to the cache service is captured
		// next and delivered to a new AudioCacheService.
		player.onStartCommand(new Intent(player.getPlayAction()), 0, 1);
		Intent download = shadowOf(app).getNextStartedService();
		Robolectric.buildService(AudioCacheService.class, download).create().get().onStartCommand(download, 0, 1);
		// The player stays in Preparing while the download is pending.
		assertEquals(PlayerState.Preparing, player.getPlayerState());
		// This runs the downloader, whose failure must reach the player.
		runStartedServices();
		assertEquals(PlayerState.Stopped, player.getPlayerState());
		// The last broadcast of all is the player's ERROR, not the cache service's.
		assertEquals("com.mivorio.dev130378.app295280.broadcast.ERROR", shadowOf(app).getBroadcastIntents()
				.get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
	}

	/**
	 * Builds an explicit intent carrying FROM_URI and AUTOPLAY and delivers it straight to
	 * onStartCommand with startId 1.
	 */
	private void command(AudioCacheService service, String action, String uri, boolean autoplay) {
		Intent intent = new Intent(ACTION + action, null, app, AudioCacheService.class);
		intent.putExtra(EXTRA + "FROM_URI", uri);
		intent.putExtra(EXTRA + "AUTOPLAY", autoplay);
		service.onStartCommand(intent, 0, 1);
	}

	/** Runs the helper services the cache service started, in order, and delivers their broadcasts. */
	private void runStartedServices() {
		// The queue is reread each time round, so a service started while another one runs is also
		// run before the loop ends.
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			if (name.equals(FileDownloader.class.getName())) {
				Robolectric.buildService(FileDownloader.class, intent).create().get().onHandleIntent(intent);
			} else if (name.equals(AudioCacheLoader.class.getName())) {
				Robolectric.buildService(AudioCacheLoader.class, intent).create().get().onHandleIntent(intent);
			} else {
				Robolectric.buildService(AudioCacheSaver.class, intent).create().get().onHandleIntent(intent);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// On timeout this returns without failing, and the assertions that follow then report the
		// failure.
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			// Sleeping 20 ms and then idling lets tasks posted to the main thread by the worker
			// thread run.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Scans from the newest broadcast back. With [..DOWNLOADED, ..STATUS_CHANGE] it returns
	 * DOWNLOADED, and it returns null when no outcome broadcast was sent.
	 */
	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (sent.get(i).getAction().startsWith("com.mivorio.dev130378.app295280.AudioCache.broadcast.")
					&& !sent.get(i).getAction().endsWith("STATUS_CHANGE")) {
				return sent.get(i);
			}
		}
		return null;
	}
}
