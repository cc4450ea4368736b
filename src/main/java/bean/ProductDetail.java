/*
 * Holds what one product item shows: id, name, description, image, link and an owner. Owner is
 * also Serializable, so a whole detail serializes together with its owner.
 */
package bean;

import java.io.Serializable;

/**
 * What a product item shows: a book, magazine or article with its owner.
 */
public class ProductDetail implements Serializable {
    private String id;
    private String name;
    private String desc;
    private String image;
    private String link;
    private Owner owner;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public Owner getOwner() {
        return owner;
    }

    public void setOwner(Owner owner) {
        this.owner = owner;
    }

    /**
     * The person who made the book, magazine or article.
     */
    public static class Owner implements Serializable {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
