package com.mivorio.dev130378.app295280;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

/**
 * Reads an audio cache index from the app's private file FILENAME and broadcasts it as LOADED, or
 * ERROR when it cannot be read. A file that does not exist yet loads as an empty index.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String file = intent.getStringExtra("com.mivorio.dev130378.app295280.extra.FILENAME");
		Intent i = new Intent();
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev130378.app295280.extra.FILENAME", file);
		try {
			AudioCacheMap cache = new AudioCacheMap();
			File f = getFileStreamPath(file);
			if (f.exists()) {
				byte[] data = new byte[(int) f.length()];
				DataInputStream in = new DataInputStream(openFileInput(file));
				try {
					in.readFully(data);
				} finally {
					in.close();
				}
				Parcel parcel = Parcel.obtain();
				try {
					parcel.unmarshall(data, 0, data.length);
					parcel.setDataPosition(0);
					cache = AudioCacheMap.CREATOR.createFromParcel(parcel);
				} finally {
					parcel.recycle();
				}
			}
			i.setAction("com.mivorio.dev130378.app295280.AudioCacheLoader.broadcast.LOADED");
			i.putExtra("com.mivorio.dev130378.app295280.extra.AUDIO_CACHE", cache);
		} catch (IOException | RuntimeException e) {
			i.setAction("com.mivorio.dev130378.app295280.AudioCacheLoader.broadcast.ERROR");
		}
		sendBroadcast(i);
	}
}
