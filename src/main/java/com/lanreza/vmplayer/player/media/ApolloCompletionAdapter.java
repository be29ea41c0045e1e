/*
 * Forwards the Apollo MediaPlayer's completion callback to a PlayerCallbacks.CompletionListener.
 * It hands over the owning ApolloPlayer, so listeners work only with MediaPlayerApi.
 */
package com.lanreza.vmplayer.player.media;

class ApolloCompletionAdapter implements com.UCMobile.Apollo.MediaPlayer.OnCompletionListener {
    final ApolloPlayer owner;
    final PlayerCallbacks.CompletionListener listener;

    ApolloCompletionAdapter(ApolloPlayer owner, PlayerCallbacks.CompletionListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onCompletion(com.UCMobile.Apollo.MediaPlayer mp) {
        listener.onCompletion(owner);
    }
}
