/*
 * Relays Apollo MediaPlayer info events to a PlayerCallbacks.InfoListener, keeping what and extra
 * as given. It reports the owning ApolloPlayer and returns the listener's handled flag to Apollo.
 */
package com.lanreza.vmplayer.player.media;

class ApolloInfoAdapter implements com.UCMobile.Apollo.MediaPlayer.OnInfoListener {
    final ApolloPlayer owner;
    final PlayerCallbacks.InfoListener listener;

    ApolloInfoAdapter(ApolloPlayer owner, PlayerCallbacks.InfoListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public boolean onInfo(com.UCMobile.Apollo.MediaPlayer mp, int what, int extra) {
        return listener.onInfo(owner, what, extra);
    }
}
