/*
 * Implements MediaPlayerApi over the Apollo MediaPlayer, which is built from a Context. It mirrors
 * AndroidPlayer call for call, so code holding a MediaPlayerApi can switch engines without change.
 * Each method delegates under a null check on the wrapped player, and getters fall back to 0 or
 * false. Listener setters wrap PlayerCallbacks listeners in Apollo adapter objects that report
 * this wrapper as the event source. Callers that switch engines still follow the same order: load
 * the source, set listeners, start preparing, then play.
 */
package com.lanreza.vmplayer.player.media;

import android.content.Context;
import android.view.SurfaceHolder;

public class ApolloPlayer implements MediaPlayerApi {
    /**
     * Built in the constructor and tested for null by every method before use.
     */
    private com.UCMobile.Apollo.MediaPlayer player;

    public ApolloPlayer(Context context) {
        player = new com.UCMobile.Apollo.MediaPlayer(context);
    }

    @Override
    public void loadSource(String source) {
        // Unlike AndroidPlayer, this method declares no checked IOException, even though the
        // interface allows one.
        if (player != null) player.setDataSource(source);
    }

    @Override
    public int getPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public void seekToPosition(int msec) {
        if (player != null) player.seekTo(msec);
    }

    @Override
    public void play() {
        if (player != null) player.start();
    }

    @Override
    public void pause() {
        if (player != null) player.pause();
    }

    @Override
    public void stop() {
        if (player != null) player.stop();
    }

    @Override
    public void release() {
        if (player != null) player.release();
    }

    @Override
    public void setKeepScreenOn(boolean enabled) {
        // enabled maps to Apollo's setScreenOnWhilePlaying, the same call AndroidPlayer makes on
        // its framework player.
        if (player != null) player.setScreenOnWhilePlaying(enabled);
    }

    @Override
    public void bindSurface(SurfaceHolder holder) {
        if (player != null) player.setDisplay(holder);
    }

    @Override
    public void startPreparing() {
        if (player != null) player.prepareAsync();
    }

    @Override
    public int getVideoWidth() {
        return player != null ? player.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return player != null ? player.getVideoHeight() : 0;
    }

    @Override
    public void setPreparedListener(final PlayerCallbacks.PreparedListener listener) {
        if (player != null) {
            // A new adapter is made on each call, holding this wrapper as the reported source. The
            // other listener setters below follow the same pattern.
            player.setOnPreparedListener(new ApolloPreparedAdapter(this, listener));
        }
    }

    @Override
    public void setCompletionListener(final PlayerCallbacks.CompletionListener listener) {
        if (player != null) {
            player.setOnCompletionListener(new ApolloCompletionAdapter(this, listener));
        }
    }

    @Override
    public void setBufferingListener(final PlayerCallbacks.BufferingListener listener) {
        if (player != null) {
            player.setOnBufferingUpdateListener(new ApolloBufferingAdapter(this, listener));
        }
    }

    @Override
    public void setErrorListener(final PlayerCallbacks.ErrorListener listener) {
        if (player != null) {
            player.setOnErrorListener(new ApolloErrorAdapter(this, listener));
        }
    }

    @Override
    public void setInfoListener(final PlayerCallbacks.InfoListener listener) {
        if (player != null) {
            player.setOnInfoListener(new ApolloInfoAdapter(this, listener));
        }
    }
}
