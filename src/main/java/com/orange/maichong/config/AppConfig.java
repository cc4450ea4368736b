package com.orange.maichong.config;

/**
 * App-wide settings: the install channel. The session (user, token, login) is settings.UserSession.
 */
public class AppConfig {

    /**
     * Install channel, given by the channel reader when the app starts.
     */
    public static String umengChannel;

    public static void setup(String channel) {
        umengChannel = channel;
    }
}
