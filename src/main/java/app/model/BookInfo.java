/*
 * Immutable record of one book: id, title, cover and url are set once in the constructor and only
 * read back through getters.
 */
package app.model;

public class BookInfo {

    private int id;
    private String title;
    private String cover;
    private String url;

    public BookInfo(int id, String title, String cover, String url) {
        this.id = id;
        this.title = title;
        this.cover = cover;
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
