package com.torrerio.services.components;

/**
 * Reads the digest (a text that changes when the data changes) of the data that a provider
 * publishes under a name.
 */
public interface DigestMapping<T> {

    /**
     * Two digests that differ tell that the data under that name changed.
     */
    String getDigest(T provider, String name);
}
