/*
 * Runs one HTTP request on the shared thread pool and hands the response body to a callback on the
 * main thread. With a non-null body it sends a form-encoded POST; otherwise it makes the
 * connection's default request. Only a 200 response yields a result. onFinish always comes first,
 * followed by exactly one of onSuccess or onFailure.
 */
package app.book.download;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpPostTask extends AsyncTask<String, Integer, String> {

    interface HttpCallback {
        void onSuccess(String result);
        void onFinish();
        void onFailure();
    }

    private String url;
    private String body;
    private HttpCallback callback;

    HttpPostTask(String url, String body, HttpCallback callback) {
        this.url = url;
        this.body = body;
        this.callback = callback;
    }

    private String readStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        // Lines are concatenated without separators, so the result has no line breaks.
        String line = "", result = "";
        while ((line = reader.readLine()) != null) {
            result += line;
        }
        in.close();
        return result;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection urlConnection = null;
        String result = null;
        try {
            URL url = new URL(this.url);
            urlConnection = (HttpURLConnection) url.openConnection();
            if (body != null) {
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                // The length is the body's byte count in the platform charset, which is also what
                // PrintWriter writes. An empty body, as JsonListLoader sends, gives 0 and a POST
                // with no content.
                urlConnection.setFixedLengthStreamingMode(body.getBytes().length);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                PrintWriter out = new PrintWriter(urlConnection.getOutputStream());
                out.print(body);
                out.close();
            }
            String message = urlConnection.getResponseMessage();
            Log.d("HttpPostHelper", "response code: " + message);
            // Any other status, such as 404 or 500, leaves result null, and the callback then sees
            // a failure.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                result = readStream(new BufferedInputStream(urlConnection.getInputStream()));
                Log.d("HttpPostHelper", "response: " + result);
            }
        } catch (Exception e) {
            // Exceptions stop here, and the null result is the only way they reach the callback.
            e.printStackTrace();
        } finally {
            // This runs on success and on failure alike, releasing the connection.
            if (urlConnection != null) urlConnection.disconnect();
        }
        return result;
    }

    void start() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onFinish();
        // A cancelled task reports failure even if a body was read.
        if (isCancelled()) result = null;
        if (result == null) {
            callback.onFailure();
        } else {
            callback.onSuccess(result);
        }
    }
}
