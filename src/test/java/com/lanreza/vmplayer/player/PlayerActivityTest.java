/*
 * Tests PlayerActivity with Robolectric's ShadowMediaPlayer in place of a decoder. setUp starts a
 * fresh process, registers 600000 ms of media for a file Uri named "My Clip.mp4" and captures each
 * MediaPlayer created along with its shadow. With these, tests can seek, fire buffering and
 * errors, and check playback. play() opens the activity with a VIEW intent and fires
 * surfaceCreated, after which playback is expected; idle() advances the main looper's fake clock.
 */
package com.lanreza.vmplayer.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanreza.vmplayer.R;
import com.lanreza.vmplayer.TestSupport;
import com.lanreza.vmplayer.history.PlayRecord;
import com.lanreza.vmplayer.history.PlayRecordStore;
import com.lanreza.vmplayer.player.media.AndroidPlayer;
import com.lanreza.vmplayer.player.media.ApolloPlayer;
import com.lanreza.vmplayer.util.MediaUtils;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    Application app;
    String url;
    MediaPlayer mp;
    ShadowMediaPlayer smp;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
        // The space becomes %20 in the Uri string, and the title is expected decoded.
        url = Uri.fromFile(new File(app.getFilesDir(), "My Clip.mp4")).toString();
        // Media info is keyed by the exact data-source string, so the activity must open this same
        // string.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Fires for each new MediaPlayer, so after an error retry mp and smp point at the new one.
        ShadowMediaPlayer.setCreateListener((p, s) -> { mp = p; smp = s; });
    }

    ActivityController<PlayerActivity> open(Intent i) {
        return Robolectric.buildActivity(PlayerActivity.class, i).setup();
    }

    ActivityController<PlayerActivity> play() {
        ActivityController<PlayerActivity> c = open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/mp4"));
        surface(c.get());
        return c;
    }

    static void surface(PlayerActivity a) {
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) a.findViewById(R.id.surfaceViewPlayer)).getFakeSurfaceHolder();
        // Robolectric creates no surface by itself; each callback is told of one, then idle(0)
        // runs what that posted.
        for (SurfaceHolder.Callback cb : h.getCallbacks()) cb.surfaceCreated(h);
        idle(0);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(PlayerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void touch(PlayerActivity a, int action, float x, float y) {
        // Sent straight to onTouchEvent, skipping view dispatch, with times and meta state at 0.
        a.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * One move only: the notify text is checked mid-gesture and must be gone once the finger
     * lifts.
     */
    static void drag(PlayerActivity a, float x, float y, float dx, float dy, String shown) {
        touch(a, MotionEvent.ACTION_DOWN, x, y);
        touch(a, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        assertEquals(shown, text(a, R.id.tvPlayerNotify));
        touch(a, MotionEvent.ACTION_UP, x + dx, y + dy);
        assertEquals(View.GONE, a.findViewById(R.id.tvPlayerNotify).getVisibility());
    }

    void buffering(int percent) {
        // The listener is read from the MediaPlayer's private field and called directly with the
        // percentage.
        MediaPlayer.OnBufferingUpdateListener l = ReflectionHelpers.getField(mp, "mOnBufferingUpdateListener");
        l.onBufferingUpdate(mp, percent);
    }

    static void close(ActivityController<PlayerActivity> c) {
        // The activity must have finished itself; the rest of the lifecycle then runs so it is
        // torn down before the next one opens.
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void opensOnApolloBuffersThenPlaysWithController() {
        ActivityController<PlayerActivity> c = open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/mp4"));
        PlayerActivity a = c.get();
        // After a fresh process the first core is ApolloPlayer.
        assertTrue(PlayerState.getInstance().getPlayer(a) instanceof ApolloPlayer);
        buffering(40);
        // Before the surface exists, buffering at 40 shows "Loading...40%" with the progress
        // layout visible; playback then hides it.
        assertEquals("Loading...40%", text(a, R.id.tvPlayerProgressBuffer));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layPlayerProgress).getVisibility());
        surface(a);
        assertTrue(smp.isReallyPlaying());
        assertEquals(View.GONE, a.findViewById(R.id.layPlayerProgress).getVisibility());
        assertEquals("My Clip.mp4", text(a, R.id.tvPlayerTitle));
        // 600000 ms formats to "10:00", and the seek bar's max is the duration in ms.
        assertEquals("10:00", text(a, R.id.tvPlayerTotalTime));
        assertEquals(600000, ((SeekBar) a.findViewById(R.id.seekBarPlayer)).getMax());
        a.findViewById(R.id.btnPlayerBack).performClick();
        close(c);
        // An http Uri also resolves to PlayerActivity, and its title is the last path segment
        // decoded, "Web Clip.mp4".
        Intent web = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://localhost:8090/download/Web%20Clip.mp4"), "video/mp4");
        assertEquals(PlayerActivity.class.getName(), app.getPackageManager().resolveActivity(web, 0).activityInfo.name);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(web.getDataString()), new ShadowMediaPlayer.MediaInfo(600000, 0));
        a = open(web).get();
        surface(a);
        assertEquals("Web Clip.mp4", text(a, R.id.tvPlayerTitle));
    }

    @Test
    public void fullscreenCyclesScaleModesAndSizesSurface() {
        PlayerActivity a = play().get();
        // The video size is set on the shadow's fields through reflection.
        ReflectionHelpers.setField(smp, "videoWidth", 1920);
        ReflectionHelpers.setField(smp, "videoHeight", 1080);
        int w = a.getWindowManager().getDefaultDisplay().getWidth(), h = a.getWindowManager().getDefaultDisplay().getHeight();
        // ExtrudeY fills the height and keeps the aspect (a height of 800 gives a width of 1422),
        // ExtrudeXY fills the screen, and ExtrudeX fills the width (480 wide gives a height of
        // 270).
        int[][] sizes = {{(int) (1920f / 1080 * h), h}, {w, h}, {w, (int) (1080f / 1920 * w)}};
        PlayerState.ScaleMode[] modes = {PlayerState.ScaleMode.ExtrudeY, PlayerState.ScaleMode.ExtrudeXY, PlayerState.ScaleMode.ExtrudeX};
        for (int i = 0; i < 3; i++) {
            // The first click gives ExtrudeY, then ExtrudeXY, then ExtrudeX, each resizing the
            // surface.
            a.findViewById(R.id.btnPlayerFullsc).performClick();
            assertEquals(modes[i], PlayerState.getInstance().scaleMode);
            ViewGroup.LayoutParams lp = a.findViewById(R.id.surfaceViewPlayer).getLayoutParams();
            assertArrayEquals(sizes[i], new int[] {lp.width, lp.height});
        }
    }

    @Test
    public void gesturesSetBrightnessVolumeAndPosition_tapAndControlsWork() {
        AudioManager am = (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        // Volume starts at its maximum so the 75% expected after the drag is fixed.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        PlayerActivity a = play().get();
        DisplayMetrics dm = a.getResources().getDisplayMetrics();
        float w = dm.widthPixels, h = dm.heightPixels;
        // A downward drag of a quarter height sets brightness on the left side and volume on the
        // right; vertical moves count in screen heights with up positive, so this is -0.25.
        drag(a, w / 4, h / 4, 0, h / 4, "Brightness:75%");
        assertEquals(0.75f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        drag(a, w * 3 / 4, h / 4, 0, h / 4, "Voice:75%");
        // Volume is an integer step: with a maximum of 15, 0.75 gives 11.
        assertEquals((int) (0.75f * am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), am.getStreamVolume(AudioManager.STREAM_MUSIC));
        int p = mp.getCurrentPosition();
        // A horizontal drag of a quarter width seeks forward 127500 ms, shown floored to seconds
        // as "Time:02:07"; the check allows 100 ms.
        drag(a, w / 4, h / 2, w / 4, 0, "Time:02:07");
        idle(0);
        assertEquals(p + 127500, mp.getCurrentPosition(), 100);
        // The controller root is three parents above the title; a tap without movement hides it
        // and the next tap shows it.
        View controller = (View) a.findViewById(R.id.tvPlayerTitle).getParent().getParent().getParent();
        touch(a, MotionEvent.ACTION_DOWN, 5, 5);
        touch(a, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(View.GONE, controller.getVisibility());
        touch(a, MotionEvent.ACTION_DOWN, 5, 5);
        touch(a, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(View.VISIBLE, controller.getVisibility());
        View playButton = a.findViewById(R.id.btnPlayerPlay);
        // The play button toggles between pause and play.
        playButton.performClick();
        assertFalse(smp.isReallyPlaying());
        playButton.performClick();
        assertTrue(smp.isReallyPlaying());
        SeekBar bar = a.findViewById(R.id.seekBarPlayer);
        // fromUser true marks the change as the user's, which the activity turns into a seek to
        // 300000, shown as "05:00".
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 300000, true);
        idle(0);
        assertEquals(300000, mp.getCurrentPosition());
        assertEquals("05:00", text(a, R.id.tvPlayerCurrentTime));
    }

    @Test
    public void backSavesAndResumes_completionStartsOver() {
        ActivityController<PlayerActivity> c = play();
        mp.seekTo(90000);
        idle(0);
        // The back button and the hardware back key each store the current position under the url,
        // and the next play resumes there.
        c.get().findViewById(R.id.btnPlayerBack).performClick();
        assertEquals(90000, PlayRecordStore.getPosition(url));
        close(c);
        c = play();
        assertEquals(90000, mp.getCurrentPosition());
        mp.seekTo(120000);
        idle(0);
        c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(120000, PlayRecordStore.getPosition(url));
        close(c);
        c = play();
        assertEquals(120000, mp.getCurrentPosition());
        // Playing on 480000 ms from 120000 reaches the 600000 end; completion resets the stored
        // position to 0, so the next open starts over.
        idle(480000);
        close(c);
        assertEquals(0, PlayRecordStore.getPosition(url));
        play();
        assertEquals(0, mp.getCurrentPosition(), 100);
    }

    @Test
    public void errorIsReportedAndRetriedOnAndroidCoreThenCloses() {
        ActivityController<PlayerActivity> c = play();
        // Error (1, -1004) toasts and logs a vplayer_fail Analytics line with name, url and error
        // info; 1 s later the same activity switches to the Android core and opens an
        // AndroidPlayer.
        smp.invokeErrorListener(1, -1004);
        assertEquals(app.getString(R.string.play_error), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.startsWith("vplayer_fail name=My Clip.mp4 url=" + url + " errorinfo=")));
        idle(1000);
        PlayerActivity again = c.get();
        assertEquals(PlayerState.CoreType.Android, PlayerState.getInstance().coreType);
        assertTrue(PlayerState.getInstance().getPlayer(again) instanceof AndroidPlayer);
        surface(again);
        assertTrue(smp.isReallyPlaying());
        // A second error, now on the Android core, keeps the activity open for 1 s, then finishes
        // it.
        smp.invokeErrorListener(1, -1004);
        assertFalse(again.isFinishing());
        idle(1000);
        assertTrue(again.isFinishing());
    }

    @Test
    public void noDataCloses_batteryBroadcastSetsIcon() {
        // An intent without data finishes in onCreate.
        assertTrue(Robolectric.buildActivity(PlayerActivity.class, new Intent(Intent.ACTION_VIEW)).create().get().isFinishing());
        PlayerActivity a = play().get();
        // Level 30 of scale 60 is half charge, shown by player_battery_2.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 60));
        idle(0);
        ImageView battery = a.findViewById(R.id.ivPlayerBattery);
        assertEquals(R.drawable.player_battery_2, shadowOf(battery.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void touchGestureDirectionAndDelta() {
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        float w = dm.widthPixels, h = dm.heightPixels, slop = android.view.ViewConfiguration.get(app).getScaledTouchSlop();
        // A move of exactly the slop decides nothing. The later moves fix UpDown on the left side,
        // which sets brightness, and the last move up by a tenth of the height gives a delta of
        // 0.1.
        TouchGesture g = gesture(new float[] {10, 10, 10 + slop, 10, 10 + slop + 2, 10 + slop + 4, 10 + slop + 2, 10 + slop + 4 - h / 10});
        assertTrue(g.brightness);
        assertEquals(TouchGesture.Direction.UpDown, g.direction);
        assertEquals(0.1f, g.getDelta(), 0.0001f);
        // From the right edge, a first move of slop+1 leftward fixes LeftRight without brightness,
        // and moving back gives a negative delta.
        g = gesture(new float[] {w - 10, 10, w - 10 - slop - 1, 10, w - 10, 10});
        assertFalse(g.brightness);
        assertEquals(TouchGesture.Direction.LeftRight, g.direction);
        assertTrue(g.getDelta() < 0);
        // A diagonal move of exactly the slop on both axes leaves None, and lifting then turns it
        // into Click.
        g = gesture(new float[] {10, 10, 10 + slop, 10 + slop});
        assertEquals(TouchGesture.Direction.None, g.direction);
        g.handle(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(TouchGesture.Direction.Click, g.direction);
    }

    /**
     * The first pair becomes ACTION_DOWN and the rest ACTION_MOVE; no ACTION_UP is sent.
     */
    TouchGesture gesture(float[] xy) {
        TouchGesture g = new TouchGesture(app);
        for (int i = 0; i < xy.length; i += 2)
            g.handle(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        return g;
    }

    @Test
    public void recordStoreKeepsPositionAndMediaUtilsFormat() throws Exception {
        // Adding u1 again with 0 does not reset its saved 5000, and the value outlives the cleared
        // statics.
        PlayRecordStore.add(new PlayRecord("a", "u1", 0));
        PlayRecordStore.save("u1", 5000);
        PlayRecordStore.add(new PlayRecord("b", "u2", 0));
        PlayRecordStore.add(new PlayRecord("a", "u1", 0));
        TestSupport.newProcess();
        assertEquals(5000, PlayRecordStore.getPosition("u1"));
        assertEquals("01:05", MediaUtils.formatTime(65000));
        // 3599999 ms is 3599 s, under one hour, so "59:59"; 3725000 ms is 1 h 2 min 5 s.
        assertEquals("59:59", MediaUtils.formatTime(3599999));
        assertEquals("1:02:05", MediaUtils.formatTime(3725000));
        assertEquals("My Song.mp3", MediaUtils.getFileName("/sdcard/My%20Song.mp3"));
        // Decoding happens after the split on the last literal '/', so %2F becomes a '/' inside
        // the name.
        assertEquals("b/c.mp4", MediaUtils.getFileName("http://h/a/b%2Fc.mp4"));
    }
}
