/*
 * Relays framework MediaPlayer info events to a PlayerCallbacks.InfoListener, keeping their what
 * and extra codes unchanged. It reports the owning AndroidPlayer instead of the raw player and
 * returns the listener's handled flag to the framework.
 */
package com.lanreza.vmplayer.player.media;

class AndroidInfoAdapter implements android.media.MediaPlayer.OnInfoListener {
    final AndroidPlayer owner;
    final PlayerCallbacks.InfoListener listener;

    AndroidInfoAdapter(AndroidPlayer owner, PlayerCallbacks.InfoListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
        return listener.onInfo(owner, what, extra);
    }
}
