package app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import java.util.function.BooleanSupplier;

import app.backend.ServiceBackend;
import app.najva.network.RequestQueueManager;

/**
 * Plays the host's part for the tests: the back-end stand-in, WorkManager, and waiting on the main
 * looper.
 */
public class TestSupport {

    /**
     * Starts the back-end stand-in and points the library at it, and initializes WorkManager as an
     * app's merged manifest would.
     */
    public static ServiceBackend startHost(Context context) throws Exception {
        ServiceBackend backend = new ServiceBackend();
        System.setProperty(RequestQueueManager.BASE_URL_PROPERTY, backend.baseUrl());
        WorkManager.initialize(context, new Configuration.Builder().build());
        return backend;
    }

    /**
     * Runs the main looper until the condition holds; fails after 20 seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 20 s");
            }
            idle(50);
        }
    }

    /**
     * Runs the main looper for about the given time.
     */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        } while (System.currentTimeMillis() < end);
    }
}
