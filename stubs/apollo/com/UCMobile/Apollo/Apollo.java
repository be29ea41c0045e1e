/*
 * Stand-in for the closed Apollo video SDK, which no registry serves. It has no native library of
 * its own: playback is handed to android.media.MediaPlayer (see MediaPlayer in this package).
 */
package com.UCMobile.Apollo;

/**
 * SDK-wide switches.
 */
public class Apollo {

    /**
     * Where the SDK would load its native library from. The stand-in loads none, so the flag has
     * no effect.
     */
    public static void setLoadLibraryFromAppLibPath(boolean fromAppLibPath) {
    }
}
