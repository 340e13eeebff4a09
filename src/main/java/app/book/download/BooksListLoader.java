/*
 * Loads the book catalogue as a list of BookInfo. It fetches from the api string resource plus
 * /bookslist.json and caches the result in a file of the same name in the book directory.
 * JsonListLoader does the fetching and caching and then calls parse with the array.
 */
package app.book.download;

import android.content.Context;

import app.model.BookInfo;
import app.resources.StringIds;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BooksListLoader extends JsonListLoader {

    /**
     * Constructor
     */
    public BooksListLoader(Context context, JsonLoadCallback listener) {
        super(context.getString(StringIds.api) + "/bookslist.json",
                new File(FileUtils.getBookDir(context), "bookslist.json"), listener);
    }

    /**
     * parse JSON object to list of books
     * @param array the JSON array object loaded from any sources
     */
    @Override
    protected void parse(JSONArray array) {
        ArrayList<BookInfo> books = new ArrayList<BookInfo>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // Every entry needs an integer id and the string keys title, cover and file. One
                // missing key throws, and then the whole list is reported through onError with
                // nothing delivered.
                books.add(new BookInfo(object.getInt("id"), object.getString("title"),
                        object.getString("cover"), object.getString("file")));
            }

            // call the listener back
            listener.onLoaded(books);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(e.getMessage());
        }
    }
}
