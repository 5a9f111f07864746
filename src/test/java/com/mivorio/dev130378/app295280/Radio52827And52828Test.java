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
import static org.robolectric.Shadows.shadowOf;

/** Radio52827's and Radio52828's own paths under their jobs: reopened while paused, a track that fails. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class Radio52827And52828Test {
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		return Arrays.asList(new Object[][] { { Radio52827.class }, { Radio52828.class } });
	}

	private final Class<? extends ListActivity> type;
	private final Application app = RuntimeEnvironment.getApplication();
	private AudioService player;
	private ActivityController<? extends ListActivity> controller;
	private ListActivity screen;

	public Radio52827And52828Test(Class<? extends ListActivity> type) {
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

	/** A screen opened while its track is paused shows that track, the paused time and Play, and blinks the time. */
	@Test
	public void reopenedWhilePausedShowsThePausedTrack() throws Exception {
		open();
		tap(1);
		idle(1000);
		screen.findViewById(R.id.pause).performClick();
		settle();
		controller.pause().stop().destroy();
		settle();

		open();
		assertEquals(item(1).getTitle(), text(R.id.track_title));
		assertEquals("0:01", text(R.id.time_current));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		int shown = screen.findViewById(R.id.time_current).getVisibility();
		idle(500);
		assertNotEquals(shown, screen.findViewById(R.id.time_current).getVisibility());
	}

	/** A track that can't be played leaves the player's message as the title. */
	@Test
	public void aFailedTrackShowsTheErrorAsTitle() throws Exception {
		open();
		ShadowMediaPlayer.addException(DataSource.toDataSource(item(2).getUrl()), new IOException("unreachable"));
		tap(2);
		assertEquals(app.getString(R.string.unable_to_play, item(2).getTitle()), text(R.id.track_title));
	}

	private void open() throws Exception {
		controller = Robolectric.buildActivity(type);
		screen = controller.setup().visible().get();
		settle();
	}

	private void tap(int position) throws Exception {
		screen.getListView().performItemClick(null, position, position);
		settle();
	}

	/** Hands the player and the playlist manager what the screen sent them, as the system would. */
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

	private AudioItem item(int position) {
		return (AudioItem) screen.getListAdapter().getItem(position);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
