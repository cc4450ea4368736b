/*
 * Holds one item's type, tag, colour, creation time, order and detail as plain values, with no
 * checks.
 */
package bean;

import java.io.Serializable;

/**
 * One item of a product, in display order.
 */
public class ProductItem implements Serializable {
    private String type;
    private String tag;
    private String color;
    private String createdAt;
    /**
     * A plain sort key; nothing here orders items by it, so sorting is left to the caller.
     */
    private int order;
    /**
     * The detail is serialized with the item, since ProductDetail is Serializable.
     */
    private ProductDetail detail;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public ProductDetail getDetail() {
        return detail;
    }

    public void setDetail(ProductDetail detail) {
        this.detail = detail;
    }
}
