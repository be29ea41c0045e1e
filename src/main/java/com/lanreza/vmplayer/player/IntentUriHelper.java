package com.lanreza.vmplayer.player;

import android.content.Intent;
import android.net.Uri;

/**
 * Reads the media URI that a VIEW intent carries.
 */
public class IntentUriHelper {

    /**
     * The intent's data URI, or null for a null intent or one without data.
     */
    public static Uri getUri(Intent intent) {
        return intent != null ? intent.getData() : null;
    }
}
