/*
 * Shared singleton that holds the current song and drives playback through intents. play starts
 * the music service with the song as extras, broadcasts the play action through resume, logs an
 * analytics event and adds a history record. pause and resume only flip paused and broadcast an
 * action, while the static stop cancels a notification and stops the service. reportPlay stamps
 * startTime, which reportPlayFailure subtracts to log how long playback ran before failing.
 */
package com.lanreza.vmplayer.player.music;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lanreza.vmplayer.BaseApplication;
import com.lanreza.vmplayer.history.PlayRecord;
import com.lanreza.vmplayer.history.PlayRecordStore;
import com.lanreza.vmplayer.player.model.PlayingType;
import com.lanreza.vmplayer.util.Analytics;

public class MusicPlayManager {
	
	private static MusicPlayManager instance=null;
	
	
	
	public static MusicPlayManager getInstance()
	{
		if(instance==null)
			instance=new MusicPlayManager();
		return instance;
	}
	
	
	public String songName;
	public String songUrl;
	public boolean paused;
	private long startTime;
	public PlayingType playingType = PlayingType.PlayingType_Other;
	
	/**
	 * playingType is set before reportPlay runs so the logged event name matches this song; url
	 * must not be null, since it is dereferenced for the history record.
	 */
	public void play(Context context,String name, String url,PlayingType playingType) {
		this.playingType = playingType;
		paused = false;
		songName = name;
		songUrl=url;
		Intent intent = new Intent();
		intent.setAction("com.lanreza.vmplayer.MusicPlayService");
		intent.setPackage(context.getPackageName());
		intent.putExtra("url", url);
		intent.putExtra("name", name);
		intent.putExtra("MSG", MSG_PLAY);
		context.startService(intent);
		resume(context);
		getInstance().reportPlay(songName, songUrl);
		PlayRecordStore.add(new PlayRecord(name, url.toString(), this.playingType));
	}
	
	
	
	/**
	 * Codes for the MSG extra of service intents; this class sends only MSG_PLAY from play and
	 * MSG_PROGRESS from sendProgress.
	 */
	public static int MSG_PLAY=0;
	public static int MSG_PAUSE=1;
	public static int MSG_STOP=2;
	public static int MSG_RESUME=3;
	public static int MSG_PROGRESS=4;
	public static int MSG_DURATION=5;

	/**
	 * Hands a position to the service through another startService intent carrying MSG_PROGRESS,
	 * the current url and name, and the progress value.
	 */
	public void sendProgress(Context context,int progress)
	{
		Intent intent = new Intent();
		intent.setAction("com.lanreza.vmplayer.MusicPlayService");
		intent.setPackage(context.getPackageName());
		intent.putExtra("url", songUrl);
		intent.putExtra("name", songName);
		intent.putExtra("MSG", MSG_PROGRESS);
		intent.putExtra("progress", progress);
		context.startService(intent);
	}
	
	
	public void resume(Context context)
	{
		try {
			paused = false;
			Intent intent = new Intent();
			intent.setAction("com.lanreza.vmplayer.action.MUSIC_PLAY");
			context.sendBroadcast(intent);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void pause( Context context) {
		try {
			paused = true;
			Intent intent = new Intent();
			intent.setAction("com.lanreza.vmplayer.action.MUSIC_PAUSE");
			context.sendBroadcast(intent);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Static, so unlike pause it leaves this instance's paused flag alone; all steps share one
	 * try, so an exception in an earlier step skips stopping the service.
	 */
	public static void stop(Context context)
	{
		try {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(-1);
			BaseApplication.getInstance().getPlayerManager().getMusicPlayer().onStopped();
			Intent intent = new Intent();
			intent.setAction("com.lanreza.vmplayer.MusicPlayService");
			intent.setPackage(context.getPackageName());
			context.stopService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called when the service is stopped from outside, so the screen shows it paused.
	 */
	public void onStopped() {
		paused = true;
	}

	/**
	 * Also stamps startTime for reportPlayFailure; the event name follows playingType, e.g.
	 * PlayingType_Online logs mplayer_online, and a constant without a case logs nothing.
	 */
	public void reportPlay(String name,String songUrl){
		startTime = System.currentTimeMillis();
		switch (playingType) {
		case PlayingType_Sdcard:
			Analytics.getInstance().logEvent("mplayer_sdcard", "name", name,"url",songUrl);
			break;
		case PlayingType_Online:
			Analytics.getInstance().logEvent("mplayer_online", "name", name,"url",songUrl);
			break;
		case PlayingType_Other:
			Analytics.getInstance().logEvent("mplayer_other", "name", name,"url",songUrl);
			break;
		}
	}
	
	public void reportPlayFailure(String name,String songUrl,String errorInfo){
		// Milliseconds since the last reportPlay, e.g. play logged at 10000 and failure at 13500
		// gives duration 3500.
		long timeCount = System.currentTimeMillis() - startTime;
		switch (playingType) {
		case PlayingType_Sdcard:
			Analytics.getInstance().logEvent("mplayer_sdcard_fail", "name", name,"url",songUrl,"duration",timeCount,"errorinfo",errorInfo);
			break;
		case PlayingType_Online:
			Analytics.getInstance().logEvent("mplayer_online_fail", "name", name,"url",songUrl,"duration",timeCount,"errorinfo",errorInfo);
			break;
		case PlayingType_Other:
			Analytics.getInstance().logEvent("mplayer_other_fail", "name", name,"url",songUrl,"duration",timeCount,"errorinfo",errorInfo);
			break;
		}
	}
}
