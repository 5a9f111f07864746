package com.mivorio.dev130378.app295280;

/**
 * What happens when a track ends: stop at the end of the list, play the track again, or start the
 * list over.
 */
public enum RepeatMode {
	OFF,
	ONE_TRACK,
	ALL_TRACKS;
}
