package com.qiniu.android.dns;

/** Stand-in for happy-dns 0.2.7's IResolver: the SDK only hands resolvers to DnsManager, which asks the JVM instead. */
public interface IResolver {
}
