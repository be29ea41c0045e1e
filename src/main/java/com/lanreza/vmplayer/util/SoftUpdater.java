/*
 * Checks the server for a newer build and handles the prompt, download and install.
 * requestUpdateInfo sends a request with an UpdateInfoCallback, and parseUpdateResponse stores the
 * latest and minimum versions, then either prompts directly on a manual check or lets checkUpdate
 * choose between a forced dialog and a weekly reminder. Both download entry points start a
 * DownloadThread that saves the APK and reports to an UpdateHandler by numbered messages.
 * installApk opens the file named by downloadDir and apkName only when its signatures match the
 * running app.
 */
package com.lanreza.vmplayer.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lanreza.vmplayer.BaseApplication;
import com.lanreza.vmplayer.MainActivity;
import com.lanreza.vmplayer.R;
import com.lanreza.vmplayer.net.ShareInfoRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

public class SoftUpdater {

	Activity activity;
	protected BaseApplication app;
	
	private String downloadUrl;
	private String updateContent;
	private String downloadDir;
	private String apkName;
	
	ProgressBar progressBar;
	NotificationManager notificationManager;
	Notification notification;
	int progress = 0;
	/**
	 * Checked after each chunk is written; once set, the download loop stops at that point.
	 */
	boolean cancelled = false;
	/**
	 * Labels the dialog's second button Exit, removes the download dialog's cancel button and
	 * makes installApk post message 3 after two seconds; parsing a response can set it.
	 */
	boolean forceUpdate = false;
	private Dialog progressDialog;
	int notificationId = 1;
	
	boolean manualCheck;
	
	public SoftUpdater(Activity activity) {
		this.activity = activity;
		app = BaseApplication.getInstance();
	}

	public void setManualCheck(boolean value) {
		manualCheck = value;
		requestUpdateInfo();
	}

	/**
	 * Versions compare as plain strings, character by character: with current 1.2.0 and latest
	 * 1.3.0, '2' sorts before '3', so a newer build is due.
	 */
	public void checkUpdate() {
		String lastVer = AppConfig.getConfig("applastver");
		String minVer = AppConfig.getConfig("appminver");
		String curVer = AppConfig.getConfig("appver");
		
		if (lastVer == null || lastVer.equals(""))
			return;

		if (curVer.compareTo(lastVer) >= 0){ // the same version or a newer one
			return;
		}
		
		// A minimum version above the current one forces the dialog; otherwise, when @pau is unset
		// or yes, the dialog shows only when now and the stored @put time are more than seven days
		// apart, and @put is then reset to now.
		if (minVer != null && !minVer.equals("") && minVer.compareTo(curVer) > 0) {
			forceUpdate = true;
			showUpdateDialog();
		} else if (AppConfig.getBoolean("@pau", true)) {		  
			// An unset @put reads as -1, so the first check always lands more than a week away.
			int nextTime = AppConfig.getInt("@put");
			long now = new Date().getTime() / 1000;

			int diffTime = nextTime - (int)now;
			diffTime = diffTime < 0 ? -diffTime :diffTime;
			if (diffTime > 7 * 24 * 3600) {
				AppConfig.setInt("@put", (int)now);
				showUpdateDialog();
			}
		}
	}
	
