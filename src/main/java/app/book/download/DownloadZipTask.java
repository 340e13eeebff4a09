/*
 * Downloads a zip archive on a background thread, unpacks it into a target folder and reports
 * progress, success or failure to a listener on the main thread. The archive is written next to
 * the folder as <folder>.zip, extracted with FileUtils.unzip and then deleted. start must be
 * called to run the task, and it runs on the shared thread pool, so several such tasks can run at
 * the same time.
 */
package app.book.download;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

class DownloadZipTask extends AsyncTask<String, Integer, String> {

    interface DownloadListener {
        void onComplete(File file);
        void onProgress(int progress);
        void onError(String error);
    }

    private String url;
    private File file;
    private DownloadListener listener;

    DownloadZipTask(String url, File file, DownloadListener listener) {
        this.url = url;
        this.file = file; // book file directory
        this.listener = listener;
    }

    /**
     *  download a zip file to local directory
     */
    @Override
    protected String doInBackground(String... strings) {
        try {
            URL url = new URL(this.url);
            URLConnection connection = url.openConnection();
            connection.connect();
            // this will be useful to display download percentage might be -1 - server did not report the length
            int fileLength = connection.getContentLength();
            // For the folder <bookDir>/7 the archive is <bookDir>/7.zip. The body below comes from
            // a second connection opened by openStream, and the first connection only supplies the
            // length.
            File file = new File(this.file.getPath() + ".zip");
            // download the file
            try (InputStream input = new BufferedInputStream(url.openStream());
                 OutputStream output = new FileOutputStream(file)) {

                byte data[] = new byte[8192];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Bytes are mapped to 0..80, which leaves the rest for unzipping. With 1000
                    // bytes expected and 500 read, progress is 40. A reported length of -1 or 0
                    // publishes nothing until the final 100.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) publishProgress((int) (total * 80 / fileLength));
                    output.write(data, 0, count);
                }
                output.flush(); // Flush; both streams close when this block ends, also on an error.
            }

            // unzip to the book directory
            FileUtils.unzip(file.getAbsolutePath(), this.file.getAbsolutePath());
            // This is sent only after unzipping has succeeded.
            publishProgress(100);

            // cleanup zip file
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            // a book folder left half unzipped would open as downloaded
            unnamed.FileUtils.deleteRecursive(this.file);
            // A non-null return means failure, because onPostExecute treats null as success.
            return e.getMessage();
        }
        return null;
    }

    void start() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPostExecute(String message) {
        // finished downloading
        if (!isCancelled() && message == null) {
            // The listener receives the book folder, not the archive.
            listener.onComplete(file);
        } else {
            listener.onError(message);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onProgress(values[0]);
    }
}
