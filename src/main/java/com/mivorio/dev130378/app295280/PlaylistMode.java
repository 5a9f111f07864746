package com.mivorio.dev130378.app295280;

/**
 * The order in which next and previous walk a playlist: as listed, through a shuffled sequence, or
 * to a random track each time.
 */
public enum PlaylistMode {
	SEQUENTIAL,
	SHUFFLE,
	RANDOM;
}
