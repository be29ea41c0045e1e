package com.lanreza.vmplayer.util;

/**
 * "Update" downloads in a dialog when forced, else with a notification; the negative button only
 * acts on a forced update, where it is "Exit".
 */
class UpdateConfirmListener implements ConfirmDialog.Listener {

	final SoftUpdater updater;

	UpdateConfirmListener(SoftUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void onPositive() {
		if (updater.forceUpdate)
			updater.showDownloadDialog();
		else
			updater.showDownloadNotification();
	}

	@Override
	public void onNegative() {
		if (updater.forceUpdate)
			updater.activity.finish();
	}
}
