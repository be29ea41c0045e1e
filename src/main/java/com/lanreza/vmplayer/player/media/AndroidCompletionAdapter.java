/*
 * Forwards the framework MediaPlayer's end-of-playback callback to a
 * PlayerCallbacks.CompletionListener. The raw player argument is dropped and the owning
 * AndroidPlayer is reported instead.
 */
package com.lanreza.vmplayer.player.media;

class AndroidCompletionAdapter implements android.media.MediaPlayer.OnCompletionListener {
    final AndroidPlayer owner;
    final PlayerCallbacks.CompletionListener listener;

    AndroidCompletionAdapter(AndroidPlayer owner, PlayerCallbacks.CompletionListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onCompletion(android.media.MediaPlayer mp) {
        listener.onCompletion(owner);
    }
}
