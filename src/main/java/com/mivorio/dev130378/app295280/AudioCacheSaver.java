/*
 * Turns the given AudioCacheMap into bytes with writeToParcel and marshall, writes them to the
 * private file, then broadcasts the outcome along with the file name.
 */
package com.mivorio.dev130378.app295280;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the audio cache index AUDIO_CACHE to the app's private file FILENAME and broadcasts
 * SAVED, or ERROR when it cannot be written.
 */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String file = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.FILENAME");
		AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev130378.app295280.extra.AUDIO_CACHE");
		Parcel parcel = Parcel.obtain();
		// Writing the map itself, not wrapped as a Parcelable, gives exactly the bytes
		// AudioCacheLoader hands to CREATOR.createFromParcel.
		cache.writeToParcel(parcel, 0);
		byte[] data = parcel.marshall();
		parcel.recycle();
		Intent i = new Intent("com.mivorio.dev130378.app295280.AudioCacheSaver.broadcast.SAVED");
		try {
			FileOutputStream out = openFileOutput(file, MODE_PRIVATE);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			i.setAction("com.mivorio.dev130378.app295280.AudioCacheSaver.broadcast.ERROR");
		}
		// The category and file name are added whether the write succeeded or not, so one filter
		// on the default category catches both SAVED and ERROR.
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev130378.app295280.extra.FILENAME", file);
		sendBroadcast(i);
	}
}
