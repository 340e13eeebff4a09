/*
 * Downloads an image on a background thread, stores it as a JPEG file and then tells its callback
 * on the main thread whether that worked. The image is decoded into a Bitmap and re-encoded rather
 * than copied byte for byte. The saved file is therefore a JPEG whatever format the server sent.
 */
package app.book.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ImageDownloadTask extends AsyncTask<String, Integer, String> {

    interface ImageCallback {
        void onComplete(File file);
        void onError(String error);
    }

    private String url;
    private File file;
    private ImageCallback listener;

    ImageDownloadTask(String url, File file, ImageCallback listener) {
        this.url = url;
        this.file = file; // image file
        this.listener = listener;
    }

    /**
     * save a bitmap to file
     */
    private void saveBitmap(Bitmap bitmap) throws IOException {
        // Creates the parent folders so the first image in a new directory can be written.
        file.getParentFile().mkdirs();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting, and the whole encoded image is held in memory
        // before it is written.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        file.createNewFile();
        FileOutputStream fo = new FileOutputStream(file);
        try {
            fo.write(stream.toByteArray());
        } finally {
            fo.close();
        }
    }

    /**
     *  download an image and save it to the local file
     */
    @Override
    protected String doInBackground(String... strings) {
        try {
            URL url = new URL(this.url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // Default options decode the image at full size.
            BitmapFactory.Options options=new BitmapFactory.Options();

            Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
            input.close();
            connection.disconnect();
            saveBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            // Returning the message signals failure to onPostExecute; null means the file was
            // saved.
            return e.getMessage();
        }
        return null;
    }

    public void start() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPostExecute(String message) {
        // finished downloading
        if (!isCancelled() && message == null) {
            // Passes back the same file given to the constructor, so callers can compare it with
            // the file they expect.
            listener.onComplete(file);
        } else {
            listener.onError(message);
        }
    }
}
