package com.qiniu.android.dns;

/** Stand-in for happy-dns 0.2.7's NetworkInfo: the SDK passes NetworkInfo.normal to DnsManager. */
public final class NetworkInfo {
    public static final NetworkInfo normal = new NetworkInfo();
}
