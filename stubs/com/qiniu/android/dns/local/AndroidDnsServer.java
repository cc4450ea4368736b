package com.qiniu.android.dns.local;

import com.qiniu.android.dns.IResolver;

/** Stand-in for happy-dns 0.2.7's AndroidDnsServer: the device's resolver, i.e. the JVM's (see DnsManager). */
public final class AndroidDnsServer {

    private AndroidDnsServer() {
    }

    public static IResolver defaultResolver() {
        return new IResolver() {
        };
    }
}
