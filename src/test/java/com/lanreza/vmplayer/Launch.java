/*
 * Runs the app once under Robolectric and prints what a user would see. Without a media property
 * it sets up MainActivity. With one, it builds a VIEW intent, lets the package manager pick the
 * activity, starts it, runs the first service the app asked for as MusicPlayService, and fires
 * surfaceCreated on the player's surface. It then advances the main looper thirty times and hands
 * print the activity's view tree, the latest showing dialog and each notification's custom layout.
 */
package com.lanreza.vmplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.net.URLConnection;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The start: Robolectric stands for the phone. Run as `mvn -q test -Dtest=Launch [-Dmedia=PATH_OR_URL]`.
 * It does only the host's part (the launcher, the decoder's media info, the surface, the service
 * runner, the clock) and prints what the screen and the notification show.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // An empty value means no media was given, so the launcher path is taken.
        String media = System.getProperty("media", "");
        Activity activity;
        if (media.isEmpty()) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        } else {
            // The decoder's part: every source opens, with three minutes of media.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
            // A value with a scheme is used as a Uri as is; anything else is a path, made absolute
            // against the working directory and turned into a file Uri.
            Uri uri = media.contains("://") ? Uri.parse(media) : Uri.fromFile(new File(media).getAbsoluteFile());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The type is guessed from the name's extension by the JDK's file-name map and is null
            // for an unknown extension, leaving only the data to match the manifest's filters.
            intent.setDataAndType(uri, URLConnection.getFileNameMap().getContentTypeFor(media));
            // If no activity's filter matches, target is null and the next line throws, ending the
            // run.
            ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(app, target.activityInfo.name);
            activity = Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent)
                    .setup().get();
            // Only the first recorded start is taken, and it is built as MusicPlayService whatever
            // component it names, then created and given one start command.
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                Robolectric.buildService(com.lanreza.vmplayer.player.music.MusicPlayService.class, service)
                        .create().startCommand(0, 1);
            }
            SurfaceView surface = activity.findViewById(R.id.surfaceViewPlayer);
            // Null when the started activity has no such view; then no surface is faked.
            if (surface != null) {
                ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
                // Robolectric creates no surface by itself, so each registered callback is told of
                // one here, as the system would once the view is laid out.
                for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
            }
        }
        // A few seconds of the phone's time; answers from the backend arrive on their own threads.
        for (int i = 0; i < 30; i++) {
            // Each round runs main-looper tasks due within 100 ms of fake time; the real sleep
            // lets background threads post work for the next round to deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        System.out.println("== screen: " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closed)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
        // The latest dialog may already have been dismissed, hence the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(nm).getAllNotifications()) {
            System.out.println("== notification: " + notification.tickerText);
            if (notification.contentView != null) {
                // The RemoteViews are inflated into real views under a throwaway parent so print
                // can read them.
                print(notification.contentView.apply(app, new FrameLayout(app)), "  ");
            }
        }
    }

    /**
     * Depth-first with a fixed indent, so output is flat. An invisible view hides its whole
     * subtree, groups print nothing themselves, texts print their content and other leaf views
     * with an id print their resource entry name.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view.getId() != View.NO_ID && !(view instanceof ViewGroup)) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
