/*
 * Holds the settings that EhcacheRepoProvider reads, as public fields that its applyDefaults fills
 * in place. defaultSetting gives a disk-backed preset with a 200m heap pool, and
 * memoryStoreSetting gives an in-memory preset limited by entry count.
 */
package com.torrerio.services.rest.repository;

import com.torrerio.services.repository.RepositorySetting;
import com.torrerio.services.repository.RepositoryType;

import java.io.File;

public class EhcacheRepoSetting implements RepositorySetting {
    public static final String DEFAULT_CACHE_NAME = "smcache";
    public static final String DIR_TMP = "java.io.tmpdir";

    // Ehcache resolves the "java.io.tmpdir" token in disk store paths itself
    public static final String DEFAULT_DISK_STORE_PATH = DIR_TMP + File.separator + "tmpResources";
    public static final String DEFAULT_PERSISTENCE_STRATEGY = "localtempswap";
    public static final String DEFAULT_MEMORY_STORE_EVITION_POLICY = "LRU";
    /**
     * Only defaultSetting uses this; applyDefaults does not fill maxBytesLocalDisk.
     */
    public static final String DEFAULT_MAX_BYTES_LOCALDISK = "10g";
    public static final int DEFAULT_DISK_EXPIRY_THREAD_INTERVAL_SECONDS = 120;
    public static final int DEFAULT_DISK_SPOOL_BUFFER_SIZE_MB = 30;

    /**
     * Name given to the CacheManager; applyDefaults turns an empty name into "smcache".
     */
    public String name;
    public String persistenceStrategy;
    public String diskStorePath;
    public String maxBytesLocalDisk;
    /**
     * Seconds between disk expiry runs; values of zero or less become 120 under "localtempswap".
     */
    public long diskExpiryThreadIntervalSeconds;
    public String maxBytesOnHeap;
    /**
     * Per-cache entry limit; save applies it only when positive.
     */
    public int maxElementsPerGroupInMemory;
    public String memoryStoreEvictionPolicy;
    public int diskSpoolBufferSizeMB;

    @Override
    public RepositoryType getType() {
        return RepositoryType.Ehcache;
    }

    public static EhcacheRepoSetting defaultSetting() {
        EhcacheRepoSetting setting = new EhcacheRepoSetting();
        setting.name = "defaultcache";
        setting.persistenceStrategy = "localtempswap";
        setting.diskStorePath = DEFAULT_DISK_STORE_PATH;
        setting.maxBytesLocalDisk = DEFAULT_MAX_BYTES_LOCALDISK;
        setting.diskExpiryThreadIntervalSeconds = DEFAULT_DISK_EXPIRY_THREAD_INTERVAL_SECONDS;
        setting.diskSpoolBufferSizeMB = DEFAULT_DISK_SPOOL_BUFFER_SIZE_MB;
        setting.maxBytesOnHeap = "200m";
        // -1 goes with the 200m heap pool, which limits memory by bytes instead of by count.
        setting.maxElementsPerGroupInMemory = -1;
        setting.memoryStoreEvictionPolicy = DEFAULT_MEMORY_STORE_EVITION_POLICY;

        return setting;
    }

    /**
     * Strategy "none" means init sets no disk store and save sets no persistence, and with no heap
     * byte pool each cache holds at most 100 entries. The return type is the interface, so callers
     * need a cast to change its fields.
     */
    public static RepositorySetting memoryStoreSetting() {
        EhcacheRepoSetting ehcacheRepoSetting = new EhcacheRepoSetting();
        ehcacheRepoSetting.name = "memoryCache";
        ehcacheRepoSetting.persistenceStrategy = "none";
        ehcacheRepoSetting.maxElementsPerGroupInMemory = 100;
        ehcacheRepoSetting.memoryStoreEvictionPolicy = "LRU";

        return ehcacheRepoSetting;
    }
}
