package com.orange.maichong.util;

import utils.MD5Util;

/**
 * Cache keys made from addresses, safe as file names.
 */
public class CacheKeys {

    /**
     * The MD5 hex of the address.
     */
    public static String of(String address) {
        return MD5Util.getMD5String(address == null ? "" : address);
    }
}
