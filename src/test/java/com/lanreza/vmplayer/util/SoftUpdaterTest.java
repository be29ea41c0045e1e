package com.lanreza.vmplayer.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.lanreza.vmplayer.MainActivity;
import com.lanreza.vmplayer.R;
import com.lanreza.vmplayer.TestSupport;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SoftUpdaterTest {

    static final int DAY = 24 * 3600;
    HttpServer server;
    volatile String answer = "{\"status\":0}";
    byte[] apk = new byte[5000];

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/update", x -> send(x, answer.getBytes()));
        server.createContext("/apk", x -> send(x, apk));
        server.start();
        AppConfig.setConfig("url_signin", url("/update"));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    static void send(HttpExchange x, byte[] body) throws java.io.IOException {
        x.sendResponseHeaders(200, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    String ans(String ver, boolean force, String sdk) {
        return "{\"status\":1,\"data\":{\"appver\":\"" + ver + "\",\"content\":\"New\",\"isforce\":" + force
                + ",\"url\":\"" + url("/apk") + "\",\"switch\":{\"show_9apps_sdk\":\"" + sdk + "\"}}}";
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static boolean config(String key, String value) {
        return value.equals(AppConfig.getConfig(key));
    }

    static int shown() {
        return ShadowDialog.getShownDialogs().size();
    }

    static Dialog click(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
        return d;
    }

    static int now() {
        return (int) (new java.util.Date().getTime() / 1000);
    }

    @Test
    public void automaticCheckPromptsOncePerWeekAndLaterLeavesIt() throws Exception {
        answer = ans("2.0", false, "a");
        MainActivity a = start();
        waitFor(() -> shown() == 1);
        Dialog d = ShadowDialog.getLatestDialog();
        assertSame(a, ((ContextWrapper) d.getContext()).getBaseContext());
        assertEquals("New", ((TextView) d.findViewById(R.id.message)).getText().toString());
        assertEquals("2.0", AppConfig.getConfig("applastver"));
        assertEquals(now(), AppConfig.getInt("@put"), 2);
        click(R.id.btn_negative);
        assertFalse(d.isShowing() || a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(0, shadowOf(a.getSystemService(NotificationManager.class)).size());

        answer = ans("2.0", false, "b");
        start();
        waitFor(() -> config("adsdk", "b"));
        assertEquals(1, shown());
    }

    @Test
    public void manualCheckPromptsInsideTheWeekOrTellsLatestOrNetworkError() throws Exception {
        AppConfig.setInt("@put", now());
        answer = ans("2.0", false, "a");
        MainActivity a = start();
        waitFor(() -> config("adsdk", "a"));
        assertEquals(0, shown());
        View check = a.findViewById(R.id.btnCheckVersion);
        check.performClick();
        waitFor(() -> shown() == 1);
        answer = ans("1.0", false, "b");
        check.performClick();
        waitFor(() -> a.getString(R.string.soft_update_latest).equals(ShadowToast.getTextOfLatestToast()));
        server.stop(0);
        check.performClick();
        waitFor(() -> a.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, shown());
        ShadowToast.reset();
        new UpdateInfoCallback(new SoftUpdater(a)).onFailure(0, new java.io.IOException());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateDownloadsWithProgressAndInstallsOnlyWhenSignedLikeApp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        apk[4999] = 7;
        answer = ans("2.0", false, "");
        MainActivity a = start();
        PackageManager pm = a.getPackageManager();
        Signature[] sig = {new Signature("0a0b")};
        shadowOf(pm).getInternalMutablePackageInfo(a.getPackageName()).signatures = sig;
        waitFor(() -> shown() == 1);
        click(R.id.btn_positive);
        NotificationManager nm = a.getSystemService(NotificationManager.class);
        android.app.Notification n = shadowOf(nm).getAllNotifications().get(0);
        waitFor(() -> shadowOf(nm).size() == 0);
        File file = new File(Environment.getExternalStorageDirectory(), "download/VMPlayer_2.0");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        TextView tv = n.contentView.apply(a, null).findViewById(R.id.updateNotifyProgressTv);
        assertTrue(tv.getText().toString().matches("[1-9]\\d*%"));
        assertNull(shadowOf(a).getNextStartedActivity());

        PackageInfo archive = new PackageInfo();
        archive.packageName = a.getPackageName();
        archive.signatures = sig;
        shadowOf(pm).setPackageArchiveInfo(file.getAbsolutePath(), archive);
        a.findViewById(R.id.btnCheckVersion).performClick();
        waitFor(() -> shown() == 2);
        click(R.id.btn_positive);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals("file://" + file, install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void forcedUpdateExitsOrDownloadsWithoutCancel() throws Exception {
        answer = ans("2.0", true, "");
        MainActivity a = start();
        waitFor(() -> shown() == 1);
        assertEquals("Exit", ((TextView) click(R.id.btn_negative).findViewById(R.id.btn_negative)).getText());
        assertTrue(a.isFinishing());

        AppConfig.setInt("@put", now());
        answer = ans("2.0", false, "");
        start();
        waitFor(() -> shown() == 2);
        click(R.id.btn_positive);
        AlertDialog p = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(p.isShowing());
        assertFalse(shadowOf(p).isCancelable());
        assertNotEquals(View.VISIBLE, p.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        waitFor(() -> !p.isShowing());
    }

    @Test
    public void answerSwitchesAndResetupAreStored() throws Exception {
        answer = "{\"status\":1,\"resetup\":1,\"data\":{\"appver\":\"1.0\",\"switch\":{\"show_9apps_sdk\":\"yes\","
                + "\"download_9apps_silent\":\"no\",\"show_9apps_banner\":\"b\"}}}";
        start();
        waitFor(() -> config("adsdk", "yes"));
        assertEquals("no", AppConfig.getConfig("adsdk_silent"));
        assertEquals("b", AppConfig.getConfig("adsdk_banner"));
        assertEquals("yes", AppConfig.getConfig("first_install"));
        assertEquals(System.currentTimeMillis() / 1000, AppConfig.getLong("install_time"), 2);
    }

    @Test
    public void initFillsDeviceInfoAndClientId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimCountryIso("");
        shadowOf(tm).setNetworkCountryIso("de");
        shadowOf(tm).setDeviceId("123");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("ab");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        app.getSharedPreferences("VMPlayer", 0).edit().putString("pref_uuid", "u1").commit();
        TestSupport.newProcess();
        assertEquals("de", AppConfig.getConfig("country"));
        String sha1 = String.format("%040x",
                new BigInteger(1, MessageDigest.getInstance("SHA-1").digest("123abvmplayer".getBytes())));
        assertEquals(sha1, AppConfig.getConfig("sha1"));
        assertEquals("u1", AppConfig.getConfig("clientid"));
        app.getSharedPreferences("VMPlayer", 0).edit().putString("pref_uuid", "u2").commit();
        TestSupport.newProcess();
        assertEquals("u1", AppConfig.getConfig("clientid"));

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        org.robolectric.util.ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(info);
        assertEquals("wifi", AppConfig.getConfig("network_type"));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("none", AppConfig.getConfig("network_type"));
    }

    @Test
    public void checkUpdatePromptsOnNewVersionAfterAWeekEitherWayOrWhenForced() {
        SoftUpdater u = new SoftUpdater(start());
        AppConfig.setConfig("applastver", "1.0");
        u.checkUpdate();
        AppConfig.setConfig("applastver", "0.9");
        u.checkUpdate();
        AppConfig.setConfig("applastver", "2.0");
        int[][] cases = {{-6 * DAY, 0}, {6 * DAY, 0}, {-8 * DAY, 1}, {8 * DAY, 2}};
        for (int[] c : cases) {
            AppConfig.setInt("@put", now() + c[0]);
            u.checkUpdate();
            assertEquals(c[1], shown());
        }
        assertEquals(now(), AppConfig.getInt("@put"), 2);
        AppConfig.setConfig("@put", null);
        AppConfig.setConfig("@pau", "no");
        u.checkUpdate();
        AppConfig.setConfig("appminver", "1.0");
        u.checkUpdate();
        assertEquals(2, shown());
        AppConfig.setConfig("appminver", "2.0");
        u.checkUpdate();
        assertEquals(3, shown());
        assertEquals("Exit", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative)).getText());
    }

    @Test
    public void answersWithoutStatusOneAreIgnored() {
        SoftUpdater u = new SoftUpdater(start());
        u.parseUpdateResponse("{\"status\":0,\"resetup\":1,\"data\":{\"appver\":\"2.0\"}}");
        u.parseUpdateResponse("{\"resetup\":1,\"data\":{\"appver\":\"2.0\"}}");
        u.parseUpdateResponse("<html>");
        assertNull(AppConfig.getConfig("applastver"));
        assertNull(AppConfig.getConfig("first_install"));
        u.parseUpdateResponse("{\"status\":1,\"resetup\":1}");
        assertEquals("yes", AppConfig.getConfig("first_install"));
        assertEquals(0, shown());
    }

    int n;

    boolean signedLikeApp(MainActivity a, Signature[] installed, String pkg, Signature... archived) throws Exception {
        PackageManager pm = a.getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo(a.getPackageName()).signatures = installed;
        File f = new File(a.getCacheDir(), "a" + n++);
        if (pkg != null) {
            PackageInfo p = new PackageInfo();
            p.packageName = pkg;
            p.signatures = archived;
            shadowOf(pm).setPackageArchiveInfo(f.getAbsolutePath(), p);
        }
        Method m = SoftUpdater.class.getDeclaredMethod("isSignedLikeApp", File.class);
        m.setAccessible(true);
        return (Boolean) m.invoke(new SoftUpdater(a), f);
    }

    @Test
    public void signatureCheckRefusesAnyMismatch() throws Exception {
        MainActivity a = start();
        String me = a.getPackageName();
        Signature s1 = new Signature("01"), s2 = new Signature("02");
        Signature[] one = {s1}, none = {};
        assertTrue(signedLikeApp(a, one, me, s1));
        assertFalse(signedLikeApp(a, one, null));
        assertFalse(signedLikeApp(a, one, me, (Signature[]) null));
        assertFalse(signedLikeApp(a, one, me));
        assertFalse(signedLikeApp(a, none, me, none));
        assertFalse(signedLikeApp(a, null, me, s1));
        assertFalse(signedLikeApp(a, one, "other.app", s1));
        assertFalse(signedLikeApp(a, one, me, s2));
        assertFalse(signedLikeApp(a, one, me, s1, s2));
        assertFalse(signedLikeApp(a, new Signature[] {s2, s1}, me, s1, s2));
    }
}
