/*
 * Tests the share dialog and ShareHelper through Robolectric's package manager, started-activity
 * record, toast and log shadows. Each test starts a fresh process and MainActivity. share() clicks
 * a channel in the dialog opened from the main screen and returns the intent the app started, and
 * sent() unwraps a chooser to its SEND text. Installed packages decide between app intents, web
 * pages and a toast, while other sources fetch their link from a local HttpServer that share_link
 * points at.
 */
package com.lanreza.vmplayer.more;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;
import com.lanreza.vmplayer.*;
import com.lanreza.vmplayer.util.AppConfig;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
    /**
     * L is the link used when none is fetched, and channels append "&ref=" tags to it. TEXT, MSG
     * and F are the expected bodies, with F taking a noun per source.
     */
    static final String L = "http://m.share-download.example/download?p=Mg", TEXT = "The best video and music player! ",
            MSG = "Hi, I am watching videos in VM Player -- the best video and music player. You must download one!",
            F = "The top video downloader, Vidmate! Highly recommend! Click to get your favorite %s!";
    /**
     * The labels run WhatsApp, Facebook, SMS, Twitter, More; these indexes are not the helper's
     * shareChannel numbers.
     */
    static final int[] IDS = {R.id.shareWhatsapp, R.id.shareFacebook, R.id.shareShortMsg, R.id.shareTwitter, R.id.shareMore};
    Application app;
    Activity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    Intent share(int id) {
        main.findViewById(R.id.btnShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // getNextStartedActivity consumes the recorded intent, so each call sees only its own
        // start, or null when nothing started.
        return shadowOf(app).getNextStartedActivity();
    }

    static String sent(Intent chooser, String pkg) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // A null package leaves the choice of app to the system chooser.
        assertEquals(pkg, send.getPackage());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * A bare PackageInfo is enough for the helper's installed check; the intents are only
     * recorded, never run.
     */
    void install(String... pkgs) {
        for (String p : pkgs) {
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    @Test
    public void dialogShowsTheFiveChannels() {
        main.findViewById(R.id.btnShare).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        String[] words = {"WhatsApp", "Facebook", "SMS", "Twitter", "More"};
        for (int i = 0; i < 5; i++)
            assertEquals(words[i], ((TextView) d.findViewById(IDS[i])).getText().toString());
    }

    @Test
    public void appsInstalledGetTheTaggedLink() {
        install("com.whatsapp", "com.facebook.katana", "com.twitter.android");
        assertEquals(TEXT + L + "&ref=wa", sent(share(IDS[0]), "com.whatsapp"));
        // Facebook's link ends in "&time=" plus 13 digits that vary per call, so a pattern is
        // matched; \Q...\E quotes the link's '?' and '.'.
        assertTrue(sent(share(IDS[1]), "com.facebook.katana").matches("\\Q" + L + "&ref=fb&time=\\E\\d{13}"));
        Intent sms = share(IDS[2]);
        assertEquals("smsto:", sms.getDataString());
        // SMS goes through an smsto: Uri with the body in sms_body, ending in a space.
        assertEquals(TEXT + L + "&ref=ms ", sms.getStringExtra("sms_body"));
        assertEquals(MSG + " " + L + "&ref=tw", sent(share(IDS[3]), "com.twitter.android"));
        assertEquals(MSG + " " + L, sent(share(IDS[4]), null));
        assertEquals("OK", AppConfig.getConfig("share_mark"));
        // Events are read from the "Analytics" log tag: one generic share line per platform with
        // from=main, plus per-channel lines.
        List<String> log = ShadowLog.getLogsForTag("Analytics").stream().map(l -> l.msg).collect(Collectors.toList());
        for (String p : new String[] {"WhatsApp", "Facebook", "SMS", "Twitter", "system"})
            assertTrue(p, log.contains("share type=app Platform=" + p + " from=main"));
        assertTrue(log.containsAll(List.of("share_whatsapp type=success", "share_facebook type=app", "share_twitter type=app")));
    }

    @Test
    public void withoutTheAppsWebPagesOrAToast() {
        // Without the Facebook app, the started intent carries a "url" extra for the sharer page
        // with the tagged link encoded.
        String fb = share(IDS[1]).getStringExtra("url");
        assertTrue(fb.startsWith("https://www.facebook.com/sharer/sharer.php?u=" + URLEncoder.encode(L + "&ref=fb&time=")));
        Intent tw = share(IDS[3]);
        assertEquals(ShareWebviewActivity.class.getName(), tw.getComponent().getClassName());
        // Only the link is encoded; the message keeps its raw spaces.
        String url = "https://mobile.twitter.com/compose/tweet?status=" + MSG + " " + URLEncoder.encode(L + "&ref=tw");
        assertEquals(url, tw.getStringExtra("url"));
        Activity web = Robolectric.buildActivity(ShareWebviewActivity.class, tw).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.shareWebview)).getLastLoadedUrl());
        // WhatsApp has no web fallback: nothing starts and a toast explains.
        assertNull(share(IDS[0]));
        assertEquals("Sorry, you have not installed this WhatsApp", ShadowToast.getTextOfLatestToast());
        List<String> log = ShadowLog.getLogsForTag("Analytics").stream().map(l -> l.msg).collect(Collectors.toList());
        assertTrue(log.containsAll(List.of("share_whatsapp type=fail", "share_facebook type=webview", "share_twitter type=webview")));
    }

    /**
     * Polls up to 200 times at 25 ms, about 5 s, idling the main looper each round so results
     * posted from the request thread run; the final assert turns a timeout into a failure instead
     * of a hang.
     */
    static void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    ProgressDialog fetch(String source, int id) {
        // Opened for a source other than main, clicking a channel shows a ProgressDialog while the
        // link is fetched.
        new ShareHelper(main, source).showShareDialog("x");
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        ProgressDialog p = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(p.isShowing());
        return p;
    }

    @Test
    public void otherSourcesFetchTheLinkFirst() throws Exception {
        // Port 0 takes a free port. The handler echoes the query's type value into the url so each
        // result shows which source asked, and status sits in an array so the lambda sees later
        // changes.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        int[] status = {200};
        server.createContext("/share", x -> {
            String type = x.getRequestURI().getQuery().replaceAll(".*type=(\\w+).*", "$1");
            byte[] b = ("{\"status\":1,\"data\":{\"url\":\"http://s.example/" + type + "?k\"}}").getBytes();
            x.sendResponseHeaders(status[0], b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
        AppConfig.setConfig("share_link", "http://localhost:" + server.getAddress().getPort() + "/share");
        try {
            ProgressDialog p = fetch("music", IDS[2]);
            until(() -> !p.isShowing());
            assertEquals(TEXT + "http://s.example/music?k&ref=ms ", shadowOf(app).getNextStartedActivity().getStringExtra("sms_body"));
            ProgressDialog q = fetch("tvshow", IDS[4]);
            until(() -> !q.isShowing());
            assertEquals(String.format(F, "TV shows") + " http://s.example/tvshow?k", sent(shadowOf(app).getNextStartedActivity(), null));
            // A 500 with the same body counts as failure and toasts "Share fail".
            status[0] = 500;
            ProgressDialog r = fetch("music", IDS[2]);
            until(() -> !r.isShowing());
            assertEquals("Share fail", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
        }
        // The reset keeps the earlier toast from passing; with the server stopped the request
        // cannot connect, giving the same toast and no started activity.
        ShadowToast.reset();
        ProgressDialog p = fetch("music", IDS[2]);
        until(() -> !p.isShowing());
        assertEquals("Share fail", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void messagePerSourceAndRefPerChannel() {
        install("com.facebook.katana", "com.twitter.android");
        // Each source picks its message; zapya's is empty, so the sent text starts with the space
        // before L.
        String[][] cases = {{"app", MSG}, {"fullmovie", String.format(F, "movies")}, {"music", String.format(F, "songs")},
                {"tvshow", String.format(F, "TV shows")}, {"site", String.format(F, "videos")},
                {"online", "Great, Vidmate! Many live TVs! Highly recommend! Click to watch your favorite live TVs!"}, {"zapya", ""}};
        for (String[] c : cases) {
            ShareHelper h = new ShareHelper(main, c[0]);
            // Called directly, the helper shares L without fetching, even for sources other than
            // main.
            h.shareToSystem();
            assertEquals(c[1] + " " + L, sent(shadowOf(app).getNextStartedActivity(), null));
            // shareChannel 4 is Twitter and 2 is Facebook, which here gets the tagged link alone;
            // -1 starts nothing.
            h.shareChannel = 4;
            h.shareToChannel();
            assertEquals(c[1] + " " + L + "&ref=tw", sent(shadowOf(app).getNextStartedActivity(), "com.twitter.android"));
        }
        ShareHelper h = new ShareHelper(main, "music");
        h.shareChannel = 2;
        h.shareToChannel();
        assertEquals(L + "&ref=fb", sent(shadowOf(app).getNextStartedActivity(), "com.facebook.katana"));
        h.shareChannel = -1;
        h.shareToChannel();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
