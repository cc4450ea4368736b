// Stand-in for LeanCloud IM's AVIMException (not served): why an IM call failed.
package com.avos.avoscloud.im.v2;

public class AVIMException extends Exception {

    AVIMException(String message) {
        super(message);
    }
}
