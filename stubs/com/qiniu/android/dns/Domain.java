package com.qiniu.android.dns;

/** Stand-in for happy-dns 0.2.7's Domain: a host name to resolve (see DnsManager). */
public final class Domain {
    public final String domain;

    public Domain(String domain) {
        this.domain = domain;
    }
}
