package com.mivorio.dev130378.app295280;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** J1/J4: a screen's playlist from its arrays, its list rows, next/previous under each order and repeat mode, parcel and store. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	private static final String[] STATIONS = { "40971", "52825", "52827", "52828", "70142", "70143", "70144", "70145",
			"70146", "70147", "70150", "70151" };
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void eachScreenBuildsItsPlaylistFromItsArraysAndListsIt() {
		for (String station : STATIONS) {
			int files = array(station, "files");
			int types = array(station, "types");
			boolean expandable = Playlist.isExpandable(app, types, files);
			assertEquals(station, expandable, Arrays.asList(app.getResources().getStringArray(types)).contains("playlist"));
			if (expandable) {
				continue;
			}
			Playlist playlist = new PlaylistBuilder(app).setId("Radio" + station + "/radio_playlist_295280_130378_" + station)
					.withResources(app, files, array(station, "titles"), array(station, "descriptions"), types)
					.setExpandMode(ExpandMode.AUTOMATIC).setOwner("owner").build();
			assertTrue(playlist.getItem(0).getType().isLiveStream());
			assertTrue(playlist.getItem(1).isAsset());
			assertTrue(playlist.getItem(2).isCacheable());
			assertEquals("Radio" + station, playlist.getFolder());

			playlist.setCurrentIndex(1);
			PlaylistAdapter adapter = new PlaylistAdapter(app, playlist, app.getResources()
					.getIdentifier("audio_list_row_radio" + station, "layout", app.getPackageName()));
			assertEquals(3, adapter.getCount());
			assertEquals(playlist.getItem(2), adapter.getItem(2));
			View row = adapter.getView(2, null, new FrameLayout(app));
			assertEquals(playlist.getItem(2).getTitle(), ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
			assertEquals(0, ((ColorDrawable) row.getBackground()).getAlpha());
			assertNotEquals(0, ((ColorDrawable) adapter.getView(1, row, null).getBackground()).getAlpha());
		}
	}

	@Test
	public void sequentialOrderFollowsTheRepeatMode() {
		Playlist playlist = playlist(3);
		playlist.advance(AdvanceMode.MANUAL);
		assertEquals(0, playlist.getCurrentIndex());
		playlist.previous();
		assertEquals(2, playlist.getCurrentIndex());
		playlist.advance(AdvanceMode.MANUAL);
		assertEquals(0, playlist.getCurrentIndex());

		playlist.setRepeatMode(RepeatMode.ONE_TRACK);
		playlist.advance(AdvanceMode.AUTOMATIC);
		assertEquals(0, playlist.getCurrentIndex());
		playlist.advance(AdvanceMode.MANUAL);
		assertEquals(1, playlist.getCurrentIndex());

		playlist.setCurrentIndex(2);
		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		playlist.advance(AdvanceMode.AUTOMATIC);
		assertEquals(0, playlist.getCurrentIndex());
		playlist.setCurrentIndex(2);
		playlist.setRepeatMode(RepeatMode.OFF);
		playlist.advance(AdvanceMode.AUTOMATIC);
		assertEquals(-1, playlist.getCurrentIndex());
	}

	@Test
	public void shuffleVisitsEveryTrackOnceAndPreviousGoesBack() {
		Playlist playlist = playlist(8);
		playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
		Set<Integer> seen = new HashSet<Integer>();
		for (int i = 0; i < 8; i++) {
			int before = playlist.getCurrentIndex();
			playlist.advance(AdvanceMode.AUTOMATIC);
			seen.add(playlist.getCurrentIndex());
			if (before != -1) {
				int after = playlist.getCurrentIndex();
				playlist.previous();
				assertEquals(before, playlist.getCurrentIndex());
				playlist.setCurrentIndex(after);
			}
		}
		assertEquals(8, seen.size());
		playlist.advance(AdvanceMode.AUTOMATIC);
		assertEquals(-1, playlist.getCurrentIndex());

		playlist.setPlaylistMode(PlaylistMode.RANDOM);
		playlist.advance(AdvanceMode.MANUAL);
		assertTrue(playlist.isValidIndex(playlist.getCurrentIndex()));
	}

	@Test
	public void aPlaylistSurvivesTheParcelAndTheStore() throws Exception {
		Playlist playlist = new PlaylistBuilder("Radio1/list", "Title").withAuthor("Author")
				.addTracks(new String[] { "a.wav", "http://x/b" }, new String[] { "A", "B" }, new String[] { "d", null },
						new String[] { "asset", "stream" })
				.setPlaylistMode(PlaylistMode.SHUFFLE).setRepeatMode(RepeatMode.ALL_TRACKS).build();
		playlist.setCurrentIndex(1);
		playlist.setState(PlayerState.Paused);
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(playlist, 0);
		parcel.setDataPosition(0);
		Playlist copy = parcel.readParcelable(Playlist.class.getClassLoader());
		assertSame(playlist, copy);
		assertEquals(PlayerState.Paused, copy.getState());

		new PlaylistStore(playlist).save(app, "p.json");
		PlaylistStore store = new PlaylistStore();
		store.load(app, "p.json");
		assertTrue(System.currentTimeMillis() - store.timestamp < 60000);
		assertSame(playlist, store.getPlaylist(app));
	}

	private static void assertSame(Playlist expected, Playlist actual) {
		assertTrue(expected.matches(actual));
		assertEquals(expected.getTitle(), actual.getTitle());
		assertEquals(expected.getAuthor(), actual.getAuthor());
		assertEquals(expected.getPlaylistMode(), actual.getPlaylistMode());
		assertEquals(expected.getCurrentIndex(), actual.getCurrentIndex());
		assertEquals(expected.size(), actual.size());
		for (int i = 0; i < expected.size(); i++) {
			assertTrue(expected.getItem(i).isSameItem(actual.getItem(i)));
			assertEquals(expected.getItem(i).getDescription(), actual.getItem(i).getDescription());
		}
		actual.setPlaylistMode(PlaylistMode.SEQUENTIAL);
		actual.advance(AdvanceMode.AUTOMATIC);
		assertEquals(0, actual.getCurrentIndex());
	}

	private Playlist playlist(int size) {
		String[] names = new String[size];
		String[] types = new String[size];
		for (int i = 0; i < size; i++) {
			names[i] = "http://127.0.0.1/" + i;
			types[i] = "file";
		}
		return new PlaylistBuilder("Radio1/list", "T").addTracks(names, names, names, types).build();
	}

	private int array(String station, String kind) {
		return app.getResources().getIdentifier("Radio" + station + "_track_" + kind, "array", app.getPackageName());
	}
}
