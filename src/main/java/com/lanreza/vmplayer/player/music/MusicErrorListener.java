/*
 * Reports a player error with its what and extra codes to analytics, broadcasts the error action
 * and stops the service.
 */
package com.lanreza.vmplayer.player.music;

import android.content.Intent;
import android.media.MediaPlayer;

class MusicErrorListener implements MediaPlayer.OnErrorListener{

    final MusicPlayService service;

	MusicErrorListener(MusicPlayService service) {
		super();
		this.service = service;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		String errorInfo = "error what:"+what+" extra:"+extra;
		MusicPlayManager.getInstance().reportPlayFailure(service.songName, service.songUrl, errorInfo);
		Intent intent = new Intent();
		intent.setAction("com.lanreza.vmplayer.action.MUSIC_PLAY_ERROR");
		service.sendBroadcast(intent);
		service.stopSelf();
		// True tells MediaPlayer the error is handled, so the completion listener is not called as
		// well.
		return true;
	}

}
