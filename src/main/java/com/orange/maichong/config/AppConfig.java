package com.orange.maichong.config;

/**
 * App-wide settings that the network layer reads.
 */
public class AppConfig {

    /**
     * Install channel, given by the channel reader when the app starts.
     */
    public static String umengChannel;

    /**
     * Session token that ApiClient.getHeaders sends. It stands here until settings.UserSession
     * holds the session, which then is its one store.
     */
    public static String token;

    public static void setup(String channel) {
        umengChannel = channel;
    }
}
