/*
 * Bridges the Apollo MediaPlayer's buffering-progress callback to a
 * PlayerCallbacks.BufferingListener. It forwards the percent unchanged and reports the
 * ApolloPlayer wrapper rather than the raw Apollo player.
 */
package com.lanreza.vmplayer.player.media;

class ApolloBufferingAdapter implements com.UCMobile.Apollo.MediaPlayer.OnBufferingUpdateListener {
    final ApolloPlayer owner;
    final PlayerCallbacks.BufferingListener listener;

    ApolloBufferingAdapter(ApolloPlayer owner, PlayerCallbacks.BufferingListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onBufferingUpdate(com.UCMobile.Apollo.MediaPlayer mp, int percent) {
        listener.onBufferingUpdate(owner, percent);
    }
}
