/*
 * Two reader themes with their stored string values. isDark calls equals on DARK's value, so a
 * null or unknown theme string returns false.
 */
package com.orange.maichong.bean;

public enum Theme {
    NORMAL("normal"), DARK("dark");

    Theme(String theme) {
        this.theme = theme;
    }

    String theme;

    public String getValue() {
        return theme;
    }

    public static boolean isDark(String theme){
        return DARK.getValue().equals(theme);
    }
}
