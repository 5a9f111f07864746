package com.mivorio.dev130378.app295280;

/**
 * How a built playlist treats the remote lists among its tracks: AUTOMATIC replaces each with the
 * tracks it names.
 */
public enum ExpandMode {
	AUTOMATIC;
}
