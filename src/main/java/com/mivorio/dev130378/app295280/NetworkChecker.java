package com.mivorio.dev130378.app295280;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network: ConnectivityManager's active network is connected.
 * The services that ask hand in their context when they are created.
 */
final class NetworkChecker {
	static Context context;

	static boolean isAvailable() {
		NetworkInfo networkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
}