	/**
	 * Ignores any response without status 1. applastver and appminver are protected keys, so they
	 * persist in preferences, and a non-forced response leaves an earlier appminver in place.
	 */
	public void parseUpdateResponse(String jString) {
		try {
			JSONObject jsonData = new JSONObject(jString);
			if (jsonData == null || !jsonData.has("status")
					|| jsonData.getInt("status") != 1) {
				return;
			}

			if (jsonData.has("resetup") && jsonData.getInt("resetup") == 1) {
				new SetupHelper(activity).resetup();
			}

			if (jsonData.has("data")) {
				JSONObject data = jsonData.optJSONObject("data");
				String updateVer = data.optString("appver");
				updateContent = data.optString("content");
				forceUpdate = data.optBoolean("isforce", false);
				
				AppConfig.setConfig("applastver", updateVer);
				if (forceUpdate)
					AppConfig.setConfig("appminver", updateVer);

				// Spaces become underscores: an app name My App with version 2.1 gives My_App_2.1.
				apkName = toFileName(activity.getResources().getString(R.string.app_name) + "_" + updateVer);
				downloadUrl = data.optString("url");
				
				String ver = AppConfig.getConfig("appver");
				// A manual check compares the versions here and toasts when nothing is newer;
				// otherwise checkUpdate applies the forced and weekly rules.
				if (manualCheck) {
					
					if (updateVer.compareTo(ver) > 0) {
						showUpdateDialog();
					} else {
						Toast.makeText(activity, R.string.soft_update_latest, Toast.LENGTH_LONG).show();
					}
				} else {
					checkUpdate();
				}
				applySwitches(data.optJSONObject("switch"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showUpdateDialog() {
		String title = activity.getString(R.string.soft_update_title);
		String msg = activity.getString(R.string.soft_update_info);
		String update = activity.getString(R.string.soft_update_updatebtn);
		String ignore = activity.getString(R.string.soft_update_later);

		String hint = forceUpdate ? "Exit" : ignore;
		msg = updateContent != null ? updateContent : msg;

		ConfirmDialog updateDlg = new ConfirmDialog(title, msg, true, update, hint);
		updateDlg.show(new UpdateConfirmListener(this));
		
	}
	
	/**
	 * Back and outside taps cannot close the dialog, and a forced update gets no cancel button;
	 * the dialog exists before the thread starts, since the thread dismisses it on a forced
	 * update.
	 */
	final void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Downloading...");

		LayoutInflater inflater = LayoutInflater.from(activity);
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		progressBar = v.findViewById(R.id.update_progress);
		builder.setView(v);
		if(!forceUpdate)
			builder.setNegativeButton(R.string.soft_update_cancel, new DownloadCancelListener(this));
		progressDialog = builder.create();
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		
		DownloadThread dt = new DownloadThread();
		dt.start();
	}

	final void showDownloadNotification() {
		Toast.makeText(activity, "Start the download", Toast.LENGTH_SHORT).show();
		notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "VidMate Update";
		notification.contentView = new RemoteViews(app.getPackageName(), R.layout.update_notify);
		Intent intent=new Intent(activity, MainActivity.class); 
		notification.contentIntent = PendingIntent.getActivity(activity, notificationId, intent, 0);
		notificationManager.notify(notificationId, notification);
		DownloadThread dt = new DownloadThread();
		dt.start();
	}

	private class DownloadThread extends Thread {
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				// With no mounted external storage nothing is downloaded and no message is sent.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					String sdRoot = Environment.getExternalStorageDirectory() + "/";
					downloadDir = sdRoot + "download";
					URL url = new URL(downloadUrl);
					conn = (HttpURLConnection) url.openConnection();
					conn.connect();

					int filelength = conn.getContentLength();
					is = conn.getInputStream();
					File file = new File(downloadDir);
					if (!file.exists())
						file.mkdir();

					File apkFile = new File(downloadDir, apkName);
					fos = new FileOutputStream(apkFile);

					byte buf[] = new byte[1024];
					int numread = 0, total = 0;

					do {
						numread = is.read(buf);
						total += numread;
						// Example: 51200 of 1024000 bytes gives 5; message 1 goes out only after
						// the percent rises by 2 or more, limiting UI updates.
						int progressTemp = (int) (((float) total / filelength) * 100);
						if (progressTemp - progress >= 2) {
							progress = progressTemp;
							handler.sendEmptyMessage(1);
						}

						// This check follows the progress step and precedes the write, so a read
						// of -1 at stream end is never written; message 2 is sent then.
						if (numread <= 0) {
							handler.sendEmptyMessage(2); 
							break;
						}

						fos.write(buf, 0, numread);
					} while (!cancelled);
				}
			} catch (Exception e) {
				// Any failure sends message 4; finally closes the file, stream and connection
				// either way.
				handler.sendEmptyMessage(4);
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) fos.close();
					if (is != null) is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (conn != null) conn.disconnect();
			}
			
			if(forceUpdate)
				progressDialog.dismiss();
		}
	}

	final void installApk() {
		File apkFile = new File(downloadDir, apkName);
		if(apkFile.exists() && isSignedLikeApp(apkFile)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
					"application/vnd.android.package-archive");
			activity.startActivity(intent);
			if(forceUpdate)
				handler.sendEmptyMessageDelayed(3, 2000);
		}
	}

	private Handler handler = new UpdateHandler(this);
	
	/**
	 * True only when the archive and the installed app give the same package name and element-wise
	 * equal signature arrays; missing signatures or any exception give false.
	 */
	private boolean isSignedLikeApp(File apkFile) {
		try {
			PackageManager pm = activity.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || installed.signatures.length == 0)
				return false;
			return installed.packageName.equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private String toFileName(String name){
		return name.replaceAll(" ", "_");
	}
	
	
	public void requestUpdateInfo() {
		ShareInfoRequest req = new ShareInfoRequest() ;
    	
        req.params.put("os_ver", Build.VERSION.SDK_INT);
        // Sends the API level and the stored latest version, or the running appver when none is
        // stored yet.
        String lastVer = AppConfig.getConfig("applastver");
        if (lastVer == null || lastVer.equals(""))
        	lastVer = AppConfig.getConfig("appver");
        req.params.put("lastver", lastVer);
		
		req.prepare("url_signin", 0, new UpdateInfoCallback(this));
		req.execute();
	}
	
	/**
	 * Stores three server switches under the protected adsdk keys; optString turns a missing
	 * switch into an empty string, which is stored as is.
	 */
	private void applySwitches(JSONObject switches) {
		if (switches != null) {
			//switch status
			String status_9apps_sdk = switches.optString("show_9apps_sdk");
			String status_9apps_silent = switches.optString("download_9apps_silent");
			String status_9apps_banner = switches.optString("show_9apps_banner");
			
			AppConfig.setConfig("adsdk", status_9apps_sdk);
			AppConfig.setConfig("adsdk_silent", status_9apps_silent);
			AppConfig.setConfig("adsdk_banner", status_9apps_banner);
		} 
	}
}
