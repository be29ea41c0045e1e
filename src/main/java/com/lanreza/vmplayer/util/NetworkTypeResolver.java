package com.lanreza.vmplayer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Names the active network, e.g. "wifi" or "mobile".
 */
public class NetworkTypeResolver {

	private Context context;

	public NetworkTypeResolver(Context context) {
		this.context = context;
	}

	/**
	 * The active network's type name in lowercase, or "none" without one.
	 */
	public String getType() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? "none" : info.getTypeName().toLowerCase();
	}
}
