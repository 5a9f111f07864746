package com.mivorio.dev130378.app295280;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Radio52825's own paths under its jobs: taking over the service's playlist on bind, its error title. */
@RunWith(RobolectricTestRunner.class)
public class Radio52825Test {
	private final Application app = RuntimeEnvironment.getApplication();
	private AudioService player;
	private ActivityController<Radio52825> controller;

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

	/** A screen opened while its track is paused takes the service's playlist, shows Play and blinks the time. */
	@Test
	public void reopenedWhilePausedTakesTheServicesPlaylist() {
		Radio52825 first = open();
		first.getListView().performItemClick(null, 1, 1);
		settle();
		idle(1000);
		first.findViewById(R.id.pause).performClick();
		settle();
		controller.pause().stop().destroy();

		Radio52825 again = open();
		assertSame(player.getPlaylist(), again.playlist);
		assertEquals(app.getResources().getStringArray(R.array.Radio52825_track_titles)[1], text(again, R.id.track_title));
		assertEquals("0:01", text(again, R.id.time_current));
		assertEquals(View.VISIBLE, again.findViewById(R.id.play).getVisibility());
		int shown = again.findViewById(R.id.time_current).getVisibility();
		idle(500);
		assertNotEquals(shown, again.findViewById(R.id.time_current).getVisibility());
	}

	/** A track that can't be played leaves the player's message as the title. */
	@Test
	public void aFailedTrackShowsTheErrorAsTitle() {
		Radio52825 screen = open();
		ShadowMediaPlayer.addException(DataSource.toDataSource(screen.playlist.getUri(2)), new IOException("unreachable"));
		screen.getListView().performItemClick(null, 2, 2);
		settle();
		assertEquals(app.getString(R.string.unable_to_play, screen.playlist.getItem(2).getTitle()), text(screen, R.id.track_title));
	}

	private Radio52825 open() {
		controller = Robolectric.buildActivity(Radio52825.class);
		Radio52825 screen = controller.setup().visible().get();
		settle();
		return screen;
	}

	/** Hands the player what the screen sent it, as the system would. */
	private void settle() {
		idle(0);
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; idle(0)) {
			if (intent.getComponent().getClassName().endsWith(".AudioService")) {
				player.onStartCommand(intent, 0, 1);
			}
		}
	}

	private static String text(Radio52825 screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
