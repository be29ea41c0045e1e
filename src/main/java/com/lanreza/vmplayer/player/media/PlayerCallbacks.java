/*
 * Groups the engine-neutral listener interfaces. Each callback receives the MediaPlayerApi wrapper
 * that raised it, so handlers can react without knowing which engine is underneath.
 */
package com.lanreza.vmplayer.player.media;

public class PlayerCallbacks {

    public interface PreparedListener {
        void onPrepared(MediaPlayerApi player);
    }

    public interface CompletionListener {
        void onCompletion(MediaPlayerApi player);
    }

    public interface BufferingListener {
        void onBufferingUpdate(MediaPlayerApi player, int percent);
    }

    public interface ErrorListener {
        /**
         * what and extra carry the engine's own codes unchanged.
         */
        boolean onError(MediaPlayerApi player, int what, int extra);
    }

    public interface InfoListener {
        boolean onInfo(MediaPlayerApi player, int what, int extra);
    }
}
