package com.mivorio.dev130378.app295280;

/**
 * Formats a playback position in milliseconds as m:ss.
 */
public final class TimeFormatter {
	public static String format(int millis) {
		int seconds = millis / 1000;
		int secondsOfMinute = seconds % 60;
		return seconds / 60 + (secondsOfMinute < 10 ? ":0" : ":") + secondsOfMinute;
	}
}
