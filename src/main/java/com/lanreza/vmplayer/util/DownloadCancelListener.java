package com.lanreza.vmplayer.util;

import android.content.DialogInterface;

/**
 * Stops the download loop after its current chunk; no done message follows.
 */
class DownloadCancelListener implements DialogInterface.OnClickListener {

	final SoftUpdater updater;

	DownloadCancelListener(SoftUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		updater.cancelled = true;
	}
}
