package com.lanreza.vmplayer.player;

/**
 * Runs after a playback error: a failed Apollo core is retried once on the Android core by
 * recreating the screen; a failed Android core closes it.
 */
class RestartRunnable implements Runnable {

    final PlayerActivity activity;

    RestartRunnable(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        PlayerState playerState = PlayerState.getInstance();
        if (playerState.coreType == PlayerState.CoreType.Apollo) {
            playerState.coreType = PlayerState.CoreType.Android;
            activity.recreate();
        } else {
            activity.finish();
        }
    }
}
