package com.belbelio.edu.practice.listening;

import static org.junit.Assert.assertTrue;

import com.belbelio.edu.practice.listening.database.DatabaseIO;
import com.belbelio.edu.practice.listening.notifier.PauseMusicNotifier;
import com.belbelio.edu.practice.listening.service.MusicPlayerService;
import com.belbelio.edu.practice.listening.timer.TimerManager;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Shared by the tests. The app's singletons outlive a test in Robolectric's class loader, so each
 * test clears them first; AsyncTasks and the player report from other threads, so tests wait.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void resetSingletons() throws Exception {
        DatabaseIO database = (DatabaseIO) clearStatic(DatabaseIO.class, "databaseIO");
        if (database != null) database.close();
        clearStatic(MusicPlayerService.class, "instance");
        clearStatic(TimerManager.class, "instance");
        clearStatic(PauseMusicNotifier.class, "instance");
    }

    private static Object clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }

    /** Lets Robolectric's MediaPlayer play these sources: one minute each. */
    public static void addAudio(String... sources) {
        for (String source : sources) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(60000, 50));
        }
    }

    /** Runs the main looper, 20 ms of its clock a step, until the condition holds (five seconds at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.getAsBoolean());
    }
}
