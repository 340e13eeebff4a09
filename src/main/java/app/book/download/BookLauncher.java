/*
 * Ties one BookInfo to its files under the book directory and to the screens that play it. open
 * starts the camera screen at once when the book's folder already exists. Otherwise it downloads
 * and unzips the book's archive behind a progress dialog and then starts the screen. loadCover
 * shows the cached cover file or downloads it into the same directory, and the path helpers build
 * locations inside the unpacked book. Every file name comes from the book id, so two launchers for
 * the same book share the same files.
 */
package app.book.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.Toast;

import app.model.BookInfo;
import app.resources.StringIds;

import com.elderen.android.ar.Activities.CameraActivity;
import com.elderen.android.ar.Activities.SafetyWarningActivity;
import com.google.gson.Gson;

import java.io.File;

public class BookLauncher {
    private Context context;
    private BookInfo book;

    public BookLauncher(Context context, BookInfo book) {
        this.context = context;
        this.book = book;
    }

    /**
     * get book file in home directory
     */
    private File getBookFile() {
        // The book folder is named by the id alone: id 42 gives <bookDir>/42.
        return new File(FileUtils.getBookDir(context), "" + book.getId());
    }

    /**
     * start the camera activity for the book
     */
    private void launchGame() {
        // start camera activity
        Intent intent = new Intent(context, CameraActivity.class);
        Gson serializer = new Gson();
        // The whole book is serialized to JSON under the extra "book", so the camera screen
        // receives a copy of the data rather than this object.
        String json = serializer.toJson(book);
        intent.putExtra("book", json);
        context.startActivity(intent);

        // Show the safety warning message
        Intent intent2 = new Intent(context, SafetyWarningActivity.class);
        // This activity is started second, so the warning screen opens on top of the camera
        // screen.
        context.startActivity(intent2);
    }

    /**
     * open a book activity or download a book file from internet
     */
    public void open() {
        final File file = getBookFile();
        // Whether the folder exists is the only check that the book is downloaded; DownloadZipTask
        // unzips into this same path.
        if (file.exists()) { // book downloaded
            launchGame();
        } else {
            final ProgressDialog progress = new ProgressDialog(context);
            // The user can't dismiss the dialog; it closes only from onError or onComplete.
            progress.setCancelable(false);
            progress.setCanceledOnTouchOutside(false);
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // DownloadZipTask reports 0 to 80 while bytes arrive and 100 after unzipping, so the
            // bar fills within this range of 0 to 100.
            progress.setMax(100);
            progress.setProgress(0);
            progress.setMessage(context.getString(StringIds.downloading));
            // Download book file to home folder
            DownloadZipTask task = new DownloadZipTask(book.getUrl(), file, new DownloadZipTask.DownloadListener() {
                @Override
                public void onError(String error) {
                    progress.dismiss();
                    Toast.makeText(context, context.getString(
                            StringIds.error_internet), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete(File file) {
                    progress.dismiss();
                    launchGame();
                }

                @Override
                public void onProgress(int value) {
                    progress.setProgress(value);
                }
            });
            progress.show();
            task.start();
        }
    }

    /**
     * get game html file path
     */
    public String getGameUrl(String game) {
        return "file://" + getBookFile().getPath() +
                File.separator + "games" + File.separator + game + File.separator + "index.html";
    }

    /**
     * get game index html file path
     */
    public File getIndexFile() {
        return new File(getBookFile(), "index.html");
    }

    /**
     * get a book cover
     */
    public void loadCover(final ImageView imageView) {
        // The cover cache sits beside the book folder: id 7 gives <bookDir>/7.cover.
        final File file = new File(FileUtils.getBookDir(context), book.getId() + ".cover");
        // the view remembers its latest cover, so a late download for a recycled view is dropped
        imageView.setTag(file);
        if (file.exists()) { // cover already downloaded
            imageView.setImageURI(Uri.fromFile(file));
        } else {
            // download the book cover file
            ImageDownloadTask task = new ImageDownloadTask(book.getCover(), file, new ImageDownloadTask.ImageCallback() {
                // A failed download leaves the view empty, because the adapter cleared it before
                // calling this.
                @Override
                public void onError(String error) { }

                @Override
                public void onComplete(File file) {
                    // The cover is shown only if the view's tag still equals this file; a view
                    // already rebound to another book holds a different tag and ignores this
                    // result.
                    if (file.equals(imageView.getTag())) imageView.setImageURI(Uri.fromFile(file));
                }
            });
            task.start();
        }
    }
}
