package com.qiniu.android.dns;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Stand-in for happy-dns 0.2.7's DnsManager (the qiniu SDK's resolver), with the members the SDK
 * calls. The real one asks fixed public DNS servers over UDP and falls back to addresses the SDK
 * pins, which would take uploads past the host setting. Here every name goes through
 * the JVM's own resolver, so -Djdk.net.hosts.file maps qiniu's upload hosts to this machine.
 */
public final class DnsManager {

    public DnsManager(NetworkInfo info, IResolver[] resolvers) {
    }

    /** The SDK's pinned address for a host: not used, the JVM's resolver decides. */
    public DnsManager putHosts(String domain, String ip) {
        return this;
    }

    public InetAddress[] queryInetAdress(Domain domain) throws IOException {
        return InetAddress.getAllByName(domain.domain);
    }
}
