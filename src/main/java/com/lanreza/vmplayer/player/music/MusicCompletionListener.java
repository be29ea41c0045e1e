/*
 * On playback completion, resets the service's saved progress, rewinds the service player to zero,
 * marks it paused, refreshes its notification and broadcasts the completion action.
 */
package com.lanreza.vmplayer.player.music;

import android.content.Intent;
import android.media.MediaPlayer;

class MusicCompletionListener implements MediaPlayer.OnCompletionListener {

	final MusicPlayService service;
	
	MusicCompletionListener(MusicPlayService service) {
		super();
		this.service = service;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		service.progress = 0;
		service.mediaPlayer.seekTo(0);
		service.paused = true;
		service.updateNotification();
		Intent intent = new Intent();
		intent.setAction("com.lanreza.vmplayer.action.MUSIC_COMPLETION");
		service.sendBroadcast(intent);
	}

}
