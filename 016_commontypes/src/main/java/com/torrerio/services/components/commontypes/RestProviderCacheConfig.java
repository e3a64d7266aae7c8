package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * Settings of the tile cache of a remote REST provider: how many entries stay in memory, how long
 * they live and are kept idle (seconds), and how many go to disk.
 */
public class RestProviderCacheConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    public int maxElementsInMemory;

    public long timeToLiveSeconds;

    public long timeToIdleSeconds;

    public int maxSizeOnDisk;

    public RestProviderCacheConfig() {
    }
}
