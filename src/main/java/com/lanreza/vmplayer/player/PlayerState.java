package com.lanreza.vmplayer.player;

import android.content.Context;

import com.lanreza.vmplayer.history.PlayRecordStore;
import com.lanreza.vmplayer.player.media.AndroidPlayer;
import com.lanreza.vmplayer.player.media.ApolloPlayer;
import com.lanreza.vmplayer.player.media.MediaPlayerApi;
import com.lanreza.vmplayer.util.Analytics;

import java.io.IOException;

/**
 * Process-wide video playback: the current media, its player and the player's state. The state
 * decides which player calls are allowed, so no call reaches the engine in a state it refuses.
 */
public class PlayerState {

    public enum CoreType {
        Android, Apollo
    }

    public enum ScaleMode {
        ExtrudeX, ExtrudeY, ExtrudeXY
    }

    /** No player, or it was released. */
    private static final int STATE_NONE = 0;
    /** Source loaded, waiting for a surface; PlayerActivity starts preparing. */
    static final int STATE_OPENED = 2;
    /** Preparing again after stop. */
    private static final int STATE_PREPARING = 3;
    static final int STATE_PREPARED = 4;
    private static final int STATE_STARTED = 5;
    private static final int STATE_PAUSED = 6;
    static final int STATE_COMPLETED = 7;
    private static final int STATE_STOPPED = 8;
    /** The engine reported an error; only release is allowed. */
    private static final int STATE_ERROR = -1;

    private static PlayerState instance;

    public static PlayerState getInstance() {
        if (instance == null)
            instance = new PlayerState();
        return instance;
    }

    /**
     * The core the next open uses. It stays when the player is destroyed.
     */
    public CoreType coreType = CoreType.Apollo;
    public ScaleMode scaleMode = ScaleMode.ExtrudeX;
    /** Milliseconds, read when the player is prepared. */
    public int duration;
    public int bufferPercent;

    private String url;
    private MediaPlayerApi player;
    private int state = STATE_NONE;

    /**
     * Starts a new media: its url is kept, and the duration and buffer percent of the last one are
     * cleared.
     */
    public void setMedia(String name, String url) {
        this.url = url;
        duration = 0;
        bufferPercent = 0;
    }

    /**
     * Makes a player for coreType and loads url into it (state 2). An earlier player is released.
     * A source that fails to load is only printed: preparing it then fails in surfaceCreated.
     */
    public void open(Context context, String url) {
        release();
        player = coreType == CoreType.Apollo ? new ApolloPlayer(context) : new AndroidPlayer();
        try {
            player.loadSource(url);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        state = STATE_OPENED;
    }

    /**
     * The current player, or null before open and after destroy.
     */
    public MediaPlayerApi getPlayer(Context context) {
        return player;
    }

    /**
     * 2 opened, 4 prepared, 7 completed; also 0 none, 3 preparing again, 5 playing, 6 paused, 8
     * stopped and -1 failed.
     */
    public int getState() {
        return state;
    }

    /**
     * Set by PlayerActivity: 4 when the player is prepared (the duration is read then), 7 when it
     * completed.
     */
    public void setState(int state) {
        this.state = state;
        if (state == STATE_PREPARED) duration = player.getDuration();
    }

    public boolean isPlaying() {
        return state == STATE_STARTED && player.isPlaying();
    }

    /**
     * Plays when prepared, paused or completed. After stop it prepares again, and the prepared
     * callback plays and restores the position. While opened or preparing it does nothing.
     */
    public void resume() {
        if (state == STATE_PREPARED || state == STATE_PAUSED || state == STATE_COMPLETED) {
            player.play();
            state = STATE_STARTED;
        } else if (state == STATE_STOPPED) {
            player.startPreparing();
            state = STATE_PREPARING;
        }
    }

    public void pause() {
        if (state == STATE_STARTED) {
            player.pause();
            state = STATE_PAUSED;
        }
    }

    public void stop() {
        if (state >= STATE_PREPARED) {
            player.stop();
            state = STATE_STOPPED;
        }
    }

    public void release() {
        if (player != null && state != STATE_NONE) {
            player.release();
        }
        state = STATE_NONE;
    }

    /**
     * Drops the player; coreType stays for the next open.
     */
    public void destroy() {
        player = null;
        state = STATE_NONE;
    }

    /**
     * The playback position in ms. Once completed it is 0; while no position can be read
     * (opened, preparing, stopped, failed) it is the one saved for the url.
     */
    public int getPosition() {
        if (state == STATE_COMPLETED) return 0;
        if (state == STATE_PREPARED || state == STATE_STARTED || state == STATE_PAUSED)
            return player.getPosition();
        return url != null ? PlayRecordStore.getPosition(url) : 0;
    }

    /**
     * The duration in ms, 0 without a prepared player.
     */
    public int getDuration() {
        return state >= STATE_PREPARED ? player.getDuration() : 0;
    }

    public void seek(int position) {
        if (state >= STATE_PREPARED && state <= STATE_COMPLETED) {
            player.seekToPosition(position);
        }
    }

    /**
     * Seeks to the position saved for the current url.
     */
    public void restoreSeek() {
        int position = PlayRecordStore.getPosition(url);
        if (position > 0) seek(position);
    }

    /**
     * Saves the position under the url; once completed that is 0, so the next open starts over.
     */
    public void saveRecord(String name, String url) {
        PlayRecordStore.save(url, getPosition());
    }

    /**
     * Logs the failure and marks the player failed, so that later calls leave the engine alone
     * until it is released.
     */
    public void reportError(String name, String url, String error) {
        state = STATE_ERROR;
        Analytics.getInstance().logEvent("vplayer_fail", "name", name, "url", url, "errorinfo", error);
    }
}
