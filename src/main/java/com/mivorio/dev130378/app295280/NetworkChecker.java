package com.mivorio.dev130378.app295280;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Tells whether the device has a network: some interface other than the loopback one is up.
 */
final class NetworkChecker {
	static boolean isAvailable() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				if (networkInterface.isUp() && !networkInterface.isLoopback()) {
					return true;
				}
			}
		} catch (SocketException e) {
		}
		return false;
	}
}
