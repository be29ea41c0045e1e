package com.lanreza.vmplayer.util;

import android.widget.Toast;

import com.lanreza.vmplayer.R;
import com.lanreza.vmplayer.net.ShareInfoRequest;

/**
 * Hands the update answer to the updater; a failed request is shown only on a manual check.
 */
class UpdateInfoCallback implements ShareInfoRequest.Callback {

	final SoftUpdater updater;

	UpdateInfoCallback(SoftUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void onSuccess(int code, String body) {
		updater.parseUpdateResponse(body);
	}

	@Override
	public void onFailure(int code, Exception error) {
		if (updater.manualCheck)
			Toast.makeText(updater.activity, R.string.network_error, Toast.LENGTH_SHORT).show();
	}
}
