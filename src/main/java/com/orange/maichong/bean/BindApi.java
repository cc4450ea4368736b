/*
 * Data holder for which sign-in accounts a user has linked. It keeps one int field per account
 * kind (qq, wechat, sina, phone), plus the phone number and a nickname per service. The nested
 * LoginType enum maps each login kind to a fixed int code; nothing in the class ties those codes
 * to the four int fields.
 */
package com.orange.maichong.bean;

public class BindApi {

    private int qq;
    private int wechat;
    private int sina;
    private int phone;
    private String phoneNumber;
    private String qqNickname;
    private String wxNickname;
    private String sinaNickname;
    public enum LoginType{
        /**
         * Codes follow declaration order, so NOT_LOGIN.getType() is 0 and WEIBO.getType() is 4.
         * The trailing comma before the semicolon is legal Java.
         */
        NOT_LOGIN(0),PHONE(1),QQ(2),WEIXIN(3),WEIBO(4),;
        public int getType(){
            return type;
        }
        int type;
        LoginType(int type){
            this.type = type;
        }
    }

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

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getQqNickname() {
        return qqNickname;
    }

    public void setQqNickname(String qqNickname) {
        this.qqNickname = qqNickname;
    }

    public String getWxNickname() {
        return wxNickname;
    }

    public void setWxNickname(String wxNickname) {
        this.wxNickname = wxNickname;
    }

    public String getSinaNickname() {
        return sinaNickname;
    }

    public void setSinaNickname(String sinaNickname) {
        this.sinaNickname = sinaNickname;
    }
}
