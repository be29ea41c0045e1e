/*
 * Full-screen player that takes a media Uri from its launch intent, plays it through the
 * PlayerState instance, and lets gestures change brightness, volume and position. onCreate
 * resolves the media and adds it to play history, and onResume opens the player and installs
 * listeners. surfaceCreated then binds the surface and starts preparing only when the state is
 * STATE_OPENED. onPrepared starts playback, restores the saved position and sizes the surface for
 * the scale mode. surfaceReady decides whether onResume resumes or reopens, and the back key, the
 * back button and completion each save a play record before finishing.
 */
package com.lanreza.vmplayer.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.UCMobile.Apollo.Apollo;
import com.lanreza.vmplayer.R;
import com.lanreza.vmplayer.history.PlayRecord;
import com.lanreza.vmplayer.history.PlayRecordStore;
import com.lanreza.vmplayer.player.media.MediaPlayerApi;
import com.lanreza.vmplayer.player.media.PlayerCallbacks;
import com.lanreza.vmplayer.util.MediaUtils;

import java.util.Date;

public class PlayerActivity extends Activity implements SurfaceHolder.Callback,
        View.OnClickListener, PlayerCallbacks.BufferingListener, PlayerCallbacks.CompletionListener,
        PlayerCallbacks.ErrorListener, PlayerCallbacks.InfoListener, PlayerCallbacks.PreparedListener {

    private TextView notifyText;
    private View progressLayout;
    private TextView bufferText;
    PlayerControllerView controllerView;

    /**
     * Non-null only from ACTION_DOWN to ACTION_UP or ACTION_CANCEL; each gesture gets a fresh
     * tracker.
     */
    private TouchGesture gestureTracker = null;
    /**
     * Music-stream volume as a fraction from 0 to 1 of maxVolume, so gesture deltas can be added
     * to it directly.
     */
    private float volumeLevel;
    private int maxVolume;
    private AudioManager audioManager;

    private PlayerState playerState = PlayerState.getInstance();
    private Uri mediaUri;
    private String displayName;

    /**
     * True from surfaceCreated until surfaceDestroyed; onResume uses it to choose between resuming
     * and reopening.
     */
    private boolean surfaceReady = false;
    private SurfaceView surfaceView;

    /**
     * Registered in onCreate for battery-changed broadcasts and unregistered in onDestroy.
     */
    private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        System.out.println("onCreate");

        setContentView(R.layout.activity_player);

        Apollo.setLoadLibraryFromAppLibPath(true);

        notifyText = findViewById(R.id.tvPlayerNotify);

        progressLayout = findViewById(R.id.layPlayerProgress);
        bufferText = findViewById(R.id.tvPlayerProgressBuffer);

        // The controller gets a back reference to this activity; onTouchEvent toggles its dragging
        // flag.
        controllerView = new PlayerControllerView(this);
        controllerView.activity = this;

        // May call finish() when no Uri can be read; the battery receiver is registered either
        // way.
        handleIntent(getIntent());

        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

    }

    /**
     * Display name fallback order: the "displayName" extra, then for a non-file scheme the last
     * path segment (a Uri ending in /v/clip.mp4 gives "clip.mp4"). File or scheme-less Uris use
     * MediaUtils.getFileName instead, and the last resort is the current time in milliseconds. Any
     * exception finishes the activity.
     */
    private void handleIntent(Intent intent)
    {
        try
        {
            Uri uri = IntentUriHelper.getUri(intent);
            if (uri != null)
            {
                mediaUri=uri;
                displayName=intent.getStringExtra("displayName");
                if(displayName==null || displayName.equals("")){
                    if(mediaUri.getScheme()!=null && !mediaUri.getScheme().equals("file")){
                        displayName=mediaUri.getLastPathSegment();
                    }else{
                        displayName= MediaUtils.getFileName(mediaUri.toString());
                    }
                    if(displayName==null){
                        displayName=String.valueOf(new Date().getTime());
                    }
                }

                // The history record takes playerState.duration as it reads right after setMedia.
                playerState.setMedia(displayName,mediaUri.toString());

                // 添加到播放记录
                PlayRecordStore.add(new PlayRecord(displayName,mediaUri.toString(),playerState.duration));
            }
            else
            {
                finish();
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
            finish();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        System.out.println("onConfigurationChanged");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume, or any resume after surfaceDestroyed, opens the media and wires the
        // player; otherwise the surface still exists and playback just continues.
        if (surfaceReady)
        {
            System.out.println("onResume start");
            playerState.resume();
        }
        else
        {
            System.out.println("onResume new");
            playerState.open(this, mediaUri.toString());
            initPlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("onPause");

        // 退出之前要保存position
        try
        {
            // The position is saved before pause and stop change it; any Throwable from these
            // calls is logged instead of propagating.
            PlayRecordStore.save(mediaUri.toString(),playerState.getPosition());

            playerState.pause();
            playerState.stop();
        }catch(Throwable ex)
        {
            ex.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        System.out.println("onDestroy");
        try
        {
            // Tears down the player state, then unregisters the battery receiver; failures are
            // only logged.
            playerState.release();
            playerState.destroy();
            if(batteryReceiver!=null) unregisterReceiver(batteryReceiver);
        }catch(Throwable ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Registers this activity for the five player callbacks and for surface callbacks, so
     * surfaceCreated can later bind the surface and start preparing.
     */
    private void initPlayer()
    {

        System.out.println("initPlayer");

        MediaPlayerApi player=playerState.getPlayer(this);
        player.setKeepScreenOn(true);
        player.setPreparedListener(this);
        player.setInfoListener(this);
        player.setBufferingListener(this);
        player.setCompletionListener(this);
        player.setErrorListener(this);

        surfaceView = findViewById(R.id.surfaceViewPlayer);
        SurfaceHolder holder=surfaceView.getHolder();
        holder.addCallback(this);
        // The Apollo core gets an RGBA_8888 surface format; any other core gets the push-buffers
        // surface type.
        if(playerState.coreType== PlayerState.CoreType.Apollo)
            holder.setFormat(PixelFormat.RGBA_8888);
        else
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);


        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Normalizes the level, so 9 on a maximum of 15 gives 0.6.
        volumeLevel /= maxVolume;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // On ACTION_DOWN a gesture starts: until ACTION_UP or ACTION_CANCEL every event feeds the
        // tracker, and its direction picks brightness or volume, seeking, or a controller toggle.
        // The method returns false in every case.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            gestureTracker = new TouchGesture( this);
            controllerView.dragging = true;
        }

        if (gestureTracker != null)
        {
            gestureTracker.handle(event);

            switch (gestureTracker.direction)
            {
                case UpDown:
                    notifyText.setVisibility(View.VISIBLE);
                    if (gestureTracker.brightness) //亮度
                    {

                        float b = getWindow().getAttributes().screenBrightness;
                        // A negative screenBrightness means the window follows the system setting,
                        // and it is taken as 1 so the delta has a base. For example 0.5 plus a
                        // delta of 0.2 gives 0.7 and shows "Brightness:70%"; results are clamped
                        // to 0.15..1.
                        if (b < 0) b = 1;
                        float newval = b + gestureTracker.getDelta();
                        if (newval > 1) newval = 1;
                        else if (newval < 0.15) newval = 0.15f;
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.screenBrightness = newval;
                        getWindow().setAttributes(lp);
                        notifyText.setText(String.format("Brightness:%d%%", (int) (newval * 100)));
                    }
                    else //音量
                    {
                        // Example with maxVolume 15: a level of 0.5 plus a delta of 0.25 gives
                        // 0.75, volume index 11, shown as "Voice:75%".
                        volumeLevel += gestureTracker.getDelta();
                        if (volumeLevel > 1) volumeLevel = 1;
                        if (volumeLevel < 0) volumeLevel = 0;
                        int volume = (int) (volumeLevel * maxVolume);
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                        notifyText.setText(String.format("Voice:%d%%", (int) (volumeLevel * 100)));
                    }
                    break;

                case LeftRight: //快进快退
                    notifyText.setVisibility(View.VISIBLE);
                    float delta = gestureTracker.getDelta();
                    if(delta!=0){
                        float duration=playerState.getDuration();
                        // The delta is negated and scaled by 0.85 of the duration, so a negative
                        // delta seeks forward. With delta -0.25 on a 400000-long item the offset
                        // is 85000, so from 100000 the seek goes to 185000. A target past the end,
                        // such as 450000, becomes 390000.
                        int offset=(int)(-delta*0.85f*duration);

                        int val=playerState.getPosition()+offset;
                        if(val<0) val=0;
                        if(val>(int)duration) val = Math.max((int)duration - 10000, 0); // 避免直接跳到尾部
                        playerState.seek(val);
                        controllerView.updateProgress(val);
                        notifyText.setText(String.format("Time:%s",MediaUtils.formatTime(val)));

                    }
                    break;

                case Click:
                    // A tap toggles the controller.
                    if (controllerView.isShowing())
                    {
                        controllerView.hide();
                    }
                    else
                    {
                        controllerView.show();
                    }

                    break;
            }
        }

        if ((event.getAction() == MotionEvent.ACTION_UP) ||
                (event.getAction() == MotionEvent.ACTION_CANCEL))
        {
            // Ending the gesture hides the notice and clears dragging. Dropping the tracker makes
            // later moves do nothing until the next ACTION_DOWN.
            notifyText.setVisibility(View.GONE);
            gestureTracker = null;
            controllerView.dragging = false;
        }
        return false;
    }



    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        System.out.println("surfaceCreated");

        surfaceReady = true;

        // Binds and prepares only in STATE_OPENED, which is after onResume has called open; a
        // failure shows a toast and finishes.
        if (playerState.getState() == PlayerState.STATE_OPENED)
        {
            try
            {
                MediaPlayerApi player = playerState.getPlayer(this);
                player.bindSurface(holder);
                player.startPreparing();
            }catch(Exception ex)
            {
                Toast.makeText(PlayerActivity.this, "play failed", Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
                finish();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        System.out.println("surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        System.out.println("surfaceDestroyed");
        try
        {
            // The player is released and destroyed here, so clearing surfaceReady makes the next
            // onResume reopen the media and call initPlayer again.
            surfaceReady = false;

            playerState.pause();
            playerState.release();
            playerState.destroy();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayerApi player) {
        System.out.println("onPrepared");

        // STATE_PREPARED must be set before setControllerView, which only lays out once the state
        // is at least that.
        playerState.setState(PlayerState.STATE_PREPARED);

        // Playback is resumed before restoreSeek, and the surface is laid out last.
        playerState.resume();

        progressLayout.setVisibility(View.GONE);

        playerState.restoreSeek();

        setControllerView();
    }

    @Override
    public void onBufferingUpdate(MediaPlayerApi player, int percent) {
        System.out.println("onBufferingUpdate");
        // Shows "Loading...N%"; reaching 100 hides the progress overlay, and the percent is kept
        // on playerState.
        bufferText.setText("Loading..." + percent + "%");
        if (percent >= 100) progressLayout.setVisibility(View.GONE);

        playerState.bufferPercent = percent;
    }

    @Override
    public void onCompletion(MediaPlayerApi player) {
        System.out.println("onCompletion");
        // Completion is marked before the record is saved.
        playerState.setState(PlayerState.STATE_COMPLETED);

        playerState.saveRecord(displayName,mediaUri.toString());

        finish();
    }

    @Override
    public boolean onInfo(MediaPlayerApi player, int what, int extra) {
        System.out.println("onInfo");
        // Returns false, leaving every info event unhandled.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPlayerFullsc: {
                // Cycles ExtrudeX to ExtrudeY to ExtrudeXY and back to ExtrudeX; the default case
                // catches ExtrudeXY and any other mode. The surface is then laid out again.
                switch (playerState.scaleMode)
                {
                    case ExtrudeX:
                        playerState.scaleMode = PlayerState.ScaleMode.ExtrudeY;
                        break;
                    case ExtrudeY:
                        playerState.scaleMode = PlayerState.ScaleMode.ExtrudeXY;
                        break;
                    default:
                        playerState.scaleMode = PlayerState.ScaleMode.ExtrudeX;
                        break;
                }
                setControllerView();
                break;
            }
            case R.id.btnPlayerBack: {
                // The back button saves the play record before finishing, as the hardware back key
                // does in onKeyDown.
                playerState.saveRecord(displayName,mediaUri.toString());
                finish();
                break;
            }
        }
    }

    private void setControllerView()
    {
        System.out.println("setControllerView");
        // Video size is read from the player, so layout happens only at STATE_PREPARED or later.
        // After sizing, the controller is attached to the root view and given the title.
        if (playerState.getState() >= PlayerState.STATE_PREPARED)
        {
            MediaPlayerApi player = playerState.getPlayer(this);
            int width = player.getVideoWidth();
            int height = player.getVideoHeight();

            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

            // A zero video dimension is replaced by the matching screen dimension, so the ratios
            // below stay finite.
            if (height == 0) height = screenHeight;
            if (width == 0) width = screenWidth;

            int newHeight, newWidth;

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();

            switch(playerState.scaleMode)
            {
                // ExtrudeX fills the screen width and keeps the aspect ratio: on a 1920x1080
                // screen a 1280x720 video becomes 1920x1080 and a 640x480 video becomes 1920x1440.
                case ExtrudeX:
                    newWidth = screenWidth;
                    newHeight = (int) ((float) height / width * newWidth);
                    layoutParams.width = newWidth;
                    layoutParams.height = newHeight;
                    break;
                // ExtrudeY fills the screen height and centers the result: a 640x480 video on a
                // 1920x1080 screen becomes 1440x1080.
                case ExtrudeY:
                    newHeight = screenHeight;
                    newWidth = (int) ((float) width / height * newHeight);
                    layoutParams.width = newWidth;
                    layoutParams.height = newHeight;
                    layoutParams.gravity=Gravity.CENTER;
                    break;
                // Any other mode, including ExtrudeXY, stretches to the whole screen without
                // keeping the aspect ratio.
                default:
                    layoutParams.width = screenWidth;
                    layoutParams.height = screenHeight;
                    break;
            }
            surfaceView.setLayoutParams(layoutParams);

            controllerView.setPlayer(playerState);

            controllerView.attachTo(findViewById(R.id.rootPlayer));

            controllerView.setTitle(displayName);
        }
    }

    @Override
    public boolean onError(MediaPlayerApi player, int what, int extra) {
        System.out.println("onError");

        Toast.makeText(getApplicationContext(), getString(R.string.play_error), Toast.LENGTH_LONG).show();

        // Reports text such as "error what:1 extra:-1004", then posts a RestartRunnable to run one
        // second later on the current thread's looper. Returning true marks the error as handled.
        String error="error what:"+what+" extra:"+extra;
        playerState.reportError(displayName,mediaUri.toString(),error);

        Handler h=new Handler();
        h.postDelayed(new RestartRunnable(this) ,1 * 1000);

        return true;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try
        {
            // Back saves the play record and finishes, consuming the key; other keys, or an
            // exception while saving, fall through to the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                playerState.saveRecord(displayName, mediaUri.toString());
                finish();
                return true;
            }

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return super.onKeyDown(keyCode, event);
    }

}
