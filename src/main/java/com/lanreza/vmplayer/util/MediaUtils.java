package com.lanreza.vmplayer.util;

import android.net.Uri;

import java.util.Locale;

/**
 * Helpers for media names and times.
 */
public class MediaUtils {

	/**
	 * The part after the last '/', percent-decoded: "/sdcard/My%20Song.mp3" gives "My Song.mp3".
	 */
	public static String getFileName(String path) {
		return Uri.decode(path.substring(path.lastIndexOf('/') + 1));
	}

	/**
	 * "mm:ss", or "h:mm:ss" from one hour on: 65000 gives "01:05", 3725000 gives "1:02:05".
	 */
	public static String formatTime(int ms) {
		int seconds = ms / 1000;
		int hours = seconds / 3600;
		if (hours > 0)
			return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
