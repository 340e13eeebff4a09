package app.model;

/**
 * Holds one book entry. Every field is set once in the constructor and has no setter.
 */
public class BookInfo {

    private int pages;
    private String id;
    private String title;
    private String url;

    public BookInfo(int pages, String id, String title, String url) {
        this.pages = pages;
        this.id = id;
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getPages() {
        return pages;
    }

    public String getId() {
        return id;
    }
}
