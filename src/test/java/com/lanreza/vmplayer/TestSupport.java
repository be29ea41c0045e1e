package com.lanreza.vmplayer;

import com.lanreza.vmplayer.history.PlayRecordStore;
import com.lanreza.vmplayer.player.PlayerState;
import com.lanreza.vmplayer.player.music.MusicPlayManager;
import com.lanreza.vmplayer.util.AppConfig;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric keeps the app's static singletons from one test to the next, while each test gets a
 * new application: this starts them over, as a new process on the phone would.
 */
public final class TestSupport {

    public static void newProcess() throws Exception {
        clear(AppConfig.class, "instance");
        clear(PlayerState.class, "instance");
        clear(MusicPlayManager.class, "instance");
        clear(PlayRecordStore.class, "records");
        AppConfig.init(RuntimeEnvironment.getApplication());
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
