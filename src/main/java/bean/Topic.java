/*
 * Holds a topic cell's title, thumbnail and link as plain strings, with no checks.
 */
package bean;

/**
 * A Find topic cell.
 */
public class Topic {
    private String title;
    private String thumb;
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
