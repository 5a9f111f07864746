package com.mivorio.dev130378.app295280;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.ListActivity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import station.StationServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of a station screen (J1-J8, J10), each run on every screen, opened from the home screen as a user would. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StationScreensTest {
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		return Arrays.asList(new Object[][] {
				{ "Radio40971" },
				{ "Radio52827" },
				{ "Radio70144" },
				{ "Radio70145" },
				{ "Radio70150" },
				{ "Radio70151" },
				{ "Radio52825" },
				{ "Radio52828" },
				{ "Radio70142" },
				{ "Radio70143" },
				{ "Radio70146" },
				{ "Radio70147" },
		});
	}

	private final String name;
	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<Class<?>, Service> services = new HashMap<>();
	private final List<String> handled = new ArrayList<>();
	private AudioService player;
	private AudioCacheService cache;
	private ActivityController<? extends Activity> controller;
	private ListActivity screen;
	private Menu options;

	public StationScreensTest(String name) {
		this.name = name;
	}

	@BeforeClass
	public static void startStation() throws Exception {
		StationServer.start();
	}

	/** Every source plays for a minute, background tasks run at once, and the clock moves only when the test idles. */
	@Before
	public void bindThePlayerAndTheCache() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
		player = Robolectric.buildService(AudioService.class).create().get();
		services.put(AudioService.class, player);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), player.onBind(new Intent(AudioService.ACTION_START)));
		cache = Robolectric.buildService(AudioCacheService.class).create().get();
		services.put(AudioCacheService.class, cache);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.mivorio.dev130378.app295280.AudioCache.action.START", null, app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), cache.onBind(null));
	}

	/** J1: the list shows the station's tracks (an expandable list expanded), the controls and the menus. */
	@Test
	public void listsTheStationsTracks() throws Exception {
		open();
		String[] titles = array("titles");
		ListView list = screen.getListView();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(title(i));
		}
		for (int i = 0; i < titles.length; i++) {
			assertEquals(!"playlist".equals(array("types")[i]), rows.contains(titles[i]));
		}
		assertEquals(expandable() ? titles.length + 1 : titles.length, rows.size());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.pause).getVisibility());
		assertNotNull(options.findItem(R.id.goto_current_track));
	}

	/** J2: a tapped row, then Play, play the track; title, buttons, elapsed time and seek bar follow the service. */
	@Test
	public void playsATappedRowAndPlay() throws Exception {
		open();
		tap(0);
		assertEquals(PlayerState.Playing, player.getPlayerState());
		assertEquals(title(0), text(R.id.track_title));
		assertPlaying(true);
		idle(2000);
		assertEquals("0:02", text(R.id.time_current));

		click(R.id.stop);
		click(R.id.play);
		assertEquals(0, player.getPlaylist().getCurrentIndex());
		assertEquals(title(0), text(R.id.track_title));
		idle(3000);
		assertEquals("0:03", text(R.id.time_current));
		assertTrue(((SeekBar) screen.findViewById(R.id.seekbar)).getProgress() > 0);
	}

	/** J2: a track that can't be played leaves the player's message as the title and Play to press again. */
	@Test
	public void aFailedTrackShowsTheErrorAsTitle() throws Exception {
		open();
		int file = indexOf(AudioType.FILE);
		ShadowMediaPlayer.addException(DataSource.toDataSource(item(file).getUrl()), new IOException("unreachable"));
		tap(file);
		assertEquals(app.getString(R.string.unable_to_play, item(file).getTitle()), text(R.id.track_title));
		assertPlaying(false);
	}

	/** J3: Pause blinks the time and Play resumes there; Next and Previous move through the list; Stop ends. */
	@Test
	public void pausesResumesSkipsAndStops() throws Exception {
		open();
		tap(1);
		idle(1000);
		click(R.id.pause);
		assertEquals(PlayerState.Paused, player.getPlayerState());
		assertPlaying(false);
		View time = screen.findViewById(R.id.time_current);
		int shown = time.getVisibility();
		idle(500);
		assertNotEquals(shown, time.getVisibility());

		click(R.id.play);
		assertEquals("0:01", TimeFormatter.format(player.getPosition()));
		assertPlaying(true);
		idle(500);
		assertEquals(View.VISIBLE, time.getVisibility());

		click(R.id.next);
		assertEquals(title(2), text(R.id.track_title));
		click(R.id.prev);
		assertEquals(title(1), text(R.id.track_title));
		click(R.id.stop);
		assertEquals(PlayerState.Stopped, player.getPlayerState());
		assertEquals("0:00", text(R.id.time_current));
		assertPlaying(false);
	}

	/** J3: a screen reopened while the service is paused on its playlist takes that playlist, shows Play and blinks the time. */
	@Test
	public void reopenedWhilePausedTakesTheServicesPlaylist() throws Exception {
		open();
		tap(1);
		idle(1000);
		click(R.id.pause);
		controller.pause().stop().destroy();
		settle();

		open();
		assertSame(player.getPlaylist(), playlist());
		assertSame(playlist().getItem(1), item(1));
		assertEquals(item(1).getTitle(), text(R.id.track_title));
		assertEquals("0:01", text(R.id.time_current));
		assertPlaying(false);
		View time = screen.findViewById(R.id.time_current);
		int shown = time.getVisibility();
		idle(500);
		assertNotEquals(shown, time.getVisibility());
	}

	/** J4: shuffle and repeat from the menu set the order and what follows a track's end; the mode boxes turn shuffle on and off and cycle repeat. */
	@Test
	public void shuffleAndRepeatFromTheMenu() throws Exception {
		open();
		tap(1);
		menu(R.id.shuffle_mode_on);
		assertEquals(PlaylistMode.SHUFFLE, player.getPlaylistMode());
		menu(R.id.shuffle_mode_off);
		assertEquals(PlaylistMode.SEQUENTIAL, player.getPlaylistMode());

		menu(R.id.repeat_mode_single);
		idle(60000);
		assertEquals(1, player.getPlaylist().getCurrentIndex());
		assertEquals(PlayerState.Playing, player.getPlayerState());
		menu(R.id.repeat_mode_off);
		tap(screen.getListAdapter().getCount() - 1);
		idle(60000);
		assertEquals(PlayerState.Stopped, player.getPlayerState());

		click(R.id.indicator_shuffle_box);
		assertEquals(app.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		click(R.id.indicator_shuffle_box);
		assertEquals(app.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
		assertEquals(PlaylistMode.SEQUENTIAL, player.getPlaylistMode());
		int[] cycle = { R.string.repeating_current_song, R.string.repeating_all_songs, R.string.repeat_is_off };
		for (int toast : cycle) {
			click(R.id.indicator_repeat_box);
			assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
		}
	}

	/** J5: "go to current track" answers with its toast. */
	@Test
	public void goesToTheCurrentTrack() throws Exception {
		open();
		tap(1);
		menu(R.id.goto_current_track);
		assertEquals(app.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
	}

	/** J6: an expandable list is expanded and saved on the first visit and loaded on the next; Refresh expands it again. */
	@Test
	public void expandsLoadsAndRefreshes() throws Exception {
		open();
		MenuItem refresh = options.findItem(R.id.refresh);
		assertEquals(expandable(), refresh != null);
		if (!expandable()) {
			return;
		}
		assertTrue(handled.contains(name + "_PlaylistManager.EXPAND"));
		assertTrue(new File(app.getFilesDir(), name + "_playlist.json").exists());
		controller.pause().stop().destroy();
		settle();
		handled.clear();
		open();
		assertTrue(handled.contains(name + "_PlaylistManager.LOAD"));
		assertFalse(handled.contains(name + "_PlaylistManager.EXPAND"));

		refresh = options.findItem(R.id.refresh);
		shadowOf(screen).clickMenuItem(R.id.refresh);
		assertNotNull(refresh.getActionView());
		settle();
		assertTrue(handled.contains(name + "_PlaylistManager.EXPAND"));
		assertNull(refresh.getActionView());
		assertEquals(array("titles").length + 1, screen.getListAdapter().getCount());
	}

	/** J7: track info of the live stream shows the station's status, of a file its tags; with nothing to fetch, a toast. */
	@Test
	public void showsTrackInfo() throws Exception {
		open();
		contextItem(0, R.string.audio_context_menu_track_info);
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) info.findViewById(R.id.shoutcast_text)).getText().toString()
				.startsWith(app.getString(R.string.metadata_status_online)));
		assertEquals(item(0).getTitle(), text(R.id.track_title));

		open();
		int file = indexOf(AudioType.FILE);
		String url = item(file).getUrl();
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url, new HashMap<String, String>()),
				MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
		contextItem(file, R.string.audio_context_menu_track_info);
		assertEquals("The Band", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.artist_text)).getText().toString());

		screen.showDialog(3);
		idle(0);
		assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
	}

	/** J7: turned while an asset's info is fetched, the screen asks again and shows it, an expandable list not yet back. */
	@Test
	public void turnedWhileFetchingTrackInfo() throws Exception {
		open();
		String title = item(indexOf(AudioType.ASSET)).getTitle();
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		contextItem(indexOf(AudioType.ASSET), R.string.audio_context_menu_track_info);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		screen = (ListActivity) controller.recreate().get();
		// As Android restores the open dialog, before the list is back.
		screen.showDialog(3);
		settle();
		assertEquals(title, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
	}

	/** J7: a stream whose status page could not be read is shown by its title alone, and the page is not asked for again. */
	@Test
	public void aFailedStatusPageIsNotAskedForAgain() throws Exception {
		open();
		StationServer.stop();
		try {
			contextItem(0, R.string.audio_context_menu_track_info);
		} finally {
			StationServer.start();
		}
		// Closed as the user would; removed too, as Robolectric prepares a dialog only when it creates it.
		ShadowDialog.getLatestDialog().cancel();
		screen.removeDialog(2);
		contextItem(0, R.string.audio_context_menu_track_info);
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals(item(0).getTitle(), ((TextView) info.findViewById(R.id.title_text)).getText().toString());
		assertEquals("", ((TextView) info.findViewById(R.id.shoutcast_text)).getText().toString());
	}

	/** J8: Share on a row sends its "listening to" text. */
	@Test
	public void sharesATrack() throws Exception {
		open();
		contextItem(0, R.string.audio_context_menu_share);
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.listening_to, title(0))));
	}

	/** J10: opening the screen binds the cache service, which loads the screen's index. */
	@Test
	public void connectsTheCache() throws Exception {
		open();
		assertEquals(name + "_cache.dat", cache.currentFile);
	}

	/** The screen's playlist (its one Playlist field). */
	private Playlist playlist() throws Exception {
		for (Field f : screen.getClass().getDeclaredFields()) {
			if (f.getType() == Playlist.class) {
				f.setAccessible(true);
				return (Playlist) f.get(screen);
			}
		}
		throw new AssertionError(name + " has no playlist");
	}

	/** Opens the screen from the home screen and lets it load its list. */
	private void open() throws Exception {
		Activity000 home = Robolectric.buildActivity(Activity000.class).setup().get();
		int row = Arrays.asList(home.getResources().getStringArray(R.array.activity_000_classes)).indexOf(name);
		home.getListView().performItemClick(null, row, row);
		Intent start = shadowOf(home).getNextStartedActivity();
		controller = Robolectric.buildActivity(Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start);
		screen = (ListActivity) controller.setup().visible().get();
		options = new MenuBuilder(screen);
		screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, options);
		settle();
	}

	/** Runs what the screen asked of the services, as the system would, until it asks nothing more. */
	@SuppressWarnings("unchecked")
	private void settle() throws Exception {
		idle(0);
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; idle(0)) {
			Class<?> target = Class.forName(intent.getComponent().getClassName());
			String action = intent.getAction();
			handled.add(target.getSimpleName() + (action == null ? "" : action.substring(action.lastIndexOf('.'))));
			if (IntentService.class.isAssignableFrom(target)) {
				Robolectric.buildIntentService((Class<IntentService>) target, intent).create().handleIntent();
			} else {
				services.computeIfAbsent(target, t -> Robolectric.buildService((Class<Service>) t).create().get())
						.onStartCommand(intent, 0, 1);
			}
		}
	}

	private void tap(int position) throws Exception {
		screen.getListView().performItemClick(null, position, position);
		settle();
	}

	private void click(int id) throws Exception {
		screen.findViewById(id).performClick();
		settle();
	}

	private void menu(int id) throws Exception {
		shadowOf(screen).clickMenuItem(id);
		settle();
	}

	/** Long-presses a row and picks the context menu entry with the given title. */
	private void contextItem(int position, int title) throws Exception {
		ListView list = screen.getListView();
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		assertTrue(list.showContextMenuForChild(list.getChildAt(position)));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (app.getString(title).equals(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
				items.performItemClick(null, i, i);
			}
		}
		settle();
	}

	private void assertPlaying(boolean playing) {
		assertEquals(playing ? View.GONE : View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
		assertEquals(playing ? View.VISIBLE : View.GONE, screen.findViewById(R.id.pause).getVisibility());
	}

	/** The title the list shows in the given row. */
	private String title(int position) {
		ListView list = screen.getListView();
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(android.R.id.text1)).getText().toString();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private String[] array(String part) {
		return app.getResources().getStringArray(app.getResources().getIdentifier(name + "_track_" + part, "array", app.getPackageName()));
	}

	private boolean expandable() {
		return Arrays.asList(array("types")).contains("playlist");
	}

	private AudioItem item(int position) {
		return (AudioItem) screen.getListAdapter().getItem(position);
	}

	private int indexOf(AudioType type) {
		for (int i = 0; ; i++) {
			if (item(i).getType() == type) {
				return i;
			}
		}
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
