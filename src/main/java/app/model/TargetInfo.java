/*
 * Carries one target's title, description, owning book and image as plain strings that are read
 * back through getters.
 */
package app.model;

/**
 * Holds one target entry. Every field is set once in the constructor and has no setter.
 */
public class TargetInfo {

    private String title;
    private String desc;
    private String book;
    private String image;

    /**
     * No argument is checked, so any field may be null, and each getter returns exactly what was
     * passed in.
     */
    public TargetInfo(String title, String desc, String book, String image) {
        this.title = title;
        this.desc = desc;
        this.book = book;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getBook() {
        return book;
    }

    public String getImage() {
        return image;
    }
}
