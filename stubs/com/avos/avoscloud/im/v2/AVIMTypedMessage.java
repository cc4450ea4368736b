// Stand-in for LeanCloud IM's AVIMTypedMessage (not served): the text and attributes that text
// and audio messages carry.
package com.avos.avoscloud.im.v2;

import java.util.Map;

public abstract class AVIMTypedMessage extends AVIMMessage {

    private String text;
    private Map<String, Object> attrs;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs;
    }
}
