/*
 * Runs BookLauncher under Robolectric against a local content server. A new book is downloaded
 * while a progress dialog shows, unpacked into a folder named by its id with the zip removed, and
 * then the safety warning and camera screens are started. The other cases cover an already
 * unpacked book, which launches without a dialog, and a missing server or damaged archive, which
 * gives the internet error toast and leaves nothing launched or kept. A last case checks that
 * FileUtils.unzip unpacks nested zips and refuses entries that climb out of the target folder.
 * stop(0) in finally shuts the server down even when an assertion fails.
 */
package app.book.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.elderen.android.ar.Activities.CameraActivity;
import com.elderen.android.ar.Activities.SafetyWarningActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.BookInfo;
import app.resources.StringIds;
import standin.ContentServer;
import support.Device;

@RunWith(RobolectricTestRunner.class)
public class BookLauncherTest {
    /**
     * Each test gets a new, fully created activity, and assertLaunched reads that activity's queue
     * of started intents.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Builds book id 1 with its cover and file URLs under ContentServer.api(), and the id 1 is the
     * name of its folder on disk.
     */
    private BookInfo book(String file) throws IOException {
        return new BookInfo(1, "The Little Dragon", ContentServer.api() + "/covers/dragon.png", ContentServer.api() + file);
    }

    private void assertLaunched() {
        // the most recent start comes first: the safety warning over the camera
        assertEquals(SafetyWarningActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The second intent popped is the camera one, which carries the book in a "book" string
        // extra that contains at least its title.
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.getStringExtra("book").contains("The Little Dragon"));
    }

    @Test
    public void openingABookDownloadsAndUnzipsItThenLaunchesTheCamera() throws Exception {
        HttpServer server = ContentServer.start();
        try {
            // the books list, loaded first, has made the folder
            assertTrue(FileUtils.getBookDir(activity).mkdirs());
            BookLauncher launcher = new BookLauncher(activity, book("/books/dragon.zip"));
            // Folder 1 does not exist yet, so open takes the download path and shows the dialog.
            launcher.open();
            final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // The dialog closing marks the end of the background download and unpack.
            Device.waitUntil(() -> !progress.isShowing());
            File bookDir = new File(FileUtils.getBookDir(activity), "1");
            assertTrue(new File(bookDir, "index.html").isFile());
            assertTrue(new File(bookDir, "games/game1/index.html").isFile());
            // No 1.zip may remain next to the folder once unpacking has finished.
            assertFalse(new File(bookDir.getPath() + ".zip").exists());
            assertTrue(launcher.getIndexFile().isFile());
            assertLaunched();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aDownloadedBookLaunchesAtOnce() throws Exception {
        // An existing folder 1 is enough to count as downloaded, so no server is needed and no
        // dialog appears.
        assertTrue(new File(FileUtils.getBookDir(activity), "1").mkdirs());
        new BookLauncher(activity, book("/books/dragon.zip")).open();
        assertNull(ShadowDialog.getLatestDialog());
        assertLaunched();
    }

    @Test
    public void aFailedDownloadShowsTheErrorToast() throws Exception {
        // No server is started here, so the download fails.
        new BookLauncher(activity, book("/books/dragon.zip")).open();
        Device.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(StringIds.error_internet), ShadowToast.getTextOfLatestToast());
        // A dialog was shown and must have been dismissed when the download failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aDamagedBookShowsTheErrorAndIsNotKept() throws Exception {
        byte[] bytes = zip("index.html", "<html></html>".getBytes());
        // the first byte of the entry's compressed data, after its header, name and extra field
        bytes[30 + bytes[26] + bytes[28]] = (byte) 0xFF;
        assertTrue(FileUtils.getBookDir(activity).mkdirs());
        File damaged = new File(activity.getCacheDir(), "damaged.zip");
        try (FileOutputStream out = new FileOutputStream(damaged)) {
            out.write(bytes);
        }
        // A file: URL lets the launcher read the damaged archive without a server.
        new BookLauncher(activity, new BookInfo(1, "The Little Dragon", "cover", "file:" + damaged.getPath())).open();
        Device.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(StringIds.error_internet), ShadowToast.getTextOfLatestToast());
        // A failed unpack leaves no folder 1, so a later open will not take the book for a
        // downloaded one.
        assertFalse(new File(FileUtils.getBookDir(activity), "1").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Builds a one-entry archive in memory; closing the stream in try-with-resources writes the
     * central directory before the bytes are taken.
     */
    private static byte[] zip(String name, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    @Test
    public void unzipUnpacksANestedZipBesideItAndRefusesEntriesOutsideTheFolder() throws Exception {
        File dir = activity.getCacheDir();
        File book = new File(dir, "book.zip");
        try (FileOutputStream out = new FileOutputStream(book)) {
            // The outer archive holds inner.zip, which in turn holds page.txt.
            out.write(zip("inner.zip", zip("page.txt", "page".getBytes())));
        }
        File location = new File(dir, "book");
        FileUtils.unzip(book.getPath(), location.getPath());
        // The nested archive is unpacked beside itself into a folder named without .zip, here
        // inner/page.txt.
        assertEquals("page", FileUtils.readText(new File(location, "inner/page.txt")));

        try (FileOutputStream out = new FileOutputStream(book)) {
            // This entry name would resolve to the cache folder, one level above book.
            out.write(zip("../evil.txt", "x".getBytes()));
        }
        try {
            FileUtils.unzip(book.getPath(), location.getPath());
            fail();
        } catch (IOException expected) {
            // The refusal has to come before anything is written, so nothing lands in the parent
            // folder.
            assertFalse(new File(dir, "evil.txt").exists());
        }
    }
}
