/*
 * Holds a product's title, description, image, link, creation time and item list; it is
 * Serializable, so its ProductItems must be serializable too.
 */
package bean;

import java.io.Serializable;
import java.util.List;

/**
 * A daily product (theme) with its items.
 */
public class Product implements Serializable {
    private String title;
    private String desc;
    private String image;
    private String link;
    /**
     * Kept as an unparsed string.
     */
    private String createdat;
    /**
     * Items stay in the order they were set; nothing here sorts them by ProductItem's order field.
     */
    private List<ProductItem> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCreatedat() {
        return createdat;
    }

    public void setCreatedat(String createdat) {
        this.createdat = createdat;
    }

    public List<ProductItem> getItems() {
        return items;
    }

    public void setItems(List<ProductItem> items) {
        this.items = items;
    }
}
