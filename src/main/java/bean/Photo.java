package bean;

import java.io.Serializable;

/**
 * A photo of the album: its path and thumbnail path.
 */
public class Photo implements Serializable {
    private String path;
    private String thum;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThum() {
        return thum;
    }

    public void setThum(String thum) {
        this.thum = thum;
    }
}
