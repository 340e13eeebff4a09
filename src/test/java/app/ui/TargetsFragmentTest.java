/*
 * Starts the main screen against the local content server and checks the targets tab. The tab
 * shows three rows with a title, book and description, and the book line is hidden on the second
 * row. Each target image is downloaded into a targets folder, and tapping a row offers that image
 * through a share chooser.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elderen.android.ar.Activities.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.resources.ViewIds;
import standin.ContentServer;
import support.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TargetsFragmentTest {

    private static String text(View row, int id) {
        // Reads the text of a row's TextView with the given id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void targetsListWithImagesAndATapSharesTheImage() throws Exception {
        HttpServer server = ContentServer.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            final RecyclerView list = activity.findViewById(ViewIds.fragment_targets_recyclerview);
            Device.waitUntil(() -> list.getChildCount() == 3);
            View cave = list.getChildAt(0);
            assertEquals("The Dragon's Cave", text(cave, ViewIds.view_target_textView_title));
            assertEquals("The Little Dragon", text(cave, ViewIds.view_target_textView_book));
            assertEquals(View.VISIBLE, cave.findViewById(ViewIds.view_target_textView_book).getVisibility());
            assertEquals("Page 3: the dragon wakes up in its cave.", text(cave, ViewIds.view_target_textView_desc));
            // the book line is hidden where the book is the target's own title
            assertEquals(View.GONE, list.getChildAt(1).findViewById(ViewIds.view_target_textView_book).getVisibility());

            // The expected path nests Android/data/<package>/files/targets inside the external
            // files folder itself.
            final File image = new File(activity.getExternalFilesDir(null) + "/Android/data/" + activity.getPackageName() + "/files/targets/cave.png");
            // Waits for the image download so the share has a file to point at.
            Device.waitUntil(image::exists);
            cave.performClick();
            // The tap starts a chooser that wraps an ACTION_SEND intent whose stream extra is the
            // image's file URI.
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(Uri.fromFile(image), share.getParcelableExtra(Intent.EXTRA_STREAM));
        } finally {
            server.stop(0);
        }
    }
}
