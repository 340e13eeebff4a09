/*
 * Tests the JSON list loaders and the books tab built on them. The shared callback collects every
 * parsed item into loaded and every failure message into errors, and each test reads both lists
 * after calling load. While the local content server runs, the main screen fills the book grid and
 * saves each cover as <id>.cover in the book folder, and a refresh downloads bookslist.json again
 * over a stale copy. Without the server, fetches report the internet error. Cached lists are
 * parsed from disk, and malformed entries give one error per loader and no items.
 */
package app.book.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elderen.android.ar.Activities.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.model.BookInfo;
import app.resources.StringIds;
import app.resources.ViewIds;
import standin.ContentServer;
import support.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BooksListLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Object> loaded = new ArrayList<Object>();
    private final List<String> errors = new ArrayList<String>();
    /**
     * Items arrive as BookInfo or target entries depending on the loader, which is why loaded
     * holds Object.
     */
    private final JsonListLoader.JsonLoadCallback callback = new JsonListLoader.JsonLoadCallback() {
        @Override
        public void onLoaded(ArrayList<?> list) {
            loaded.addAll(list);
        }

        @Override
        public void onError(String error) {
            errors.add(error);
        }
    };

    @Test
    public void theBooksTabListsTheServersBooksCachesCoversAndRefreshFetchesAgain() throws Exception {
        HttpServer server = ContentServer.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            final RecyclerView grid = activity.findViewById(ViewIds.fragment_books_recyclerview);
            // Waits until both of the server's books are bound as grid rows.
            Device.waitUntil(() -> grid.getChildCount() == 2);
            // 320 px of screen over 120 px books and 20 px of gap
            assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
            assertEquals("The Little Dragon", ((TextView) grid.getChildAt(0).findViewById(ViewIds.view_book_textView_title)).getText());
            assertEquals("Ocean Friends", ((TextView) grid.getChildAt(1).findViewById(ViewIds.view_book_textView_title)).getText());
            final File bookDir = FileUtils.getBookDir(context);
            // Each cover is saved under the book folder, named by the book's id.
            Device.waitUntil(() -> new File(bookDir, "1.cover").exists() && new File(bookDir, "2.cover").exists());

            // Writes a stale one-book list so the refresh can be seen replacing it.
            FileUtils.writeText("[{\"id\": 3, \"title\": \"Old\", \"cover\": \"x\", \"file\": \"y\"}]", new File(bookDir, "bookslist.json"));
            SwipeRefreshLayout swipe = activity.findViewById(ViewIds.fragment_books_swiperefreshlayout);
            // The refresh listener is read from SwipeRefreshLayout's private mListener field and
            // called directly, the same as a swipe would.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            // The refreshed file holds the server's list, the spinner stops, and the grid again
            // has two items rather than the stale one.
            Device.waitUntil(() -> read(new File(bookDir, "bookslist.json")).contains("Ocean Friends"));
            Device.waitUntil(() -> !swipe.isRefreshing());
            assertEquals(2, grid.getAdapter().getItemCount());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aCoverArrivingLateLeavesTheNextBooksCoverInItsView() throws Exception {
        HttpServer server = ContentServer.start();
        try {
            ImageView cover = new ImageView(context);
            // Starts an asynchronous download of book 1's cover into the view.
            new BookLauncher(context, new BookInfo(1, "The Little Dragon", ContentServer.api() + "/covers/dragon.png", "file")).loadCover(cover);
            // the view is recycled for a book whose cover is already here
            File ocean = new File(FileUtils.getBookDir(context), "2.cover");
            ocean.getParentFile().mkdirs();
            Files.copy(Paths.get("stubs/content/covers/ocean.png"), ocean.toPath());
            // Book 2's cover is already on disk, so it is set on the view straight away.
            new BookLauncher(context, new BookInfo(2, "Ocean Friends", "cover", "file")).loadCover(cover);
            Device.waitUntil(() -> new File(FileUtils.getBookDir(context), "1.cover").exists());
            // The sleep and the main looper idle let the late cover's result be delivered before
            // the check.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            // The view must still point at ocean's file: the late dragon cover may not overwrite a
            // view that has moved on to another book.
            assertEquals(Uri.fromFile(ocean), ReflectionHelpers.getField(cover, "mUri"));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Returns "" when the read fails, so the polling condition simply sees no match yet.
     */
    private static String read(File file) {
        try {
            return FileUtils.readText(file);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    @Test
    public void aFailedFetchStopsTheSpinnerAndShowsTheErrorToast() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No server runs here, so the books fetch fails.
        Device.waitUntil(() -> activity.getString(StringIds.error_internet).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((SwipeRefreshLayout) activity.findViewById(ViewIds.fragment_books_swiperefreshlayout)).isRefreshing());
    }

    @Test
    public void aCachedListLoadsWithoutTheNetwork() {
        FileUtils.writeText("[{\"id\": 7, \"title\": \"Cached\", \"cover\": \"c\", \"file\": \"f\"}]",
                new File(FileUtils.getBookDir(context), "bookslist.json"));
        // loaded is read right after load returns, so a cached list is reported synchronously.
        new BooksListLoader(context, callback).load();
        BookInfo book = (BookInfo) loaded.get(0);
        assertEquals(7, book.getId());
        assertEquals("Cached", book.getTitle());
        assertEquals("c", book.getCover());
        assertEquals("f", book.getUrl());
    }

    @Test
    public void badListsReportAnError() {
        // Three bad inputs: an id that is not a number, a target with no image field, and text
        // that is not JSON at all.
        FileUtils.writeText("[{\"id\": \"seven\"}]", new File(FileUtils.getBookDir(context), "bookslist.json"));
        FileUtils.writeText("[{\"title\": \"no image\"}]", new File(FileUtils.getBookDir(context), "targetslist.json"));
        FileUtils.writeText("not json", new File(context.getCacheDir(), "list.json"));
        new BooksListLoader(context, callback).load();
        new TargetsListLoader(context, callback).load();
        new JsonListLoader("http://127.0.0.1:1/x", new File(context.getCacheDir(), "list.json"), callback).load();
        // errors is read without waiting, so all three errors come from parsing the cached files
        // and not from the unreachable URL.
        assertTrue(loaded.isEmpty());
        assertEquals(3, errors.size());
    }

    @Test
    public void aFailedFetchReportsAnError() throws Exception {
        new TargetsListLoader(context, callback).load();
        Device.waitUntil(() -> !errors.isEmpty());
        // A failed fetch reports this message and writes no cache file.
        assertEquals("Failed to establish connection.", errors.get(0));
        assertTrue(loaded.isEmpty());
        assertFalse(new File(FileUtils.getBookDir(context), "targetslist.json").exists());
    }
}
