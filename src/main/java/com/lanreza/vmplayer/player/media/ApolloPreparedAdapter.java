/*
 * Passes the Apollo MediaPlayer's prepared callback to a PlayerCallbacks.PreparedListener. It
 * reports the owning ApolloPlayer so the listener can start playback through MediaPlayerApi.
 */
package com.lanreza.vmplayer.player.media;

class ApolloPreparedAdapter implements com.UCMobile.Apollo.MediaPlayer.OnPreparedListener {
    final ApolloPlayer owner;
    final PlayerCallbacks.PreparedListener listener;

    ApolloPreparedAdapter(ApolloPlayer owner, PlayerCallbacks.PreparedListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onPrepared(com.UCMobile.Apollo.MediaPlayer mp) {
        listener.onPrepared(owner);
    }
}
