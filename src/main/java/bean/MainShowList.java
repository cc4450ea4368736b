package bean;

import com.orange.maichong.bean.MookApi;

/**
 * An item of a user's works or subscriptions: a magazine or a book, by type.
 */
public class MainShowList {
    private String type;
    private MookApi mookObject;
    private PookApi pookObject;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public MookApi getMookObject() {
        return mookObject;
    }

    public void setMookObject(MookApi mookObject) {
        this.mookObject = mookObject;
    }

    public PookApi getPookObject() {
        return pookObject;
    }

    public void setPookObject(PookApi pookObject) {
        this.pookObject = pookObject;
    }
}
