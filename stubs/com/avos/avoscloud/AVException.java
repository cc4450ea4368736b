// Stand-in for LeanCloud's AVException (com.avos.avoscloud, not served). The local store never
// fails, so nothing raises it.
package com.avos.avoscloud;

public class AVException extends Exception {
}
