package com.mivorio.dev130378.app295280;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import station.StationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Radio70142's and Radio70143's own paths under their jobs: taking over the service's playlist, a failed status page. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class Radio70142And70143Test {
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		return Arrays.asList(new Object[][] { { Radio70142.class }, { Radio70143.class } });
	}

	private final Class<? extends Activity> type;
	private final Application app = RuntimeEnvironment.getApplication();
	private AudioService player;
	private ActivityController<? extends Activity> controller;
	private Activity screen;

	public Radio70142And70143Test(Class<? extends Activity> type) {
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

	/** A screen opened while its track is paused takes the service's playlist, shows Play and blinks the time. */
	@Test
	public void reopenedWhilePausedTakesTheServicesPlaylist() throws Exception {
		open();
		((ListView) screen.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
		settle();
		idle(1000);
		screen.findViewById(R.id.pause).performClick();
		settle();
		controller.pause().stop().destroy();

		open();
		assertSame(player.getPlaylist(), playlist());
		assertEquals(playlist().getItem(1).getTitle(), text(R.id.track_title));
		assertEquals("0:01", text(R.id.time_current));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		int shown = screen.findViewById(R.id.time_current).getVisibility();
		idle(500);
		assertNotEquals(shown, screen.findViewById(R.id.time_current).getVisibility());
	}

	/** A stream whose status page failed is shown by its title alone, and its page is not asked for again. */
	@Test
	public void aFailedStatusPageIsNotAskedForAgain() throws Exception {
		open();
		AudioItem stream = playlist().getItem(0);
		TrackListener listener = screen instanceof Radio70142 ? new RadioLoadListenerAlt((Radio70142) screen, stream)
				: new TrackLoadCallback((Radio70143) screen, stream);
		listener.onError(stream.getUrl(), -1);
		listener.onMetadata(StreamMetadata.empty());
		idle(0);
		assertEquals(stream.getTitle(), field("trackInfoTitle"));
		assertEquals("", field("trackInfoShoutcast"));

		field("showingTrackInfo", false);
		field("pendingItem", stream);
		screen.showDialog(3);
		assertNull(field(screen instanceof Radio70142 ? "pendingLoadTask" : "metadataTask"));
		idle(0);
		assertEquals(stream.getTitle(), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
	}

	private void open() throws Exception {
		controller = Robolectric.buildActivity(type);
		screen = controller.setup().visible().get();
		settle();
	}

	/** Runs what the screen sent the player and its playlist manager, as the system would. */
	@SuppressWarnings("unchecked")
	private void settle() throws Exception {
		idle(0);
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; idle(0)) {
			Class<?> target = Class.forName(intent.getComponent().getClassName());
			if (target == AudioService.class) {
				player.onStartCommand(intent, 0, 1);
			} else if (IntentService.class.isAssignableFrom(target)) {
				Robolectric.buildIntentService((Class<IntentService>) target, intent).create().handleIntent();
			}
		}
	}

	private Playlist playlist() throws Exception {
		return (Playlist) field("playlist");
	}

	private Object field(String name) throws Exception {
		return type.getDeclaredField(name).get(screen);
	}

	private void field(String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.set(screen, value);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
