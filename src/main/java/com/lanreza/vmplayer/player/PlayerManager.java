package com.lanreza.vmplayer.player;

import com.lanreza.vmplayer.player.music.MusicPlayManager;

/**
 * The application's entry to its players.
 */
public class PlayerManager {

    public MusicPlayManager getMusicPlayer() {
        return MusicPlayManager.getInstance();
    }
}
