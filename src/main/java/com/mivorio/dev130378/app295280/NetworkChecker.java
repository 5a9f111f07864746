package com.mivorio.dev130378.app295280;

import android.os.Environment;

/**
 * Tells whether the external storage that holds the audio cache folder is mounted, so cached
 * files can be written and deleted.
 */
final class NetworkChecker {
	static boolean isAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
