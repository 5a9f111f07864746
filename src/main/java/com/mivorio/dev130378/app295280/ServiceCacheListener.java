package com.mivorio.dev130378.app295280;

/**
 * Sends the state changes of the service's cache out as its STATUS_CHANGE broadcast.
 */
final class ServiceCacheListener implements CacheListener {
	private final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String uri, CacheStatus status) {
		service.broadcastStatusChange(uri, status);
	}
}
