/*
 * Each time message 1 arrives, copies the service player's position into service.progress,
 * broadcasts it with the duration as the current-time action and reposts message 1 one second
 * later, so updates repeat every second until mediaPlayer is null.
 */
package com.lanreza.vmplayer.player.music;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class MusicProgressHandler extends Handler {
	 final MusicPlayService service;

	 MusicProgressHandler(MusicPlayService service) {
		super();
		this.service = service;
	 }

	 @Override
	 public void handleMessage(Message msg) {
		 if (msg.what == 1 && service.mediaPlayer != null) {
			 service.progress = service.mediaPlayer.getCurrentPosition();
			 Intent intent = new Intent();
			 intent.setAction("com.lanreza.vmplayer.action.MUSIC_CURRENT");
			 intent.putExtra("currentTime", service.progress);
			 intent.putExtra("duration", service.duration);
			 service.sendBroadcast(intent);
			 service.handler.sendEmptyMessageDelayed(1, 1000);
		 }
	 }
}
