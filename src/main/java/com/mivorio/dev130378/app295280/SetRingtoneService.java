/*
 * Work arrives as an IntentService request, so each request runs on the service's worker thread,
 * one at a time. onHandleIntent reads the extras and hands the copy and MediaStore registration to
 * copyToMediaStore, which pushes the bytes through copy. The returned content Uri then becomes the
 * default for the requested type. The outcome always goes out as a single broadcast restricted to
 * this app's package.
 */
package com.mivorio.dev130378.app295280;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sets a track (AUDIO_ITEM) as the ringtone, notification or alarm sound (RINGTONE_TYPE, a
 * RingtoneManager type): copies it, a bundled asset under AUDIO_FOLDER or else the remote file, to
 * the shared folder of that kind, registers it in MediaStore as that kind and makes it the default
 * with RingtoneManager. Answers RINGTONE_SET, or ERROR for a live stream or when a step fails.
 */
public class SetRingtoneService extends IntentService {
	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra("com.mivorio.dev130378.app295280.SetRingtoneService.AUDIO_ITEM");
		String folder = intent.getStringExtra("com.mivorio.dev130378.app295280.SetRingtoneService.AUDIO_FOLDER");
		// A missing type extra falls back to the phone ringtone.
		int type = intent.getIntExtra("com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		String result = "ERROR";
		// Live streams are never copied, so the broadcast for them stays ERROR.
		if (!item.getType().isLiveStream()) {
			try {
				RingtoneManager.setActualDefaultRingtoneUri(this, type, copyToMediaStore(item, folder, type));
				result = "RINGTONE_SET";
			} catch (IOException | SecurityException e) {
			}
		}
		// The action is the class prefix plus RINGTONE_SET or ERROR, and setPackage keeps other
		// apps from receiving it.
		sendBroadcast(new Intent("com.mivorio.dev130378.app295280.SetRingtoneService." + result)
				.addCategory(Intent.CATEGORY_DEFAULT).setPackage(getPackageName()));
	}

	private Uri copyToMediaStore(AudioItem item, String folder, int type) throws IOException {
		String url = item.getUrl();
		String fileName = Uri.parse(url).getLastPathSegment();
		// Alarm and notification get their own shared folders; every other type, including
		// TYPE_ALL, lands in the ringtones folder.
		String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
				: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
		InputStream in;
		// An empty or null folder opens the asset by its bare name; folder "sounds" with "a.mp3"
		// opens "sounds/a.mp3".
		if (item.isAsset()) {
			in = getAssets().open(folder == null || folder.length() == 0 ? url : folder + "/" + url);
		} else {
			in = new URL(url).openStream();
		}
		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			// The MIME type is guessed from the extension alone and is null for an unknown one.
			values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(fileName));
			// At most one of the three flags is true, and none for a type other than ringtone,
			// notification or alarm.
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
			// From API 29 the row is inserted first with a relative path and the bytes are written
			// through the resolver, since direct paths to shared storage can't be used.
			if (Build.VERSION.SDK_INT >= 29) {
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
				Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				// A failed insert becomes an IOException, which onHandleIntent turns into ERROR.
				if (uri == null) {
					throw new IOException("Media entry could not be created");
				}
				copy(in, getContentResolver().openOutputStream(uri));
				return uri;
			}
			// Before API 29 the file is written straight into the public folder and then
			// registered by its DATA path.
			File file = new File(Environment.getExternalStoragePublicDirectory(directory), fileName);
			file.getParentFile().mkdirs();
			copy(in, new FileOutputStream(file));
			values.put(MediaStore.MediaColumns.DATA, file.getPath());
			return getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getPath()), values);
		} finally {
			// This close also covers exits that never reach copy, such as a failed insert.
			in.close();
		}
	}

	/**
	 * Moves the data in 8192-byte chunks until read returns -1, and closes both streams even when
	 * a read or write fails.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
