/*
 * Relays Google Mobile Ads interstitial events to an InterstitialController. On close, it also
 * restores audio that InterstitialHelperBase paused, using that class's static pending context,
 * flags and item.
 */
package com.mivorio.dev130378.app295280;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
    final InterstitialController controller;

    InterstitialAdListener(InterstitialController controller) {
        this.controller = controller;
    }


    @Override
    public final void onAdClosed() {
        // Cleared first, so the controller sees no current ad by the time notifyClosed runs at the
        // end.
        this.controller.currentAd = null;
        Context context = InterstitialHelperBase.pendingContext;
        // Audio work runs only when both a pending context and the audioPending flag are set.
        if (context != null && InterstitialHelperBase.audioPending) {
            InterstitialHelperBase.restoreAudioService(context);
            // resume the audio item that was paused for the interstitial
            if (InterstitialHelperBase.pendingAudioItem != null) {
                Intent audioIntent = new Intent("com.mivorio.dev130378.app295280.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
                audioIntent.putExtra("com.mivorio.dev130378.app295280.extra.AUDIO_ITEM", InterstitialHelperBase.pendingAudioItem);
                context.startService(audioIntent);
                InterstitialHelperBase.pendingAudioItem = null;
            } else {
                // With no saved item there is nothing to resume, so only the playing flag is
                // cleared.
                InterstitialHelperBase.audioWasPlaying = false;
            }
        }
        // The pending context is cleared on every close, whether or not audio was restored.
        InterstitialHelperBase.pendingContext = null;
        this.controller.notifyClosed();
    }

    @Override
    public final void onAdFailedToLoad(int i) {
        String message = "onAdFailedToLoad " + i;
        // A failure calls notifyLoaded just as a success does, then drops the current ad and
        // schedules a retry.
        this.controller.notifyLoaded();
        this.controller.currentAd = null;
        this.controller.scheduleRetry();
    }

    @Override
    public final void onAdLoaded() {
        this.controller.notifyLoaded();
    }
}
