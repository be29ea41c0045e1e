/*
 * Keeps one Application object reachable through a static field set in onCreate, loads AppConfig,
 * and registers itself for activity lifecycle callbacks. Those callbacks track one activity, the
 * last one created or resumed, and clear it only when that same activity is destroyed.
 * ConfirmDialog reads getCurrentActivity to own its dialogs.
 */
package com.lanreza.vmplayer;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lanreza.vmplayer.player.PlayerManager;
import com.lanreza.vmplayer.util.AppConfig;

/**
 * Loads the settings at start and remembers the activity in front, which dialogs are shown over.
 */
public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Null until onCreate runs, so getInstance returns null before then.
     */
    private static BaseApplication instance;

    private final PlayerManager playerManager = new PlayerManager();

    private Activity currentActivity;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppConfig.init(this);
        // Registered before any activity is created, so the first activity is tracked too.
        registerActivityLifecycleCallbacks(this);
    }

    public PlayerManager getPlayerManager() {
        return playerManager;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Also set on create, so a dialog shown from an activity's onCreate already has an owner.
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // A destroyed activity that is no longer the tracked one leaves the newer one in place;
        // otherwise getCurrentActivity returns null until another activity is created or resumed.
        if (currentActivity == activity) currentActivity = null;
    }
}
