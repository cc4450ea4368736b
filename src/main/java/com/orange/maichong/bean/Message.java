/*
 * Data holder for one notification entry: who acted (actionuser, a Person), what it acted on
 * (target), the action string, the recipient id touid, an int type, and created and updated times
 * kept as strings.
 */
package com.orange.maichong.bean;

public class Message {
    /**
     * Field and accessor names such as _id, get_id, createdat and touid are used as they stand.
     * Renaming an accessor changes the bean property name that reflection-based mappers see.
     */
    private String _id;
    private String action;
    private String createdat;
    private String touid;
    private Person actionuser;
    private Target target;
    /**
     * type is a bare int with no constants in this class, so its meaning is set by whoever fills
     * it.
     */
    private int type;
    private String updatedat;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getCreatedat() {
        return createdat;
    }

    public void setCreatedat(String createdat) {
        this.createdat = createdat;
    }

    public String getTouid() {
        return touid;
    }

    public void setTouid(String touid) {
        this.touid = touid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUpdatedat() {
        return updatedat;
    }

    public void setUpdatedat(String updatedat) {
        this.updatedat = updatedat;
    }

    public Person getActionuser() {
        return actionuser;
    }

    public void setActionuser(Person actionuser) {
        this.actionuser = actionuser;
    }

    public Target getTarget() {
        return target;
    }

    public void setTarget(Target target) {
        this.target = target;
    }
}
