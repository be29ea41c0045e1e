package com.lanreza.vmplayer.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * The phone's country code as the SIM, the network or the locale gives it.
 */
public class DeviceInfo {

	private String country;

	/**
	 * SIM country first, then the network's, then the default locale's; the first non-empty wins.
	 */
	public String getCountry(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String code = tm.getSimCountryIso();
		if (code == null || code.equals(""))
			code = tm.getNetworkCountryIso();
		if (code == null || code.equals(""))
			code = Locale.getDefault().getCountry();
		return code;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
