package com.galvaren.printicularsdk;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.galvaren.picdrop.R;
import com.galvaren.printicularsdk.api.callback.PrinticularCallback;
import com.galvaren.printicularsdk.model.ClientData;
import com.galvaren.printicularsdk.model.PrinticularSdkError;
import com.galvaren.printicularsdk.sharedpreference.SharedPreferencesInteractor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.function.Consumer;

import apistub.ApiServer;

/**
 * Starts stubs/server on a free port and points the SDK's client data at it, as PrinticularSDK.shared
 * would from the app's settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkServerBase {
    protected ApiServer server;
    protected Context context;
    protected SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(0, Paths.get("stubs/server/data")).start();
        context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences("com.galvaren.picdrop", Context.MODE_PRIVATE);
        String base = "http://127.0.0.1:" + server.port() + "/";
        new SharedPreferencesInteractor().writeClientData(prefs,
                new ClientData(context.getString(R.string.printicular_client_key), base + "api/", base + "s3/"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected PrinticularSDK sdk() {
        return PrinticularSDK.shared(context);
    }

    /** Runs the main looper until the call answers; gives its result, failing on an error. */
    @SuppressWarnings("unchecked")
    protected static <T> T await(Consumer<PrinticularCallback<T>> call) throws InterruptedException {
        Object answer = answer(call);
        if (answer instanceof PrinticularSdkError) fail("failed: " + ((PrinticularSdkError) answer).getMsg());
        return (T) answer;
    }

    protected static <T> PrinticularSdkError failure(Consumer<PrinticularCallback<T>> call) throws InterruptedException {
        Object answer = answer(call);
        assertTrue("expected an error, got " + answer, answer instanceof PrinticularSdkError);
        return (PrinticularSdkError) answer;
    }

    private static <T> Object answer(Consumer<PrinticularCallback<T>> call) throws InterruptedException {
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
        for (long end = System.currentTimeMillis() + 10_000; !done[0]; Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) fail("no answer");
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer[0];
    }
}
