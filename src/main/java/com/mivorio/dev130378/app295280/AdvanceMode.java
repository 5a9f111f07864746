package com.mivorio.dev130378.app295280;

/**
 * Why a playlist moves to its next track: the user asked (MANUAL) or the current track ended
 * (AUTOMATIC), which is when the repeat mode applies.
 */
public enum AdvanceMode {
	MANUAL,
	AUTOMATIC;
}
