/*
 * Bridges the framework MediaPlayer's buffering callback to a PlayerCallbacks.BufferingListener.
 * It passes the AndroidPlayer wrapper in place of the raw player, so listeners only see
 * MediaPlayerApi.
 */
package com.lanreza.vmplayer.player.media;

class AndroidBufferingAdapter implements android.media.MediaPlayer.OnBufferingUpdateListener {
    final AndroidPlayer owner;
    final PlayerCallbacks.BufferingListener listener;

    AndroidBufferingAdapter(AndroidPlayer owner, PlayerCallbacks.BufferingListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
        listener.onBufferingUpdate(owner, percent);
    }
}
