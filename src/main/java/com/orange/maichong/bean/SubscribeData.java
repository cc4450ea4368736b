/*
 * Describes one subscription-feed entry as a bean: an int kind, a time string, one nested Info for
 * the subject and a list of operators who caused it. Each property only has a plain accessor pair.
 */
package com.orange.maichong.bean;

import java.util.List;

/**
 * An item of the subscription feed: what happened (type), when, to what (info) and by whom
 * (operators).
 */
public class SubscribeData {
    /**
     * An int code; no constants for its values are defined here, so readers must agree on them
     * elsewhere.
     */
    private int type;
    private String time;
    private Info info;
    /**
     * One item can name several operators; the list stays null until set, so callers that iterate
     * it must check for null first.
     */
    private List<SubscribeOperator> operators;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public List<SubscribeOperator> getOperators() {
        return operators;
    }

    public void setOperators(List<SubscribeOperator> operators) {
        this.operators = operators;
    }

    /**
     * The article, user or magazine the item is about.
     */
    public static class Info {
        /**
         * Info is a static nested class, so it can be built on its own without an enclosing
         * SubscribeData.
         */
        private String title;
        private String desc;
        private String link;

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

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }
}
