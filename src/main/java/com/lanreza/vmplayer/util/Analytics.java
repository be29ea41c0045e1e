package com.lanreza.vmplayer.util;

import android.util.Log;

/**
 * Event log. No analytics service is rebuilt here: each event and its key/value pairs are only
 * written to the Android log under the tag "Analytics".
 */
public class Analytics {

	private static Analytics instance;

	public static Analytics getInstance() {
		if (instance == null)
			instance = new Analytics();
		return instance;
	}

	/**
	 * keyValues alternate key and value, e.g. "name", "a", "url", "b" logs "name=a url=b".
	 */
	public void logEvent(String name, Object... keyValues) {
		StringBuilder line = new StringBuilder(name);
		for (int i = 0; i + 1 < keyValues.length; i += 2)
			line.append(' ').append(keyValues[i]).append('=').append(keyValues[i + 1]);
		Log.i("Analytics", line.toString());
	}

	public void track(String name, Object... keyValues) {
		logEvent(name, keyValues);
	}
}
