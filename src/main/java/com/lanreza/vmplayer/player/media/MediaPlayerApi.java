/*
 * Declares the engine-neutral player contract that AndroidPlayer and ApolloPlayer each fulfil. It
 * covers source loading, asynchronous preparation, transport control, surface binding and video
 * size, plus event listeners that take PlayerCallbacks types.
 */
package com.lanreza.vmplayer.player.media;

import android.view.SurfaceHolder;

import java.io.IOException;

public interface MediaPlayerApi {

    /**
     * May throw IOException when the implementation cannot open the source.
     */
    void loadSource(String resourcePath) throws IOException;

    int getPosition();

    int getDuration();

    boolean isPlaying();

    void seekToPosition(int msec);

    void play();

    void pause();

    void stop();

    void release();

    void setKeepScreenOn(boolean screenOn);

    void bindSurface(SurfaceHolder holder);

    void startPreparing();

    int getVideoWidth();

    int getVideoHeight();

    void setPreparedListener(PlayerCallbacks.PreparedListener listener);

    void setCompletionListener(PlayerCallbacks.CompletionListener listener);

    void setBufferingListener(PlayerCallbacks.BufferingListener listener);

    void setErrorListener(PlayerCallbacks.ErrorListener listener);

    void setInfoListener(PlayerCallbacks.InfoListener listener);
}
