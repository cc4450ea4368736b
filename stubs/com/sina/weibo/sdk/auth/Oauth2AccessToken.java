// Stand-in for the Sina Weibo SDK 3.x Oauth2AccessToken (not served): the stored Weibo token,
// a bean that fastjson reads back from the settings. Weibo sign-in never grants here, so it
// carries nothing.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
}
