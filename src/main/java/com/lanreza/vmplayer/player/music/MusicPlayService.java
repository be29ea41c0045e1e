/*
 * Plays one audio URL in the background with a framework MediaPlayer and keeps an ongoing
 * notification with play/pause and close buttons. Commands arrive two ways: start intents whose
 * MSG extra selects play, pause, stop, resume, seek or a handler message, and broadcasts from the
 * notification's own buttons, handled by ControlReceiver. paused, songUrl and songName are shared
 * by both paths and by updateNotification, which draws the button from paused. Pausing and closing
 * save the current position to PlayRecordStore; closing stops the service, whose onDestroy
 * releases the player and removes the notification.
 */
package com.lanreza.vmplayer.player.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.lanreza.vmplayer.MainActivity;
import com.lanreza.vmplayer.R;
import com.lanreza.vmplayer.history.PlayRecordStore;

public class MusicPlayService extends Service {
    /**
     * Created once in onCreate and reused for every song through reset; set to null only in
     * onDestroy.
     */
    MediaPlayer mediaPlayer;
    private ControlReceiver controlReceiver;
    /**
     * True only between pausePlayback and the next resumePlayback or startPlayback; resumePlayback
     * acts only when it is set.
     */
    boolean paused = false;
    String songUrl;
    String songName;
    int duration;
    int progress;
    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * MusicProgressHandler receives message 1 from startPlayback and from MSG_DURATION commands.
     */
    Handler handler = new MusicProgressHandler(this);

