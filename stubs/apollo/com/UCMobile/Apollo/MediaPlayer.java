/*
 * Stand-in for the closed Apollo video SDK, which no registry serves. It hands the work to
 * android.media.MediaPlayer and has only the members the app calls.
 */
package com.UCMobile.Apollo;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Apollo's player, delegating every call to a platform MediaPlayer. Listeners are told about this
 * object, never the platform player.
 */
public class MediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    private final android.media.MediaPlayer player = new android.media.MediaPlayer();

    public MediaPlayer(Context context) {
    }

    /**
     * Declares no checked exception: an IOException comes back wrapped in a RuntimeException.
     */
    public void setDataSource(String path) {
        try {
            player.setDataSource(path);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        player.release();
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(mp -> listener.onPrepared(this));
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(mp -> listener.onCompletion(this));
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener((mp, percent) -> listener.onBufferingUpdate(this, percent));
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener((mp, what, extra) -> listener.onError(this, what, extra));
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        player.setOnInfoListener((mp, what, extra) -> listener.onInfo(this, what, extra));
    }
}
