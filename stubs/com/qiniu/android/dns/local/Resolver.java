package com.qiniu.android.dns.local;

import com.qiniu.android.dns.IResolver;

import java.net.InetAddress;

/** Stand-in for happy-dns 0.2.7's Resolver: a DNS server the SDK names; never asked (see DnsManager). */
public final class Resolver implements IResolver {

    public Resolver(InetAddress address) {
    }
}
