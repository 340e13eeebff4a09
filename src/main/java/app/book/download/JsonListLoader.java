/*
 * load serves a list from its cache file when that file exists and otherwise calls
 * fetchFromNetwork. fetchFromNetwork writes the response to the cache and reads it back, so both
 * paths end in loadFromFile. loadFromFile parses the text as a JSON array and passes it to parse,
 * which subclasses override to build typed items and call listener.onLoaded. Every failure,
 * whether in reading, parsing or the request, ends in listener.onError.
 */
package app.book.download;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * a helper class to load a list of objects from a cached JSON file or from the network
 */
public class JsonListLoader {
    private String url;
    private File file;
    /**
     * Package-visible so subclasses in this package can report their parsed list or an error.
     */
    JsonLoadCallback listener;

    /**
     * Constructor
     */
    public JsonListLoader(String url, File file, JsonLoadCallback listener) {
        this.url = url;
        this.file = file;
        this.listener = listener;
    }

    /**
     * load from a cached file
     */
    private void loadFromFile() {
        JSONArray array;
        try {
            // A missing or unreadable file, or text that is not a JSON array, lands in the catch
            // below.
            array = new JSONArray(FileUtils.readText(file));
            parse(array);
        } catch (Exception e) {
            e.printStackTrace();
            // call the listener back
            listener.onError(e.getMessage());
        }
    }

    /**
     * parse JSON array to list of items, to be overridden by subclasses
     * @param array the JSON array object loaded from any sources
     */
    protected void parse(JSONArray array) {
        throw new NullPointerException();
    }

    /**
     * load the json from cached files
     */
    public void load() {
        if (file.exists()) { // list already downloaded
            loadFromFile();
            // Once written, the cache is always preferred; fetchFromNetwork must be called
            // directly to refresh it.
            return;
        }
        fetchFromNetwork();
    }

    /**
     * fetch the json list from network
     */
    public void fetchFromNetwork() {
        // fetch the list from network
        final HttpPostTask task = new HttpPostTask(url, "", new HttpPostTask.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // save the result into file and reload from file
                FileUtils.writeText(result, file);
                // This callback runs on the main thread, so the write and the parse happen there
                // too.
                loadFromFile();
            }

            @Override
            public void onFinish() { }

            @Override
            public void onFailure() {
                // call the listener back
                listener.onError("Failed to establish connection.");
            }
        });
        // The request carries an empty body, so HttpPostTask sends a POST with no content.
        task.start();
    }

    public interface JsonLoadCallback {
        void onLoaded(ArrayList<?> list);
        void onError(String error);
    }
}
