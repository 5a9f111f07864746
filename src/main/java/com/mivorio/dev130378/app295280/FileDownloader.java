/*
 * Each request runs on the IntentService's single worker thread, while onStartCommand runs on the
 * main thread as each intent arrives, so currentUri and cancelled are shared across the two
 * threads and are volatile. A CANCEL sets the flag before it is queued, and the copy loop reads it
 * between reads. When the queued CANCEL's own turn comes it does nothing. The final broadcast adds
 * AUTOPLAY, copied from the request, and ERROR_MESSAGE, which is empty on success.
 */
package com.mivorio.dev130378.app295280;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads FROM_URI to TO_PATH, one request at a time, and reports DOWNLOADING, then DOWNLOADED,
 * CANCELLED or ERROR by broadcast. The body goes to a ".part" file that is renamed once complete.
 * A response that is not 200 or whose type is one of UNACCEPTABLE_MIME_TYPES is an error. CANCEL
 * is handled on arrival and stops the download in progress for its URI.
 */
public class FileDownloader extends IntentService {
	private volatile String currentUri = "";
	private volatile boolean cancelled;

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A CANCEL only counts when it names the URI being downloaded now. currentUri is empty
		// between downloads, so a CANCEL for a request still in the queue does not stop it.
		if (intent != null && "com.mivorio.dev130378.app295280.FileDownloader.action.CANCEL".equals(intent.getAction())
				&& currentUri.equals(intent.getStringExtra("com.mivorio.dev130378.app295280.extra.FROM_URI"))) {
			cancelled = true;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if ("com.mivorio.dev130378.app295280.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			return;
		}
		String uri = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.FROM_URI");
		String path = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.TO_PATH");
		currentUri = uri;
		// Cleared for each request, so a cancel that arrived just as the previous download ended
		// does not stop this one.
		cancelled = false;
		sendBroadcast(result("DOWNLOADING", uri, path));

		String action = "DOWNLOADED";
		String message = "";
		File part = new File(path + ".part");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setRequestProperty("Accept", intent.getStringExtra("com.mivorio.dev130378.app295280.extra.ACCEPT_HEADER"));
			try {
				int code = conn.getResponseCode();
				String type = conn.getContentType();
				ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.mivorio.dev130378.app295280.extra.UNACCEPTABLE_MIME_TYPES");
				if (code != HttpURLConnection.HTTP_OK) {
					action = "ERROR";
					message = "HTTP " + code;
				} else if (type != null && unacceptable != null && unacceptable.contains(type.split(";")[0].trim())) {
					action = "ERROR";
					message = "Unacceptable type " + type;
				} else {
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(part);
					try {
						byte[] buffer = new byte[8192];
						int n;
						// The flag is tested before every read, so a cancel stops the copy before
						// the next 8192-byte buffer is fetched.
						while (!cancelled && (n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
						}
					} finally {
						out.close();
						in.close();
					}
					if (cancelled) {
						action = "CANCELLED";
					} else if (!part.renameTo(new File(path))) {
						action = "ERROR";
						message = "Cannot write " + path;
					}
				}
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			action = "ERROR";
			message = e.toString();
		}
		// On success the part file has already been renamed away, so only the other outcomes leave
		// one to remove.
		if (!action.equals("DOWNLOADED")) {
			part.delete();
		}
		// Cleared before the final broadcast, so a later CANCEL for this URI cannot mark the next
		// request cancelled.
		currentUri = "";

		Intent i = result(action, uri, path);
		i.putExtra("com.mivorio.dev130378.app295280.extra.AUTOPLAY", intent.getBooleanExtra("com.mivorio.dev130378.app295280.extra.AUTOPLAY", false));
		i.putExtra("com.mivorio.dev130378.app295280.extra.ERROR_MESSAGE", message);
		sendBroadcast(i);
	}

	private Intent result(String action, String uri, String path) {
		Intent i = new Intent("com.mivorio.dev130378.app295280.FileDownloader.broadcast." + action);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev130378.app295280.extra.FROM_URI", uri);
		i.putExtra("com.mivorio.dev130378.app295280.extra.TO_PATH", path);
		return i;
	}
}
