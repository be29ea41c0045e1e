package com.lanreza.vmplayer.player.music;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.*;
import com.lanreza.vmplayer.R;
import com.lanreza.vmplayer.TestSupport;
import com.lanreza.vmplayer.history.PlayRecordStore;
import com.lanreza.vmplayer.player.model.PlayingType;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayTest {
    static final String URL = "file:///sdcard/My Song.mp3";
    Application app;
    MusicPlayActivity act;
    ServiceController<MusicPlayService> sc;
    int n = 1;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    void open() {
        act = Robolectric.buildActivity(MusicPlayActivity.class, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File("/sdcard/My Song.mp3")), "audio/mpeg")).setup().get();
        sc = Robolectric.buildService(MusicPlayService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, n++);
    }

    void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) sc.withIntent(i).startCommand(0, n++);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void cmd(int msg, int progress) {
        sc.withIntent(new Intent().putExtra("MSG", msg).putExtra("progress", progress)).startCommand(0, n++);
    }

    ShadowMediaPlayer mp() { return shadowOf(sc.get().mediaPlayer); }

    String text(int id) { return ((TextView) act.findViewById(id)).getText().toString(); }

    View note() {
        Notification no = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(-1);
        return no == null ? null : no.contentView.apply(app, new FrameLayout(app));
    }

    void shows(ShadowMediaPlayer.State s) {
        assertEquals(s, mp().getState());
        boolean on = s == STARTED;
        assertEquals(on ? R.drawable.music_pause_selector : R.drawable.music_play_selector, bg());
        assertEquals(on, act.findViewById(R.id.music_record_bg).getAnimation() != null);
    }

    int bg() { return shadowOf(act.findViewById(R.id.btnMusicPlay).getBackground()).getCreatedFromResId(); }

    String log() {
        String s = "";
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Analytics")) s += l.msg + "\n";
        return s;
    }

    @Test
    public void playsTheSongAndShowsIt() {
        open();
        idle(3000);
        shows(STARTED);
        assertEquals("My Song.mp3", text(R.id.tvHeaderName));
        assertEquals(View.GONE, act.findViewById(R.id.tvHeaderDes).getVisibility());
        assertEquals("00:03 03:00", text(R.id.tvMusicCurrent) + " " + text(R.id.tvMusicTotal));
        SeekBar bar = act.findViewById(R.id.seekbarMusic);
        assertEquals(180000, bar.getMax());
        assertEquals(3000, bar.getProgress());
        Intent web = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("https://example.com/music/Web%20Song.mp3"), "audio/mpeg");
        assertEquals(MusicPlayActivity.class.getName(), app.getPackageManager().resolveActivity(web, 0).activityInfo.name);
        act = Robolectric.buildActivity(MusicPlayActivity.class, web).setup().get();
        assertEquals("Web Song.mp3", text(R.id.tvHeaderName));
    }

    @Test
    public void notificationShowsTheSongWithPlayPauseAndClose() {
        open();
        idle(0);
        View v = note();
        assertEquals("My Song.mp3", ((TextView) v.findViewById(R.id.musicNotifyName)).getText().toString());
        assertEquals(R.drawable.ic_player_pause, shadowOf(((ImageView) v.findViewById(R.id.musicPlay)).getDrawable()).getCreatedFromResId());
        assertTrue(v.findViewById(R.id.musicClose).hasOnClickListeners());
    }

    @Test
    public void playPauseFromScreenAndNotificationAndSeek() {
        open();
        idle(1000);
        View b = act.findViewById(R.id.btnMusicPlay);
        b.performClick();
        idle(0);
        shows(PAUSED);
        b.performClick();
        idle(0);
        shows(STARTED);
        note().findViewById(R.id.musicPlay).performClick();
        idle(0);
        shows(PAUSED);
        note().findViewById(R.id.musicPlay).performClick();
        idle(0);
        shows(STARTED);
        SeekBar bar = act.findViewById(R.id.seekbarMusic);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 60000, true);
        idle(0);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 5000, false);
        idle(0);
        assertEquals(60000, sc.get().mediaPlayer.getCurrentPosition());
    }

    @Test
    public void completionRewindsAndErrorClosesEverything() {
        open();
        idle(181000);
        shows(PLAYBACK_COMPLETED);
        assertEquals(0, sc.get().mediaPlayer.getCurrentPosition());
        mp().invokeErrorListener(1, 2);
        idle(0);
        assertEquals(app.getString(R.string.play_error), ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
        assertTrue(log().contains("mplayer_other_fail name=My Song.mp3 url=" + URL + " duration="));
        assertTrue(log().contains("errorinfo=error what:1 extra:2"));
    }

    @Test
    public void closeFromNotificationAndStopFromElsewhere() {
        open();
        idle(0);
        note().findViewById(R.id.musicClose).performClick();
        idle(0);
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
        assertTrue(act.isFinishing());
        MusicPlayManager.stop(app);
        Intent s = shadowOf(app).getNextStoppedService();
        assertEquals(MusicPlayService.class.getName(), app.getPackageManager().resolveService(s, 0).serviceInfo.name);
        assertNull(note());
        act = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        assertEquals(R.drawable.music_play_selector, bg());
    }

    @Test
    public void songLandsInHistoryAndItsPlayIsLogged() throws Exception {
        open();
        idle(2000);
        act.findViewById(R.id.btnMusicPlay).performClick();
        idle(0);
        int at = sc.get().mediaPlayer.getCurrentPosition();
        assertTrue(at >= 2000);
        assertEquals(at, PlayRecordStore.getPosition(URL));
        MusicPlayManager.getInstance().play(app, "Again", URL, PlayingType.PlayingType_Sdcard);
        JSONArray a = new JSONArray(new String(Files.readAllBytes(app.getFileStreamPath("play_history.json").toPath())));
        JSONObject r = a.getJSONObject(0);
        assertEquals("1 Again " + URL + " PlayingType_Sdcard " + at,
                a.length() + " " + r.get("name") + " " + r.get("url") + " " + r.get("type") + " " + r.get("position"));
        assertTrue(log().startsWith("mplayer_other name=My Song.mp3 url=" + URL + "\n"));
    }

    @Test
    public void serviceRoutesMsgCodes() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("b"), new ShadowMediaPlayer.MediaInfo(9000, 500));
        sc = Robolectric.buildService(MusicPlayService.class, new Intent().putExtra("url", "b")).create().startCommand(0, n++);
        idle(500);
        assertEquals(STARTED, mp().getState());
        cmd(MusicPlayManager.MSG_PAUSE, 0);
        assertEquals(PAUSED, mp().getState());
        cmd(MusicPlayManager.MSG_RESUME, 0);
        assertEquals(STARTED, mp().getState());
        cmd(MusicPlayManager.MSG_PROGRESS, 5000);
        assertEquals(5000, sc.get().mediaPlayer.getCurrentPosition());
        cmd(MusicPlayManager.MSG_STOP, 0);
        assertEquals(PREPARING, mp().getState());
        idle(500);
        assertEquals(STARTED, mp().getState());
        shadowOf(app).clearBroadcastIntents();
        cmd(MusicPlayManager.MSG_DURATION, 0);
        idle(0);
        assertEquals("com.lanreza.vmplayer.action.MUSIC_CURRENT", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void headerAndEventsFollowPlayingType() {
        String seen = "";
        for (PlayingType t : PlayingType.values()) {
            MusicPlayManager.getInstance().play(app, "s", URL, t);
            MusicPlayManager.getInstance().reportPlayFailure("s", URL, "e");
            TextView d = Robolectric.buildActivity(MusicPlayActivity.class).setup().get().findViewById(R.id.tvHeaderDes);
            seen += (d.getVisibility() == View.VISIBLE ? d.getText() : "-") + " ";
        }
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("Analytics")) seen += l.msg.split(" ")[0] + " ";
        assertEquals("Local Online - mplayer_sdcard mplayer_sdcard_fail mplayer_online mplayer_online_fail mplayer_other mplayer_other_fail ", seen);
    }
}
