package com.galvaren.printicularsdk;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.galvaren.printicularsdk.api.callback.PrinticularCallback;
import com.galvaren.printicularsdk.model.PrinticularSdkError;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
import java.util.function.Consumer;

import apistub.ApiServer;

/**
 * Starts stubs/server on a free port: what the app's settings send to 127.0.0.1:8089 reaches it, as
 * through a proxy, so the settings stay as they are. One proxy selector serves all tests, since HTTP
 * clients keep the one they were built with.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkServerBase {
    /**
     * Volatile so that a value written on the test thread is seen by whatever thread the HTTP
     * client selects a proxy on. It is null between tests, when select defers to the default
     * selector.
     */
    private static volatile Proxy sProxy;
    private static final ProxySelector SETTINGS_HOST = new ProxySelector() {
        // Captured when the class initializes, before startServer calls setDefault, so it holds
        // the earlier selector rather than this one; otherwise select would call itself.
        private final ProxySelector mDefault = ProxySelector.getDefault();

        @Override
        public List<Proxy> select(URI uri) {
            boolean settingsHost = "127.0.0.1".equals(uri.getHost()) && uri.getPort() == 8089;
            return settingsHost && sProxy != null ? Collections.singletonList(sProxy) : mDefault.select(uri);
        }

        // Does nothing, so a failed connection through the proxy is left to the HTTP client to
        // report.
        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    };

    protected ApiServer server;
    protected Context context;
    protected SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; server.port() then gives the real one for the
        // proxy address.
        server = new ApiServer(0, Paths.get("stubs/server/data")).start();
        sProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port()));
        // Set again in every test, which changes nothing since it is the same selector object.
        // Clients built in an earlier test keep using it and reach the new server through the
        // updated sProxy.
        ProxySelector.setDefault(SETTINGS_HOST);
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("com.galvaren.picdrop", Context.MODE_PRIVATE);
        // Calls shared once during setup, so whatever it prepares for this context is done before
        // the test body's first sdk() call.
        PrinticularSDK.shared(context);
    }

    @After
    public void stopServer() {
        // Cleared before stopping, so that between tests the settings address is no longer sent to
        // the stopped server's port.
        sProxy = null;
        server.stop();
    }

    protected PrinticularSDK sdk() {
        return PrinticularSDK.shared(context);
    }

    /** Runs the main looper until the call answers; gives its result, failing on an error. */
    @SuppressWarnings("unchecked")
    protected static <T> T await(Consumer<PrinticularCallback<T>> call) throws InterruptedException {
        Object answer = answer(call);
        // An error answer ends the test with its message; any other answer, null included, is cast
        // to T unchecked.
        if (answer instanceof PrinticularSdkError) fail("failed: " + ((PrinticularSdkError) answer).getMsg());
        return (T) answer;
    }

    protected static <T> PrinticularSdkError failure(Consumer<PrinticularCallback<T>> call) throws InterruptedException {
        Object answer = answer(call);
        // The reverse of await: a successful answer, even a null one, fails the test.
        assertTrue("expected an error, got " + answer, answer instanceof PrinticularSdkError);
        return (PrinticularSdkError) answer;
    }

    private static <T> Object answer(Consumer<PrinticularCallback<T>> call) throws InterruptedException {
        // One-element arrays, because the anonymous callback can only capture effectively final
        // locals yet must write both the answer and the flag.
        Object[] answer = new Object[1];
        boolean[] done = new boolean[1];
        call.accept(new PrinticularCallback<T>() {
            @Override
            public void onSuccess(T result) {
                answer[0] = result;
                done[0] = true;
            }

            @Override
            public void onFailure(PrinticularSdkError error) {
                answer[0] = error;
                done[0] = true;
            }
        });
        // Polls every 5 ms for up to 10 000 ms. Each pass idles the main looper, so callbacks
        // posted to it run on this thread and can set done.
        for (long end = System.currentTimeMillis() + 10_000; !done[0]; Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) fail("no answer");
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer[0];
    }

    @SuppressWarnings("unchecked")
    protected Map<String, Object> attributes(String type, String id) {
        // Reads, from the server's stored resources of the given type, the one with this id, and
        // returns its attributes entry as a map.
        return (Map<String, Object>) server.resources(type).get(id).get("attributes");
    }

    /**
     * Runs the main looper until the condition holds, or fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Same polling as answer, in 10 ms steps. The condition is checked before each idle, so
        // one already true returns without running the looper.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
