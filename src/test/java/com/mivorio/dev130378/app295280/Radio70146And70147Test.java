package com.mivorio.dev130378.app295280;

import android.app.Application;
import android.app.IntentService;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import station.StationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The pair Radio70146 / Radio70147 under their jobs: reopening while paused, a failed track. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class Radio70146And70147Test {
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		return Arrays.asList(new Object[][] { { "Radio70146", Radio70146.class }, { "Radio70147", Radio70147.class } });
	}

	private final Class<? extends ListActivity> type;
	private final Application app = RuntimeEnvironment.getApplication();
	private AudioService player;
	private ActivityController<? extends ListActivity> controller;

	public Radio70146And70147Test(String name, Class<? extends ListActivity> type) {
		this.type = type;
	}

	@BeforeClass
	public static void startStation() throws Exception {
		StationServer.start();
	}

	@Before
	public void bindThePlayer() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
		player = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				player.onBind(new Intent(AudioService.ACTION_START)));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.mivorio.dev130378.app295280.AudioCache.action.START", null, app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), Robolectric.buildService(AudioCacheService.class).create().get().onBind(null));
	}

	/** A screen opened while its track is paused shares one playlist with the service, shows Play and blinks the time. */
	@Test
	public void reopenedWhilePausedSharesThePlaylistAndBlinks() throws Exception {
		ListActivity first = open();
		first.getListView().performItemClick(null, 1, 1);
		settle();
		idle(1000);
		first.findViewById(R.id.pause).performClick();
		settle();
		controller.pause().stop().destroy();

		ListActivity again = open();
		assertSame(player.getPlaylist(), playlist(again));
		assertEquals(playlist(again).getItem(1).getTitle(), text(again, R.id.track_title));
		assertEquals("0:01", text(again, R.id.time_current));
		assertEquals(View.VISIBLE, again.findViewById(R.id.play).getVisibility());
		int shown = again.findViewById(R.id.time_current).getVisibility();
		idle(500);
		assertNotEquals(shown, again.findViewById(R.id.time_current).getVisibility());
	}

	/** A track that can't be played leaves the player's message as the title and Play to press again. */
	@Test
	public void aFailedTrackShowsTheErrorAsTitle() throws Exception {
		ListActivity screen = open();
		int file = playlist(screen).size() - 1;
		ShadowMediaPlayer.addException(DataSource.toDataSource(playlist(screen).getUri(file)), new IOException("unreachable"));
		screen.getListView().performItemClick(null, file, file);
		settle();
		assertEquals(app.getString(R.string.unable_to_play, playlist(screen).getItem(file).getTitle()), text(screen, R.id.track_title));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
	}

	private ListActivity open() throws Exception {
		controller = Robolectric.buildActivity(type);
		ListActivity screen = controller.setup().visible().get();
		settle();
		return screen;
	}

	private static Playlist playlist(ListActivity screen) {
		return screen instanceof Radio70146 ? ((Radio70146) screen).playlist : ((Radio70147) screen).mPlaylist;
	}

	/** Runs what the screen asked of the player and its playlist manager, as the system would. */
	@SuppressWarnings("unchecked")
	private void settle() throws Exception {
		idle(0);
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; idle(0)) {
			Class<?> target = Class.forName(intent.getComponent().getClassName());
			if (target == AudioService.class) {
				player.onStartCommand(intent, 0, 1);
			} else if (target.getSimpleName().endsWith("_PlaylistManager")) {
				Robolectric.buildIntentService((Class<IntentService>) target, intent).create().handleIntent();
			}
		}
	}

	private static String text(ListActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
