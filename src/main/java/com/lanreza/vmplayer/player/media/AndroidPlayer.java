/*
 * Implements MediaPlayerApi over the platform android.media.MediaPlayer by delegating each call
 * one to one, under a null check on the wrapped player. Getters return 0 or false when there is no
 * player. Each listener setter wraps a PlayerCallbacks listener in an Android adapter that hands
 * back this wrapper, so callers never touch the framework object. The framework's state rules
 * still apply: call loadSource before startPreparing, and call play only after the prepared
 * listener fires.
 */
package com.lanreza.vmplayer.player.media;

import android.view.SurfaceHolder;

import java.io.IOException;

public class AndroidPlayer implements MediaPlayerApi {
    /**
     * Created in the constructor; every method tests it for null before delegating.
     */
    private android.media.MediaPlayer player;

    public AndroidPlayer() {
        player = new android.media.MediaPlayer();
    }

    @Override
    public void loadSource(String resourcePath) throws IOException {
        // Throws IOException from the framework if the source can't be opened. Must be called
        // before startPreparing.
        if (player != null) player.setDataSource(resourcePath);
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
        // msec is a position in milliseconds, the same unit that getPosition and getDuration
        // return.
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
    public void setKeepScreenOn(boolean screenOn) {
        if (player != null) player.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void bindSurface(SurfaceHolder holder) {
        if (player != null) player.setDisplay(holder);
    }

    @Override
    public void startPreparing() {
        // Returns at once; readiness is signalled through the listener installed by
        // setPreparedListener.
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
            // Each call replaces the previous prepared listener, because the framework keeps only
            // one. A fresh adapter is built each time, with this wrapper as its owner.
            player.setOnPreparedListener(new AndroidPreparedAdapter(this, listener));
        }
    }

    @Override
    public void setCompletionListener(final PlayerCallbacks.CompletionListener listener) {
        if (player != null) {
            player.setOnCompletionListener(new AndroidCompletionAdapter(this, listener));
        }
    }

    @Override
    public void setBufferingListener(final PlayerCallbacks.BufferingListener listener) {
        if (player != null) {
            player.setOnBufferingUpdateListener(new AndroidBufferingAdapter(this, listener));
        }
    }

    @Override
    public void setErrorListener(final PlayerCallbacks.ErrorListener listener) {
        if (player != null) {
            player.setOnErrorListener(new AndroidErrorAdapter(this, listener));
        }
    }

    @Override
    public void setInfoListener(final PlayerCallbacks.InfoListener listener) {
        if (player != null) {
            player.setOnInfoListener(new AndroidInfoAdapter(this, listener));
        }
    }
}
