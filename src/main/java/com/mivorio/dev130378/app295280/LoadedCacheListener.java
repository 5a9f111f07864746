package com.mivorio.dev130378.app295280;

/**
 * Sends the state changes of a cache that the loader receiver has put in place out as the
 * service's STATUS_CHANGE broadcast.
 */
final class LoadedCacheListener implements CacheListener {
	private final AudioCacheService$AudioCacheLoaderReceiver receiver;

	LoadedCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged(String uri, CacheStatus status) {
		receiver.service.broadcastStatusChange(uri, status);
	}
}
