package standin;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elderen.android.aps.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.resources.ViewIds;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device: starts the content server, then the app's launcher in Robolectric. It
 * answers the permission request as the user does (allow, or deny with -Ddeny), runs the main
 * looper until the Books tab has loaded, prints the visible texts of the window and writes a
 * screenshot. It asserts nothing and is no test; README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceRun {

    public static void main(String[] args) throws Exception {
        run(DeviceRun.class);
    }

    /** Runs a Robolectric device class with the content server up, then exits with its result. */
    static void run(Class<?> device) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        HttpServer server = ContentServer.start();
        Result result = JUnitCore.runClasses(device);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop(0);
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        boolean deny = System.getProperty("deny") != null;
        System.out.println("Permission request " + Arrays.toString(request.requestedPermissions) + ": " + (deny ? "deny" : "allow"));
        int[] answers = new int[request.requestedPermissions.length];
        Arrays.fill(answers, deny ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED);
        if (!deny) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // On a device the system records the user's answer before this callback runs. Here only
        // the allow path grants the permissions to the shadow application first, so a denial
        // reaches the app through the callback alone.
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answers);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (launcher.isFinishing()) {
            System.out.println("The launcher finished.");
        }
        // the first started intent is the system's permission dialog, which has no component
        Intent next;
        do {
            next = shadowOf(launcher).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        if (next == null) {
            return;
        }
        View window = Robolectric.buildActivity(com.elderen.android.ar.Activities.MainActivity.class, next)
                .setup().get().getWindow().getDecorView();
        RecyclerView books = window.findViewById(ViewIds.fragment_books_recyclerview);
        for (int i = 0; i < 200 && (books.getAdapter() == null || books.getChildCount() == 0); i++) {
            // A device's main looper runs by itself, but under Robolectric it moves only when
            // idled. Each pass advances its clock 50 ms and sleeps as long in real time for other
            // threads, for at most 200 passes (10 s).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // the covers download after the list: give them a moment too
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        printTexts(window);
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        File file = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
