/*
 * Relays framework MediaPlayer errors to a PlayerCallbacks.ErrorListener, with the AndroidPlayer
 * wrapper as the source and the what and extra codes unchanged.
 */
package com.lanreza.vmplayer.player.media;

class AndroidErrorAdapter implements android.media.MediaPlayer.OnErrorListener {
    final AndroidPlayer owner;
    final PlayerCallbacks.ErrorListener listener;

    AndroidErrorAdapter(AndroidPlayer owner, PlayerCallbacks.ErrorListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
        // The listener's boolean goes straight back to the framework, where false makes it also
        // invoke the completion listener.
        return listener.onError(owner, what, extra);
    }
}
