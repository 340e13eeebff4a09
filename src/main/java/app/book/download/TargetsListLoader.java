/*
 * Loads the target list as TargetInfo objects. It fetches from the api string resource plus
 * /targetslist.json and caches the result as targetslist.json in the book directory.
 * JsonListLoader does the fetching and caching and then calls parse with the array.
 */
package app.book.download;

import android.content.Context;

import app.model.TargetInfo;
import app.resources.StringIds;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TargetsListLoader extends JsonListLoader {

    /**
     * Constructor
     */
    public TargetsListLoader(Context context, JsonLoadCallback listener) {
        super(context.getString(StringIds.api) + "/targetslist.json",
                new File(FileUtils.getBookDir(context), "targetslist.json"), listener);
    }

    /**
     * parse JSON object to list of targets
     * @param array the JSON array object loaded from any sources
     */
    @Override
    protected void parse(JSONArray array) {
        ArrayList<TargetInfo> targets = new ArrayList<TargetInfo>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // Each entry needs the string keys title, desc, book and image. A single missing
                // key throws, and then the whole list is reported through onError with nothing
                // delivered.
                targets.add(new TargetInfo(object.getString("title"), object.getString("desc"),
                        object.getString("book"), object.getString("image")));
            }

            // call the listener back
            listener.onLoaded(targets);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(e.getMessage());
        }
    }
}
