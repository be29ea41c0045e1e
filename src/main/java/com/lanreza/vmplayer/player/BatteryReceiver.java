/*
 * Turns ACTION_BATTERY_CHANGED broadcasts into a percentage for PlayerActivity's controllerView;
 * other actions are ignored.
 */
package com.lanreza.vmplayer.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Shows the battery level on the player's controller: level 30 of scale 60 shows 50%.
 */
class BatteryReceiver extends BroadcastReceiver {

    final PlayerActivity activity;

    BatteryReceiver(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // A missing scale defaults to 100, so the level is taken as a percent; a missing level
            // gives 0.
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Integer division truncates: level 7 of scale 9 gives 700 / 9 = 77.
            activity.controllerView.setBattery(level * 100 / scale);
        }
    }
}
