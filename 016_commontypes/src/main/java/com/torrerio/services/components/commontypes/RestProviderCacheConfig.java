package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * Settings of the tile cache of a remote REST provider: how many entries stay in memory, how long
 * they live and are kept idle (seconds), and how many go to disk.
 */
public class RestProviderCacheConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    public int maxElementsInMemory = 1000;

    /**
     * 3600 seconds is one hour.
     */
    public long timeToLiveSeconds = 3600;

    public long timeToIdleSeconds = 3600;

    /**
     * Megabytes on disk; the cache refuses 0.
     */
    public int maxSizeOnDisk = 100;

    public RestProviderCacheConfig() {
    }
}
