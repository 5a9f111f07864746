/*
 * Builds playlists whose tracks are numbered URLs and steps them with advance and previous. It
 * checks the resulting index under sequential order with each repeat mode, and under shuffle. An
 * index of -1 means no current track, both before the first advance and after the list runs out.
 */
package com.mivorio.dev130378.app295280;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

/** J4: next and previous under each order and repeat mode. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	@Test
	public void sequentialOrderFollowsTheRepeatMode() {
		Playlist playlist = playlist(3);
		// A new playlist has no current track, so the first advance lands on 0.
		playlist.advance(AdvanceMode.MANUAL);
		assertEquals(0, playlist.getCurrentIndex());
		// Going back from the first track wraps to the last: 0 becomes 2 in a three-track list.
		playlist.previous();
		assertEquals(2, playlist.getCurrentIndex());
		playlist.advance(AdvanceMode.MANUAL);
		assertEquals(0, playlist.getCurrentIndex());

		playlist.setRepeatMode(RepeatMode.ONE_TRACK);
		// ONE_TRACK repeats only on an automatic advance; the manual advance that follows still
		// moves from 0 to 1.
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
		// With repeat OFF, the automatic advance past the last track (2) ends play, leaving -1.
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
			// The first step starts from -1, which has no previous track to compare. Later steps
			// check that previous returns to the prior pick, then restore the pick so the shuffle
			// keeps going.
			if (before != -1) {
				int after = playlist.getCurrentIndex();
				playlist.previous();
				assertEquals(before, playlist.getCurrentIndex());
				playlist.setCurrentIndex(after);
			}
		}
		// Eight advances over eight tracks give eight distinct indices, so no track repeated. One
		// more advance has nothing left to play.
		assertEquals(8, seen.size());
		playlist.advance(AdvanceMode.AUTOMATIC);
		assertEquals(-1, playlist.getCurrentIndex());
	}

	private Playlist playlist(int size) {
		String[] names = new String[size];
		String[] types = new String[size];
		for (int i = 0; i < size; i++) {
			names[i] = "http://127.0.0.1/" + i;
			types[i] = "file";
		}
		// Each track uses its URL string for every text field; all tracks have the type "file".
		return new PlaylistBuilder("Radio1/list", "T").addTracks(names, names, names, types).build();
	}
}