    @Override
    public IBinder onBind(Intent arg0) {
        // Started-only service: binding returns no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Receives the notification buttons' broadcasts; the activity listens for the same actions
        // to update its icons.
        controlReceiver = new ControlReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanreza.vmplayer.action.MUSIC_PLAY");
        filter.addAction("com.lanreza.vmplayer.action.MUSIC_PAUSE");
        filter.addAction("com.lanreza.vmplayer.action.MUSIC_SERVICE_STOP");
        registerReceiver(controlReceiver, filter);
        initNotification();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MusicCompletionListener(this));
        mediaPlayer.setOnErrorListener(new MusicErrorListener(this));
    }

    private void initNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        // FLAG_ONGOING_EVENT keeps the user from swiping the notification away. It is only posted
        // later, by updateNotification.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Every delivered intent replaces songUrl and songName before MSG is read, with null for a
        // missing extra. A missing MSG reads as 0.
        if (null != intent) {
            songUrl = intent.getStringExtra("url");
            songName = intent.getStringExtra("name");
            int msg = intent.getIntExtra("MSG", 0);
            if (msg == MusicPlayManager.MSG_PLAY) {
                startPlayback();
            } else if (msg == MusicPlayManager.MSG_PAUSE) {
                pausePlayback();
            } else if (msg == MusicPlayManager.MSG_STOP) {
                stopPlayback();
            } else if (msg == MusicPlayManager.MSG_RESUME) {
                resumePlayback();
            } else if (msg == MusicPlayManager.MSG_PROGRESS) {
                // progress is a position in milliseconds, handed straight to seekTo.
                progress = intent.getIntExtra("progress", 0);
                mediaPlayer.seekTo(progress);
            } else if (msg == MusicPlayManager.MSG_DURATION) {
                handler.sendEmptyMessage(1);
            }
            super.onStart(intent, startId);
        }
    }

    /**
     * Prepares the new songUrl asynchronously on the shared player; PreparedStarter then starts it
     * and records the duration. Failures such as a bad URL are printed, and playback simply
     * doesn't begin.
     */
    private void startPlayback() {
        try {
            paused = false;
            // reset returns the player to the idle state that setDataSource requires, whatever the
            // previous song left behind.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(songUrl);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new PreparedStarter(0));
            handler.sendEmptyMessage(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pausePlayback() {
        try {
            // Only a playing player is paused, so repeated pause commands don't save progress or
            // redraw twice.
            if (null != mediaPlayer && mediaPlayer.isPlaying()) {
                paused = true;
                mediaPlayer.pause();
                updateNotification();
                savePlaybackProgress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resumePlayback() {
        try {
            // Resumes only from this service's own pause, not after completion or stop.
            if (null != mediaPlayer && paused) {
                paused = false;
                mediaPlayer.start();
                updateNotification();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopPlayback() {
        try {
            if (null != mediaPlayer) {
                // After stop, the framework player must be prepared again before start. The
                // prepared listener last set by startPlayback stays registered and runs when this
                // preparation finishes.
                mediaPlayer.stop();
                mediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the notification posted under id -1 in updateNotification, then stops and
        // releases the player and clears the field.
        unregisterReceiver(controlReceiver);
        notificationManager.cancel(-1);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Rebuilds the whole RemoteViews from songName and paused each time. When paused, the button
     * shows play and broadcasts MUSIC_PLAY; otherwise it shows pause and broadcasts MUSIC_PAUSE.
     * ControlReceiver handles both.
     */
    final void updateNotification() {
        RemoteViews cMusicSmallNotificationView = new RemoteViews(this.getPackageName(), R.layout.music_notify);
        cMusicSmallNotificationView.setTextViewText(R.id.musicNotifyName, songName);
        Intent musicIntent = new Intent();
        if (paused) {
            cMusicSmallNotificationView.setImageViewResource(R.id.musicPlay, R.drawable.ic_player_play);
            musicIntent.setAction("com.lanreza.vmplayer.action.MUSIC_PLAY");
        } else {
            cMusicSmallNotificationView.setImageViewResource(R.id.musicPlay, R.drawable.ic_player_pause);
            musicIntent.setAction("com.lanreza.vmplayer.action.MUSIC_PAUSE");
        }
        cMusicSmallNotificationView.setOnClickPendingIntent(R.id.musicPlay, PendingIntent.getBroadcast(this, 0,
                musicIntent, 0));

        Intent closeIntent = new Intent();
        closeIntent.setAction("com.lanreza.vmplayer.action.MUSIC_SERVICE_STOP");
        cMusicSmallNotificationView.setOnClickPendingIntent(R.id.musicClose, PendingIntent.getBroadcast(this, 1,
                closeIntent, 1));

        notification.tickerText = songName;
        notification.icon = R.drawable.ic_launcher;

        Intent i = new Intent(this, MainActivity.class);
        // Tapping the notification body opens MainActivity; FLAG_UPDATE_CURRENT refreshes any
        // existing matching PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;
        notification.contentView = cMusicSmallNotificationView;
        notificationManager.notify(-1, notification);
    }

    private class ControlReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.lanreza.vmplayer.action.MUSIC_SERVICE_STOP")) {
                // Saves the position before stopSelf, because onDestroy then releases the player
                // and the position can no longer be read.
                savePlaybackProgress();
                MusicPlayService.this.stopSelf();
            } else if (action.equals("com.lanreza.vmplayer.action.MUSIC_PAUSE")) {
                pausePlayback();
            } else if (action.equals("com.lanreza.vmplayer.action.MUSIC_PLAY")) {
                resumePlayback();
            }
        }
    }

    /**
     * Starts playback once preparation finishes and seeks when startPosition is above 0;
     * startPlayback passes 0, so playback begins at the start. It then stores the duration in
     * milliseconds and posts the notification.
     */
    private final class PreparedStarter implements MediaPlayer.OnPreparedListener {
        private int startPosition;

        public PreparedStarter(int startPosition) {
            this.startPosition = startPosition;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            mediaPlayer.start();
            if (startPosition > 0) {
                mediaPlayer.seekTo(startPosition);
            }
            duration = mediaPlayer.getDuration();
            updateNotification();
        }
    }

    /**
     * Stores songUrl with the current position in milliseconds; does nothing once onDestroy has
     * cleared mediaPlayer.
     */
    private void savePlaybackProgress() {
        if (mediaPlayer != null) {
            PlayRecordStore.save(songUrl, mediaPlayer.getCurrentPosition());
        }
    }
}
