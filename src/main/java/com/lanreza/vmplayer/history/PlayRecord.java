package com.lanreza.vmplayer.history;

import com.lanreza.vmplayer.player.model.PlayingType;

/**
 * One entry of the play history, keyed by url. Videos carry a duration, songs a PlayingType;
 * position is the saved millisecond offset to resume from.
 */
public class PlayRecord {
    public String name;
    public String url;
    public int duration;
    public PlayingType type;
    public int position;

    public PlayRecord(String name, String url, int duration) {
        this.name = name;
        this.url = url;
        this.duration = duration;
    }

    public PlayRecord(String name, String url, PlayingType type) {
        this.name = name;
        this.url = url;
        this.type = type;
    }
}
