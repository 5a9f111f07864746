/*
 * Static network helpers: resolveUrl makes a possibly relative link absolute against a base,
 * isNetworkAllowed requires a connected, non-roaming Wi-Fi or Ethernet network, and isUrlReachable
 * probes a URL with an HTTP HEAD request. Checked exceptions are printed and turned into an empty
 * string or false.
 */
package com.mivorio.dev130378.app295280;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public final class NetworkUtils {
	/**
	 * A null relative URL gives "".
	 */
	public static String resolveUrl(String relativeUrl, String baseUrl) {
		String resultUrl = "";
		if(relativeUrl != null) {
			// Links that already start with http:, https: or rtsp: (any case) are returned
			// unchanged; the length tests keep substring in range.
			if(!(relativeUrl.length() > 4 && "http:".equalsIgnoreCase(relativeUrl.substring(0, 5)) || relativeUrl.length() > 5 && "https:".equalsIgnoreCase(relativeUrl.substring(0, 6)) || relativeUrl.length() > 4 && "rtsp:".equalsIgnoreCase(relativeUrl.substring(0, 5)))) {
				try {
					URI base = new URI(baseUrl);
					URI relative = new URI(relativeUrl);
					// Standard URI resolution, so a bare file name replaces the last path segment
					// of the base.
					URI resolved = base.resolve(relative);
					if(resolved != null) {
						resultUrl = resolved.toString();
						// A result that Android's URLUtil rejects becomes "", as does a syntax
						// error in either URI.
						if(!URLUtil.isValidUrl(resultUrl)) {
							resultUrl = "";
						}
					}
				} catch (URISyntaxException exception) {
					exception.printStackTrace();
					resultUrl = "";
				}
			} else {
				resultUrl = relativeUrl;
			}
		}

		return resultUrl;
	}

	public static boolean isNetworkAllowed(Context context) {
		NetworkInfo networkInfo = getActiveNetworkInfo(context);
		// Roaming, cellular or absent networks give false before the connection check is made.
		if(networkInfo != null && !networkInfo.isRoaming() && (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET || networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
			NetworkInfo activeInfo = getActiveNetworkInfo(context);
			return activeInfo != null && activeInfo.isConnected();
		}

		return false;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This returns null when no network is active, which both callers treat as not allowed.
		return cm.getActiveNetworkInfo();
	}

	public static boolean isUrlReachable(String url) {
		boolean reachable = false;
		// Null or empty input returns false without any network access.
		if(url != null && url.length() > 0) {
			try {
				URI uri = new URI(url);
				URL serverUrl = uri.toURL();
				// Does blocking I/O on the calling thread. A URL that is not HTTP or HTTPS fails
				// this cast with an exception that is not caught here.
				HttpURLConnection conn = (HttpURLConnection)serverUrl.openConnection();

				try {
					conn.setRequestMethod("HEAD");
					// Only status 200 counts; any other code, or an I/O failure, leaves false.
					reachable = conn.getResponseCode() == 200;
				} finally {
					// Runs even when reading the response code throws.
					conn.disconnect();
				}
			} catch (URISyntaxException exception) {
				exception.printStackTrace();
			} catch (MalformedURLException exception) {
				exception.printStackTrace();
			} catch (IOException exception) {
				exception.printStackTrace();
			}

			return reachable;
		} else {
			return false;
		}
	}
}
