/*
 * Plain message record: creation and update times as strings, the Person who acted, a target uid,
 * an action string, an integer type and a Target. No field is validated, and type reads as 0 until
 * it is set.
 */
package bean;

public class Message {
    /**
     * Both timestamps are kept as raw strings; no parsing or ordering happens in this class.
     */
    private String createdat;
    private String updatedat;
    private Person actionuser;
    private String touid;
    private String action;
    private int type;
    private Target target;
    /**
     * The accessors follow the field's spelling, get_id and set_id, rather than getId and setId.
     */
    private String _id;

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
