package com.zenvatia.printicularandroid.screen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.zenvatia.printicularandroid.PrinticularApplication;
import com.zenvatia.printicularandroid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

/**
 * Starts stubs/server where the app's settings point, with a fresh order, as a launch would find
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    protected ApiServer server;
    protected PrinticularApplication app;

    @Before
    public void startServer() throws Exception {
        app = (PrinticularApplication) RuntimeEnvironment.getApplication();
        app.resetOrder();
        server = new ApiServer(Uri.parse(app.getString(R.string.printicular_api_url)).getPort(), Paths.get("stubs/server/data")).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (and its frames) until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
