package com.lanreza.vmplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanreza.vmplayer.R;
import com.lanreza.vmplayer.util.MediaUtils;

/**
 * The controller over the video: title, battery, current and total time, seek bar, play/pause,
 * back and fullscreen. While it is shown and no drag is going on it refreshes once a second.
 */
public class PlayerControllerView extends FrameLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    PlayerActivity activity;
    /**
     * True while a gesture on the screen or a seek bar drag is going on; the refresh then leaves
     * the position alone.
     */
    boolean dragging;

    private PlayerState player;
    private ImageButton playButton;
    private SeekBar seekBar;
    private TextView titleText;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private ImageView batteryImage;
    /** The last level from setBattery, shown once the layout is inflated. */
    private int battery = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!isShowing()) return;
            if (!dragging) refresh();
            handler.postDelayed(this, 1000);
        }
    };

    public PlayerControllerView(Context context) {
        super(context);
    }

    /**
     * Inflates player_controller into this view and adds it to root the first time, then shows
     * it.
     */
    public void attachTo(FrameLayout root) {
        if (getParent() == null) {
            LayoutInflater.from(getContext()).inflate(R.layout.player_controller, this, true);
            playButton = findViewById(R.id.btnPlayerPlay);
            seekBar = findViewById(R.id.seekBarPlayer);
            titleText = findViewById(R.id.tvPlayerTitle);
            currentTimeText = findViewById(R.id.tvPlayerCurrentTime);
            totalTimeText = findViewById(R.id.tvPlayerTotalTime);
            batteryImage = findViewById(R.id.ivPlayerBattery);
            playButton.setOnClickListener(this);
            findViewById(R.id.btnPlayerBack).setOnClickListener(this);
            findViewById(R.id.btnPlayerFullsc).setOnClickListener(this);
            seekBar.setOnSeekBarChangeListener(this);
            setBattery(battery);
            root.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        show();
    }

    /**
     * Does nothing visible before attachTo.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        handler.removeCallbacks(ticker);
        ticker.run();
    }

    public void hide() {
        setVisibility(View.GONE);
        handler.removeCallbacks(ticker);
    }

    public boolean isShowing() {
        return getParent() != null && getVisibility() == View.VISIBLE;
    }

    public void setPlayer(PlayerState player) {
        this.player = player;
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Moves the seek bar and the current time to ms.
     */
    public void updateProgress(int ms) {
        if (seekBar == null) return;
        seekBar.setProgress(ms);
        currentTimeText.setText(MediaUtils.formatTime(ms));
    }

    /**
     * 0-24% shows player_battery_0, 25-49% _1, 50-74% _2, 75% and more _3.
     */
    public void setBattery(int percent) {
        battery = percent;
        if (batteryImage == null) return;
        int[] images = {R.drawable.player_battery_0, R.drawable.player_battery_1,
                R.drawable.player_battery_2, R.drawable.player_battery_3};
        batteryImage.setImageResource(images[Math.min(percent / 25, 3)]);
    }

    private void refresh() {
        int duration = player.getDuration();
        seekBar.setMax(duration);
        totalTimeText.setText(MediaUtils.formatTime(duration));
        updateProgress(player.getPosition());
        playButton.setImageResource(player.isPlaying() ? R.drawable.ic_player_pause : R.drawable.ic_player_play);
    }

    @Override
    public void onClick(View v) {
        if (v == playButton) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.resume();
            }
            playButton.setImageResource(player.isPlaying() ? R.drawable.ic_player_pause : R.drawable.ic_player_play);
        } else {
            activity.onClick(v);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            player.seek(progress);
            currentTimeText.setText(MediaUtils.formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        dragging = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        dragging = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(ticker);
    }
}
