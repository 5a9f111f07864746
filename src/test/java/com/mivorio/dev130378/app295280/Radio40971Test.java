package com.mivorio.dev130378.app295280;

import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import station.StationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 on Radio40971: the rules its cache-sync task applies to the cache entries of its list. */
@RunWith(RobolectricTestRunner.class)
public class Radio40971Test {
	/** The remote file of the expanded list. */
	private static final int ARCHIVE = 3;

	private final Application app = RuntimeEnvironment.getApplication();
	private AudioService player;
	private AudioCacheService cache;
	private Radio40971 screen;

	@Before
	public void openWithTheCache() throws Exception {
		StationServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		player = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				player.onBind(new Intent(AudioService.ACTION_START)));
		Activity000 home = Robolectric.buildActivity(Activity000.class).setup().get();
		home.getListView().performItemClick(null, 0, 0);
		screen = Robolectric.buildActivity(Radio40971.class, shadowOf(home).getNextStartedActivity()).setup().get();
		settle();
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
		new CacheServiceConnection(screen).onServiceConnected(null, cache.onBind(null));
		settle();
	}

	/** A track that stopped playing is marked STOPPED; a kept track whose file is gone loses its flag. */
	@Test
	public void stopsTracksNoLongerPlayingAndForgetsLostFiles() throws Exception {
		String url = screen.playlist.getUri(ARCHIVE);
		cache.download(url, false, false);
		settle();
		tap(ARCHIVE);
		sync();
		assertEquals(CacheStatus.STREAMING, cache.getStatus(url));

		tap(1);
		sync();
		assertEquals(CacheStatus.STOPPED, cache.getStatus(url));
		assertTrue(cache.getItem(url).isCached());

		assertTrue(new File(cache.getPath(url)).delete());
		sync();
		assertFalse(cache.getItem(url).isCached());
	}

	/** A download left QUEUED is asked for again. */
	@Test
	public void requeuesADownloadLeftQueued() throws Exception {
		String url = screen.playlist.getUri(ARCHIVE);
		cache.download(url, false, false);
		assertEquals(FileDownloader.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		sync();
		assertEquals(FileDownloader.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	private void sync() {
		AlternateCacheRefreshTask task = new AlternateCacheRefreshTask();
		task.radio = screen;
		task.execute();
		idle();
	}

	private void tap(int position) throws Exception {
		screen.getListView().performItemClick(null, position, position);
		settle();
	}

	/** Runs what the screen and the cache asked of the services until they ask nothing more. */
	@SuppressWarnings("unchecked")
	private void settle() throws Exception {
		idle();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; idle()) {
			Class<?> target = Class.forName(intent.getComponent().getClassName());
			if (IntentService.class.isAssignableFrom(target)) {
				Robolectric.buildIntentService((Class<IntentService>) target, intent).create().handleIntent();
			} else if (target == AudioService.class) {
				player.onStartCommand(intent, 0, 1);
			}
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
