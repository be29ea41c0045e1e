package com.lanreza.vmplayer.util;

import android.app.Activity;

/**
 * Marks the app as freshly installed again when the backend asks for a resetup.
 */
public class SetupHelper {

	/**
	 * The activity is not needed for the stored values.
	 */
	public SetupHelper(Activity activity) {
	}

	/**
	 * Both keys are protected, so the values persist; install_time is epoch seconds.
	 */
	public void resetup() {
		AppConfig.setConfig("first_install", "yes");
		AppConfig.setLong("install_time", System.currentTimeMillis() / 1000);
	}
}
