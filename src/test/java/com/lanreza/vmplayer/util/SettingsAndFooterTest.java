package com.lanreza.vmplayer.util;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import com.lanreza.vmplayer.R;
import com.lanreza.vmplayer.TestSupport;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndFooterTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    @Test
    public void protectedKeysPersistOthersStayInMemory() throws Exception {
        assertEquals("http://localhost:8090/update", AppConfig.getConfig("url_signin"));
        assertEquals("http://localhost:8090/share", AppConfig.getConfig("share_link"));
        AppConfig.setConfig("uid", "u1");
        AppConfig.setConfig("color", "red");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("VMPlayer", 0);
        assertEquals("u1", prefs.getString("uid", null));
        assertFalse(prefs.contains("color"));
        assertEquals("red", AppConfig.getConfig("color"));
        TestSupport.newProcess();
        assertEquals("u1", AppConfig.getConfig("uid"));
        assertNull(AppConfig.getConfig("color"));
    }

    @Test
    public void numbersAndBooleans() {
        assertEquals(-1, AppConfig.getInt("n"));
        assertEquals(-1L, AppConfig.getLong("n"));
        AppConfig.setInt("n", 42);
        assertEquals(42, AppConfig.getInt("n"));
        AppConfig.setLong("n", 1L << 40);
        assertEquals(1L << 40, AppConfig.getLong("n"));
        assertTrue(AppConfig.getBoolean("b", true));
        assertFalse(AppConfig.getBoolean("b", false));
        AppConfig.setConfig("b", "YeS");
        assertTrue(AppConfig.getBoolean("b", false));
        AppConfig.setConfig("b", "true");
        assertFalse(AppConfig.getBoolean("b", true));
    }

    @Test
    public void footerStates() {
        FooterView f = new FooterView(RuntimeEnvironment.getApplication());
        check(f, FooterView.MORE, View.GONE, View.GONE, "Click to load more");
        f.setState(FooterView.LOADING);
        check(f, FooterView.LOADING, View.VISIBLE, View.VISIBLE, "Loading...");
        f.setState(FooterView.MORE);
        check(f, FooterView.MORE, View.GONE, View.GONE, "Click to load more");
        f.setState(FooterView.NETWORK);
        check(f, FooterView.NETWORK, View.VISIBLE, View.GONE, "No network connection");
        f.setState(FooterView.HIDE);
        assertEquals(FooterView.HIDE, f.getState());
        assertEquals(View.GONE, f.getVisibility());
    }

    static void check(FooterView f, int state, int shown, int spinner, String text) {
        assertEquals(state, f.getState());
        assertEquals(shown, f.getVisibility());
        assertEquals(spinner, f.findViewById(R.id.footer_loading).getVisibility());
        TextView t = f.findViewById(R.id.footer_text);
        assertEquals(View.VISIBLE, t.getVisibility());
        assertEquals(text, t.getText().toString());
    }
}
