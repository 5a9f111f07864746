package com.mivorio.dev130378.app295280;

import android.os.AsyncTask;

/**
 * Runs a FileDeleteTask's work on a background thread and hands its result back on the main
 * thread.
 */
final class BackgroundTask extends AsyncTask<String, Void, Boolean> {
	private final FileDeleteTask task;

	BackgroundTask(FileDeleteTask task) {
		this.task = task;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		return task.doInBackground(paths);
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		task.onPostExecute(deleted);
	}
}
