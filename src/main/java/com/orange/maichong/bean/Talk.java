/*
 * Serializable chat entry that messageToTalk builds from an AVIM message. Most fields come from
 * the message's live_data attribute, decoded with fastjson. The message's own text, conversation
 * id, timestamp and id then overwrite value, conId, time and id. Text messages take their type
 * from the type attribute, while audio messages are fixed to type 1 and also carry a file URL and
 * a duration. getVoiceDuration turns the stored raw duration into a capped whole number.
 */
package com.orange.maichong.bean;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import java.io.Serializable;
import java.util.Map;

public class Talk implements Serializable {
    private String conId;
    private Map<String, String> user;
    private String value;
    private MookApi mook;
    private Map<String, String> removedUser;
    private String time;
    private String id;
    private int status;
    private String haveId;
    private int type;
    private String voiceUrl;
    private int sendStatus;//发送信息的状态
    private double voiceDuration;

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    /**
     * Rounds the raw duration to the nearest whole number, adds one and caps the result at 60. For
     * example, 0.4 gives 1, 2.5 gives 4 (Math.round rounds half up), 59.2 gives 60 and 75.0 also
     * gives 60.
     */
    public int getVoiceDuration() {
        int duration = (int) Math.round(voiceDuration) + 1;
        return duration < 60 ? duration : 60;
    }

    public void setVoiceDuration(double voiceDuration) {
        this.voiceDuration = voiceDuration;
    }

    public String getConId() {
        return conId;
    }

    public void setConId(String conId) {
        this.conId = conId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Map<String, String> getUser() {
        return user;
    }

    public void setUser(Map<String, String> user) {
        this.user = user;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public MookApi getMook() {
        return mook;
    }

    public void setMook(MookApi mook) {
        this.mook = mook;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getHaveId() {
        return haveId;
    }

    public void setHaveId(String haveId) {
        this.haveId = haveId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public Map<String, String> getRemovedUser() {
        return removedUser;
    }

    public void setRemovedUser(Map<String, String> removedUser) {
        this.removedUser = removedUser;
    }

    public static Talk messageToTalk(AVIMMessage message) {
        Talk talk = null;
        if (message instanceof AVIMTextMessage) {
            // live_data is serialized to a JSON string and parsed back, which turns whatever map
            // or object the attribute holds into a Talk.
            talk = JSON.parseObject(JSON.toJSONString(((AVIMTextMessage) message).getAttrs().get("live_data")), Talk.class);
            talk.setValue(((AVIMTextMessage) message).getText());
            // The type attribute is cast to Integer and unboxed. If it is absent this throws
            // NullPointerException, and if it holds another type it throws ClassCastException.
            talk.setType((Integer) ((AVIMTextMessage) message).getAttrs().get("type"));
        } else if (message instanceof AVIMAudioMessage) {
            talk = JSON.parseObject(JSON.toJSONString(((AVIMAudioMessage) message).getAttrs().get("live_data")), Talk.class);
            talk.setType(1);
            talk.setValue(((AVIMAudioMessage) message).getText());
            talk.setVoiceUrl(((AVIMAudioMessage) message).getFileUrl());
            // The duration read is wrapped so that a failure only logs the error. voiceDuration
            // then keeps whatever value the live_data parse gave it.
            try {
                talk.setVoiceDuration(((AVIMAudioMessage) message).getDuration());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // Precondition: message must be a text or audio message, otherwise talk is still null at
        // this point.
        talk.setConId(message.getConversationId());
        // The long timestamp becomes its decimal string through concatenation with an empty
        // string.
        talk.setTime(message.getTimestamp() + "");
        talk.setId(message.getMessageId());
        return talk;
    }
}
