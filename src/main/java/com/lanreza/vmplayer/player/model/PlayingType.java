package com.lanreza.vmplayer.player.model;

/**
 * Where a song comes from; MusicPlayActivity labels Sdcard "Local" and Online "Online".
 */
public enum PlayingType {
    PlayingType_Sdcard,
    PlayingType_Online,
    PlayingType_Other
}
