package com.mivorio.dev130378.app295280;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Pauses the player while an interstitial is up. The track it paused is kept in pendingAudioItem;
 * when the ad closes, InterstitialAdListener calls restoreAudioService and resumes that track with
 * PLAY_IF_PAUSED.
 */
class InterstitialHelperBase {
	static Context pendingContext;
	static boolean audioPending;
	static boolean audioWasPlaying;
	static AudioItem pendingAudioItem;
	private static ServiceConnection audioConnection;

	/**
	 * Binds to a running player; once bound, a playing track is remembered and paused.
	 */
	static void pauseAudioService(Context context) {
		final Context appContext = context.getApplicationContext();
		pendingContext = appContext;
		audioPending = true;
		audioConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				AudioService audioService = (AudioService) ((ServiceBinder) binder).getService();
				if (audioService.isPlaying()) {
					audioWasPlaying = true;
					pendingAudioItem = audioService.getCurrentItem();
					appContext.startService(new Intent(audioService.getPauseAction(), null, appContext, AudioService.class));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		appContext.bindService(new Intent(AudioService.ACTION_START, null, appContext, AudioService.class), audioConnection, 0);
	}

	/**
	 * Releases the binding made for the ad.
	 */
	static void restoreAudioService(Context context) {
		context.unbindService(audioConnection);
		audioConnection = null;
		audioPending = false;
	}
}
