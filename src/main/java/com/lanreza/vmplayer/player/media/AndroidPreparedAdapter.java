/*
 * Passes the framework MediaPlayer's prepared callback on to a PlayerCallbacks.PreparedListener.
 * It reports the owning AndroidPlayer so the listener can call play on the wrapper.
 */
package com.lanreza.vmplayer.player.media;

class AndroidPreparedAdapter implements android.media.MediaPlayer.OnPreparedListener {
    final AndroidPlayer owner;
    final PlayerCallbacks.PreparedListener listener;

    AndroidPreparedAdapter(AndroidPlayer owner, PlayerCallbacks.PreparedListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onPrepared(android.media.MediaPlayer mp) {
        listener.onPrepared(owner);
    }
}
