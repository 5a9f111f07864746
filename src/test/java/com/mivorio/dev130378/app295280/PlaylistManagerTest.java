/*
 * Runs each playlist manager IntentService, found by reflection from a station code, through
 * EXPAND, SAVE, LOAD and CANCEL. The current playlist lives in static methods on the manager
 * class, which are read and written by reflection. run() clears the recorded broadcasts and only
 * creates the service, so each check sees just the broadcasts of one intent, and the caller
 * chooses when handleIntent runs. Outcomes are read from the STATUS value the manager keeps in its
 * own shared preferences and from the broadcast action suffixes.
 */
package com.mivorio.dev130378.app295280;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import station.StationServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J6/J13: each playlist manager code variant's EXPAND / SAVE / LOAD / CANCEL against the station stand-in. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {
	private static final String PKG = "com.mivorio.dev130378.app295280.";
	private static final String EXTRA = PKG + "PlaylistManager.extra.";

	/**
	 * "{0}" names each run after its station code.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> variants() {
		return Arrays.asList(new Object[][] { { "40971" }, { "52825" }, { "52827" }, { "70142" }, { "70144" },
				{ "70146" }, { "70148" }, { "70150" } });
	}

	private final String station;
	private final Class<? extends IntentService> manager;
	private final Application app = RuntimeEnvironment.getApplication();

	@SuppressWarnings("unchecked")
	public PlaylistManagerTest(String station) throws Exception {
		this.station = station;
		// A code without a matching Radio<code>_PlaylistManager class makes Class.forName throw
		// here, before any test runs.
		manager = (Class<? extends IntentService>) Class.forName(PKG + "Radio" + station + "_PlaylistManager");
	}

	@BeforeClass
	public static void startStation() throws Exception {
		// Started once per test class and left running for all the variants.
		StationServer.start();
	}

	@Test
	public void expandsSavesLoadsAndCancels() throws Exception {
		setCurrent(new PlaylistBuilder(app).setId("Radio" + station + "/list").build());
		// Every variant is fed the same Radio40971 resource arrays; only the manager class
		// changes.
		run(expand(R.array.Radio40971_track_files)).handleIntent();
		assertEquals("SAVED", status());
		assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), broadcasts());
		Playlist expanded = current();
		assertEquals(4, expanded.size());
		// The fourth track comes from fetching the listed playlist, so its URL points at the local
		// station server.
		assertEquals("http://127.0.0.1:8741/files/archive.wav", expanded.getUri(3));

		// Clearing the playlist means that a successful LOAD can only come from the list.json
		// written by the earlier SAVE.
		setCurrent(null);
		run(action("LOAD").putExtra(EXTRA + "FILENAME", "list.json")).handleIntent();
		assertEquals("PLAYLIST_LOADED", broadcasts().get(0));
		assertEquals("Radio" + station + "/list", current().getId());
		assertEquals(expanded.getUri(2), current().getUri(2));

		IntentServiceController<? extends IntentService> loading = run(action("LOAD").putExtra(EXTRA + "FILENAME", "list.json"));
		// CANCEL goes through onStartCommand before handleIntent, so it reaches the service while
		// LOAD is still queued and not yet running.
		loading.get().onStartCommand(action("CANCEL"), 0, 1);
		loading.handleIntent();
		// run() cleared the broadcasts, so index 0 is the first one from this cancelled LOAD.
		Intent error = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(PKG + "Radio" + station + ".PlaylistManager.broadcast.ERROR", error.getAction());
		assertEquals("CANCELLED_LOADING", error.getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void aListThatCannotBeFetchedGivesErrorExpanding() throws Exception {
		setCurrent(new PlaylistBuilder(app).setId("Radio" + station + "/list").build());
		// The titles array stands in the files slot; titles cannot be fetched, so expansion fails
		// and the playlist keeps its zero tracks.
		run(expand(R.array.Radio40971_track_titles)).handleIntent();
		assertEquals("ERROR_EXPANDING", status());
		assertEquals(Arrays.asList("ERROR"), broadcasts());
		assertEquals(0, current().size());
	}

	/** An EXPAND cancelled before it runs and a saved file that is no playlist each end in their own status, reported once. */
	@Test
	public void aCancelledExpandAndABrokenFileReportTheirStatusOnce() throws Exception {
		setCurrent(new PlaylistBuilder(app).setId("Radio" + station + "/list").build());
		IntentServiceController<? extends IntentService> expanding = run(expand(R.array.Radio40971_track_files));
		expanding.get().onStartCommand(action("CANCEL"), 0, 1);
		expanding.handleIntent();
		assertEquals("CANCELLED_EXPANDING", status());
		assertEquals(Arrays.asList("ERROR"), broadcasts());

		// Overwrites the list.json saved above with text that is not a playlist, so LOAD has to
		// fail while reading it.
		try (OutputStream out = app.openFileOutput("list.json", 0)) {
			out.write("no playlist".getBytes("UTF-8"));
		}
		run(action("LOAD").putExtra(EXTRA + "FILENAME", "list.json")).handleIntent();
		assertEquals("ERROR_LOADING", status());
		assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED"), broadcasts());
	}

	private Intent expand(int filesResId) {
		// With SAVE_AFTER_EXPANDING true, one EXPAND also writes list.json, which yields the
		// EXPANDED then SAVED broadcast pair.
		return action("EXPAND").putExtra(EXTRA + "FILES_RES_ID", filesResId)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio40971_track_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio40971_track_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Radio40971_track_types)
				.putExtra(EXTRA + "FILENAME", "list.json").putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
	}

	private Intent action(String name) {
		// Actions are namespaced per station class, for example PKG +
		// "Radio40971.PlaylistManager.action.LOAD".
		return new Intent(PKG + "Radio" + station + ".PlaylistManager.action." + name, null, app, manager);
	}

	private IntentServiceController<? extends IntentService> run(Intent intent) {
		shadowOf(app).clearBroadcastIntents();
		return Robolectric.buildIntentService(manager, intent).create();
	}

	private List<String> broadcasts() {
		// Stripping the station-specific prefix leaves bare names such as "PLAYLIST_SAVED", so one
		// assertion works for every variant.
		String prefix = PKG + "Radio" + station + ".PlaylistManager.broadcast.";
		String[] names = shadowOf(app).getBroadcastIntents().stream().map(i -> i.getAction().replace(prefix, ""))
				.toArray(String[]::new);
		return Arrays.asList(names);
	}

	private String status() {
		// The manager stores STATUS in a preferences file named after it; mode 0 is MODE_PRIVATE.
		return app.getSharedPreferences(PKG + "Radio" + station + ".PlaylistManager", 0).getString("STATUS", null);
	}

	private void setCurrent(Playlist playlist) throws Exception {
		// The null receiver works because setCurrentPlaylist is static.
		manager.getDeclaredMethod("setCurrentPlaylist", Playlist.class).invoke(null, playlist);
	}

	private Playlist current() throws Exception {
		return (Playlist) manager.getDeclaredMethod("getCurrentPlaylist").invoke(null);
	}
}
