/*
 * Relays Apollo MediaPlayer errors, with their what and extra codes unchanged, to a
 * PlayerCallbacks.ErrorListener. It reports the ApolloPlayer wrapper and returns the listener's
 * result to Apollo.
 */
package com.lanreza.vmplayer.player.media;

class ApolloErrorAdapter implements com.UCMobile.Apollo.MediaPlayer.OnErrorListener {
    final ApolloPlayer owner;
    final PlayerCallbacks.ErrorListener listener;

    ApolloErrorAdapter(ApolloPlayer owner, PlayerCallbacks.ErrorListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public boolean onError(com.UCMobile.Apollo.MediaPlayer mp, int what, int extra) {
        return listener.onError(owner, what, extra);
    }
}
