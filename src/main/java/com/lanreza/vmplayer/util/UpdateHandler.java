package com.lanreza.vmplayer.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.lanreza.vmplayer.R;

/**
 * Download messages from SoftUpdater: 1 progress, 2 done, 3 exit after a forced update's installer
 * started, 4 failed. Progress goes to the notification when there is one, else to the dialog.
 */
class UpdateHandler extends Handler {

	final SoftUpdater updater;

	UpdateHandler(SoftUpdater updater) {
		super(Looper.getMainLooper());
		this.updater = updater;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (updater.notification != null) {
				updater.notification.contentView.setProgressBar(R.id.updateNotifyProgress, 100, updater.progress, false);
				updater.notification.contentView.setTextViewText(R.id.updateNotifyProgressTv, updater.progress + "%");
				updater.notificationManager.notify(updater.notificationId, updater.notification);
			} else {
				updater.progressBar.setProgress(updater.progress);
			}
			break;
		case 2:
			if (updater.notification != null)
				updater.notificationManager.cancel(updater.notificationId);
			updater.installApk();
			break;
		case 3:
			updater.activity.finish();
			break;
		case 4:
			Toast.makeText(updater.activity, "Download failed", Toast.LENGTH_SHORT).show();
			if (updater.notification != null)
				updater.notificationManager.cancel(updater.notificationId);
			break;
		}
	}
}
