/*
 * Holds four integer fields, qq, wechat, sina and phone, behind plain getters and setters with no
 * validation; a field that was never set reads as 0.
 */
package bean;

public  class BindApi {
    private int qq;
    private int wechat;
    private int sina;
    private int phone;

    public int getQq() {
        return qq;
    }

    public void setQq(int qq) {
        this.qq = qq;
    }

    public int getWechat() {
        return wechat;
    }

    public void setWechat(int wechat) {
        this.wechat = wechat;
    }

    public int getSina() {
        return sina;
    }

    public void setSina(int sina) {
        this.sina = sina;
    }

    public int getPhone() {
        return phone;
    }

    public void setPhone(int phone) {
        this.phone = phone;
    }
}
