/*
 * Holds a topic's title, description, image and two colours as plain strings, with no parsing or
 * checks; each getter returns null until its setter has run.
 */
package bean;

/**
 * A Find topic with its colours.
 */
public class Party {
    private String title;
    private String desc;
    private String image;
    /**
     * Both colours stay unparsed strings, and no format is checked here.
     */
    private String color;
    private String fontColor;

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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }
}
