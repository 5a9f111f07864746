/*
 * Maps each PlaylistMode ordinal to a fixed case number, 1 for RANDOM, 2 for SEQUENTIAL and 3 for
 * SHUFFLE, for use by a switch.
 */
package com.mivorio.dev130378.app295280;

final class PlaybackOrderMap {
	static final int[] $SwitchMap$com$mivorio$dev130378$app295280$PlaybackOrder = new int[PlaylistMode.values().length];

	static {
		// If a constant is missing at run time, NoSuchFieldError is ignored and that slot keeps
		// the default 0.
		try {
			$SwitchMap$com$mivorio$dev130378$app295280$PlaybackOrder[PlaylistMode.RANDOM.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$mivorio$dev130378$app295280$PlaybackOrder[PlaylistMode.SEQUENTIAL.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$mivorio$dev130378$app295280$PlaybackOrder[PlaylistMode.SHUFFLE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
