package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the service a file the cache reports ready for playing, and any cache error, while the
 * service waits for a track to download.
 */
public class AudioService$AudioCacheServiceReceiver extends BroadcastReceiver {
	final AudioService service;

	public AudioService$AudioCacheServiceReceiver(AudioService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.mivorio.dev130378.app295280.AudioCache.broadcast.ERROR".equals(intent.getAction())) {
			service.cacheFailed();
		} else if (intent.getBooleanExtra("com.mivorio.dev130378.app295280.extra.AUTOPLAY", false)) {
			service.playCached(intent.getStringExtra("com.mivorio.dev130378.app295280.extra.FROM_URI"),
					intent.getStringExtra("com.mivorio.dev130378.app295280.extra.TO_PATH"));
		}
	}
}
