/*
 * Walks the app's screens from the launcher activity, following each activity it starts, for up to
 * 20 screens. For each screen it idles the main looper for up to six seconds waiting for the next
 * app activity. It then renders the window, and any dialog still showing, to PNG files and writes
 * their visible text, which is also printed. The server is started on the port in the configured
 * API URL, so no proxy is needed, and it is stopped in finally even if a screen fails.
 */
package com.zenvatia.printicularandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import apistub.ApiServer;

/**
 * The app's host (README, "Start"): starts stubs/server where the settings point, starts the
 * launcher activity, follows the screens it opens, and leaves a PNG and the visible text of each
 * under target/screens/. Not a test: run it with -Dtest=AppHost.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppHost {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The port comes from the printicular_api_url string, so the app's own requests reach this
        // server unchanged; a URL with no port would make getPort give -1.
        ApiServer server = new ApiServer(Uri.parse(app.getString(R.string.printicular_api_url)).getPort(), Paths.get("stubs/server/data")).start();
        File dir = new File("target/screens");
        dir.mkdirs();
        try {
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The walk stops when a screen starts no app activity within its wait, or after the
            // twentieth screen.
            for (int n = 1; intent != null && n <= 20; n++) {
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
                Activity activity = controller.get();
                // Cleared so that the wait below looks only for the activity this screen starts.
                intent = null;
                // Each pass advances the main looper by 50 ms of clock time and then sleeps 20 ms.
                // It ends on the first app activity found or after 6000 ms of real time.
                for (long end = System.currentTimeMillis() + 6000; intent == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    Intent next = shadowOf(app).getNextStartedActivity();
                    // System screens (such as the permission dialog) are not the app's.
                    if (next != null && next.getComponent() != null) intent = next;
                }
                // A two-digit index plus the class name, such as 03-ChooseSizeActivity, so the
                // files sort in visit order.
                String name = String.format("%02d-%s", n, activity.getClass().getSimpleName());
                StringBuilder text = new StringBuilder();
                // One builder gathers the window's text and then the dialog's, so the .txt file
                // holds both.
                save(activity.getWindow().getDecorView(), new File(dir, name + ".png"), text);
                // Only the latest dialog is checked, and only if it is still showing.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) save(dialog.getWindow().getDecorView(), new File(dir, name + "-dialog.png"), text);
                Files.write(new File(dir, name + ".txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
                System.out.println("screen " + name + ":\n" + text);
                // Pauses and stops the screen being left, as happens when the next one covers it;
                // the last screen is left as it is.
                if (intent != null) controller.pause().stop();
            }
        } finally {
            server.stop();
        }
    }

    private static void save(View view, File file, StringBuilder text) throws Exception {
        collectText(view, text);
        // At least 1 x 1, because createBitmap rejects a zero size and a view that was never laid
        // out reports 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectText(View view, StringBuilder text) {
        // Hidden views are skipped together with all their children.
        if (!view.isShown()) return;
        // Empty text views add no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectText(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
