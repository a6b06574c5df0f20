package com.zenvatia.printicularandroid;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

/**
 * Runs the app against stubs/server, started on a free port for each test: what the app's settings
 * send to 127.0.0.1:8089 reaches it, as through a proxy, so the settings stay as they are. One
 * proxy selector serves all tests, since HTTP clients keep the one they were built with.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {
    private static volatile Proxy sProxy;
    private static final ProxySelector SETTINGS_HOST = new ProxySelector() {
        private final ProxySelector mDefault = ProxySelector.getDefault();

        @Override
        public List<Proxy> select(URI uri) {
            boolean settingsHost = "127.0.0.1".equals(uri.getHost()) && uri.getPort() == 8089;
            return settingsHost && sProxy != null ? Collections.singletonList(sProxy) : mDefault.select(uri);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    };

    protected ApiServer server;

    @Before
    public void startServer() throws IOException {
        server = new ApiServer(0, Paths.get("stubs/server/data")).start();
        sProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port()));
        ProxySelector.setDefault(SETTINGS_HOST);
    }

    @After
    public void stopServer() {
        sProxy = null;
        server.stop();
    }

    @SuppressWarnings("unchecked")
    protected Map<String, Object> attributes(String type, String id) {
        return (Map<String, Object>) server.resources(type).get(id).get("attributes");
    }

    /**
     * Runs the main looper until the condition holds, or fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
