package com.mivorio.dev130378.app295280;

/**
 * Where a playlist manager stands with its playlist; kept by name in the manager's preferences and
 * sent by name in its broadcasts.
 */
public enum PlaylistStatus {
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING;
}
