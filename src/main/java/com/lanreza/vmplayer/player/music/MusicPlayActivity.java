/*
 * Shows the now-playing screen for audio handled by MusicPlayManager. On creation it plays any URI
 * passed in the launching intent, then draws the title, source label, play/pause button and a
 * spinning record from the manager's state. It never touches a player itself: button taps and
 * seek-bar drags go to the manager, and the screen follows playback through broadcasts for
 * progress, play, pause, completion, error and stop. The receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package com.lanreza.vmplayer.player.music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanreza.vmplayer.R;
import com.lanreza.vmplayer.player.IntentUriHelper;
import com.lanreza.vmplayer.player.model.PlayingType;
import com.lanreza.vmplayer.util.MediaUtils;

import java.util.Date;

public class MusicPlayActivity extends Activity implements View.OnClickListener {

    private ImageButton btnBack;
    private TextView tvHeaderName;
    private TextView tvHeaderDes;
    private TextView tvMusicCurrent;
    private TextView tvMusicTotal;
    private SeekBar seekbarMusic;
    private ImageButton btnMusicPlay;
    private ImageView musicRecordBg;
    /**
     * Shared manager instance; its songName, playingType and paused fields drive initUi and
     * onClick.
     */
    private MusicPlayManager musicPlayer;
    private MusicPlayReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_music);
        // Runs before initUi, so any play request from the intent reaches the manager before its
        // songName, playingType and paused fields are read.
        playFromIntent();
        musicPlayer = MusicPlayManager.getInstance();
        initUi();
        initReceiver();
    }

    /**
     * Plays the URI from the launching intent, if IntentUriHelper finds one, labelled with the
     * displayName extra or a derived name. Any exception is printed and swallowed, leaving the
     * screen to show whatever the manager already holds.
     */
    private void playFromIntent() {
        try {
            Intent intent = getIntent();
            Uri uri = IntentUriHelper.getUri(intent);
            if (null != uri) {
                String uriStr = uri.toString();
                String name = intent.getStringExtra("displayName");
                if (null == name || "".equals(name)) {
                    if (null == uri.getScheme() || uri.getScheme().equals("file")) {
                        name = MediaUtils.getFileName(uri.toString());
                    } else {
                        name = uri.getLastPathSegment();
                    }
                    if (null == name || "".equals(name)) {
                        name = String.valueOf(new Date().getTime());
                    }
                }
                String path = uri.getScheme() == null || uri.getScheme().equals("file") ? Uri.decode(uri.toString()) : uriStr;
                MusicPlayManager.getInstance().play(this, name, path, PlayingType.PlayingType_Other);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds views and listeners, then sets the header and play state from the manager's current
     * fields, so reopening the screen mid-song shows the right title and icon.
     */
    private void initUi() {
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        tvHeaderName = findViewById(R.id.tvHeaderName);
        if (musicPlayer.songName != null && !musicPlayer.songName.equals("")) {
            tvHeaderName.setText(musicPlayer.songName);
        }
        tvHeaderDes = findViewById(R.id.tvHeaderDes);
        tvHeaderDes.setVisibility(View.VISIBLE);
        // Header label by playingType: Sdcard shows Local and Online shows Online. Any other type,
        // including the Other type used by playFromIntent, hides the label.
        if (musicPlayer.playingType == PlayingType.PlayingType_Sdcard) {
            tvHeaderDes.setText("Local");
        } else if (musicPlayer.playingType == PlayingType.PlayingType_Online) {
            tvHeaderDes.setText("Online");
        } else {
            tvHeaderDes.setText("");
            tvHeaderDes.setVisibility(View.GONE);
        }
        tvMusicCurrent = findViewById(R.id.tvMusicCurrent);
        tvMusicTotal = findViewById(R.id.tvMusicTotal);
        seekbarMusic = findViewById(R.id.seekbarMusic);
        seekbarMusic.setOnSeekBarChangeListener(new MusicSeekBarChange());
        btnMusicPlay = findViewById(R.id.btnMusicPlay);
        btnMusicPlay.setOnClickListener(this);
        musicRecordBg = findViewById(R.id.music_record_bg);
        // paused picks the button icon and whether the record spins.
        if (musicPlayer.paused) {
            updatePauseState();
        } else {
            updatePlayState();
        }
    }

    /**
     * Listens for six playback actions. The play, pause and stop actions are the same ones the
     * service's notification buttons broadcast, so taps there update this screen too.
     */
    private void initReceiver() {
        receiver = new MusicPlayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanreza.vmplayer.action.MUSIC_CURRENT");
        filter.addAction("com.lanreza.vmplayer.action.MUSIC_COMPLETION");
        filter.addAction("com.lanreza.vmplayer.action.MUSIC_PLAY_ERROR");
        filter.addAction("com.lanreza.vmplayer.action.MUSIC_PLAY");
        filter.addAction("com.lanreza.vmplayer.action.MUSIC_PAUSE");
        filter.addAction("com.lanreza.vmplayer.action.MUSIC_SERVICE_STOP");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregisters only when registration happened, because unregistering an unknown receiver
        // throws IllegalArgumentException.
        if (receiver != null)
            unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Toggles on the manager's paused flag. The icon is not changed here; only the receiver's
        // play and pause handling changes it.
        if (v == btnMusicPlay) {
            if (musicPlayer.paused) {
                musicPlayer.resume(this);
            } else {
                musicPlayer.pause(this);
            }
        } else if (v == btnBack) {
            finish();
        }
    }

    private class MusicPlayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.lanreza.vmplayer.action.MUSIC_CURRENT")) {
                // Both extras default to -1 when missing. The bar's maximum is reset to the
                // duration on every update, so progress and drag positions share its units; for
                // example, currentTime 30000 with duration 120000 puts the thumb a quarter of the
                // way along.
                int playProgression = intent.getIntExtra("currentTime", -1);
                int duration = intent.getIntExtra("duration", -1);
                tvMusicCurrent.setText(MediaUtils.formatTime(playProgression));
                tvMusicTotal.setText(MediaUtils.formatTime(duration));
                seekbarMusic.setMax(duration);
                seekbarMusic.setProgress(playProgression);
            } else if (action.equals("com.lanreza.vmplayer.action.MUSIC_PLAY")) {
                updatePlayState();
            } else if (action.equals("com.lanreza.vmplayer.action.MUSIC_PAUSE")) {
                updatePauseState();
            } else if (action.equals("com.lanreza.vmplayer.action.MUSIC_COMPLETION")) {
                updatePauseState();
            } else if (action.equals("com.lanreza.vmplayer.action.MUSIC_SERVICE_STOP")) {
                finish();
            } else if (action.equals("com.lanreza.vmplayer.action.MUSIC_PLAY_ERROR")) {
                Toast.makeText(MusicPlayActivity.this, getString(R.string.play_error), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    private void updatePlayState() {
        btnMusicPlay.setBackgroundResource(R.drawable.music_pause_selector);
        setRecordPlay();
    }

    private void updatePauseState() {
        btnMusicPlay.setBackgroundResource(R.drawable.music_play_selector);
        setRecordPause();
    }

    /**
     * Reloads the rotating animation with a linear interpolator so the record turns at constant
     * speed; startAnimation replaces any animation already running on the view.
     */
    private void setRecordPlay() {
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotating);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        musicRecordBg.startAnimation(operatingAnim);
    }

    private void setRecordPause() {
        musicRecordBg.clearAnimation();
    }

    private class MusicSeekBarChange implements SeekBar.OnSeekBarChangeListener {

        /**
         * Only user drags are sent to the manager. setProgress calls from the MUSIC_CURRENT
         * handler report fromUser as false, so they don't loop back as seeks.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                musicPlayer.sendProgress(MusicPlayActivity.this, progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

}
