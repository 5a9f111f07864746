package com.mivorio.dev130378.app295280;

/**
 * The rules the screens' cache-sync tasks follow.
 */
final class PrefsHelper {
	/**
	 * A track's downloaded flag is kept while its cached file is there.
	 */
	static boolean canReadCache() {
		return true;
	}

	/**
	 * A download left QUEUED is started again.
	 */
	static boolean canWriteCache() {
		return true;
	}
}
