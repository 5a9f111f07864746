package com.mivorio.dev130378.app295280;

import java.io.File;

/**
 * Deletes a cached track's file. Once it is gone the service marks the track not downloaded and
 * READY and broadcasts DELETED; a file that cannot be deleted is reported as an error.
 */
final class FileDeleteTask {
	private final AudioCacheService service;
	private final String uri;
	private final String path;

	FileDeleteTask(AudioCacheService service, String uri, String path) {
		this.service = service;
		this.uri = uri;
		this.path = path;
	}

	boolean doInBackground(String... paths) {
		boolean deleted = true;
		for (String p : paths) {
			deleted = new File(p).delete() && deleted;
		}
		return deleted;
	}

	void onPostExecute(boolean deleted) {
		if (deleted) {
			service.setDownloaded(uri, false);
			service.setStatus(uri, CacheStatus.READY);
			service.broadcastDeleted(uri, path);
		} else {
			service.broadcastFileError(path);
		}
	}
}
