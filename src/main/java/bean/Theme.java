/*
 * Two display themes, each carrying the lowercase string that getValue returns.
 */
package bean;

public enum Theme {

    NORMAL("normal"),
    DARK("dark");

    String theme;

    Theme(String theme) {
        this.theme = theme;
    }

    public String getValue() {
        return theme;
    }

}
