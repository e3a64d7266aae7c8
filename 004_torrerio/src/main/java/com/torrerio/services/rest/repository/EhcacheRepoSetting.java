/*
 * Describes an Ehcache repository, covering disk store location and size, heap size, eviction
 * policy and persistence strategy. Two factory methods fill a new instance: defaultSetting sets
 * every field to a disk-backed default, while memoryStoreSetting turns persistence off and sets
 * only the name, group size and eviction policy. The class never reads these fields itself;
 * toString prints them all by reflection.
 */
package com.torrerio.services.rest.repository;

import com.torrerio.services.repository.RepositorySetting;
import com.torrerio.services.repository.RepositoryType;

import java.io.File;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Ehcache 缓存的存储设置。
 *
 */
public class EhcacheRepoSetting extends RepositorySetting {

    private static final long serialVersionUID = 1668648886099847770L;

    protected static final String DEFAULT_CACHE_NAME = "smcache";

    protected static final String DIR_TMP = "java.io.tmpdir";

    /**
     * Joins the DIR_TMP text, the platform separator and a folder name, giving for example
     * java.io.tmpdir/tmpResources on a system whose separator is a slash.
     */
    protected static final String DEFAULT_DISK_STORE_PATH = DIR_TMP + File.separator + "tmpResources";
    protected static final String DEFAULT_PERSISTENCE_STRATEGY = "localtempswap";
    protected static final String DEFAULT_MEMORY_STORE_EVITION_POLICY = "LRU";
    protected static final String DEFAULT_MAX_BYTES_LOCALDISK = "10g";
    protected static final int DEFAULT_DISK_EXPIRY_THREAD_INTERVAL_SECONDS = 120;
    protected static final int DEFAULT_DISK_SPOOL_BUFFER_SIZE_MB = 30;


    /**
     * 最大磁盘占用量（可以使用单位 k m g 默认是 10g）.
     */
    public String maxBytesLocalDisk;

    /**
     * 缓存磁盘存储路径.
     */
    public String diskStorePath;

    /**
     * 缓存检查频率，单位秒（默认120).
     */
    public long diskExpiryThreadIntervalSeconds;

    /**
     * 内存中每组的最大元素数.
     */
    public int maxElementsPerGroupInMemory;

    /**
     * 内存换页算法（默认是 LRU 类型）.
     */
    public String memoryStoreEvictionPolicy;

    /**
     * 磁盘写入缓冲区大小，单位MB（默认是30）.
     */
    public int diskSpoolBufferSizeMB;

    /**
     * 内存存储最大空间（可以使用单位 k m g 默认是 200m）.
     */
    public String maxBytesOnHeap;

    /**
     * 磁盘存储策略（默认是 localtempswap 类型）.
     */
    public String persistenceStrategy;

    /**
     * Ehcache name
     */
    public String name;

    public EhcacheRepoSetting() {
        // Fixes the inherited type, so instances from either factory or plain construction all
        // report Ehcache.
        this.type = RepositoryType.Ehcache;
    }

    public static EhcacheRepoSetting defaultSetting() {
        EhcacheRepoSetting setting = new EhcacheRepoSetting();
        setting.name = "defaultcache";
        setting.persistenceStrategy = DEFAULT_PERSISTENCE_STRATEGY;
        setting.diskStorePath = DEFAULT_DISK_STORE_PATH;
        setting.maxBytesLocalDisk = DEFAULT_MAX_BYTES_LOCALDISK;
        setting.diskExpiryThreadIntervalSeconds = DEFAULT_DISK_EXPIRY_THREAD_INTERVAL_SECONDS;
        setting.diskSpoolBufferSizeMB = DEFAULT_DISK_SPOOL_BUFFER_SIZE_MB;
        setting.maxBytesOnHeap = "200m";
        setting.maxElementsPerGroupInMemory = -1;
        setting.memoryStoreEvictionPolicy = DEFAULT_MEMORY_STORE_EVITION_POLICY;
        return setting;
    }

    /**
     * Returns the base type; the fields it leaves unset keep Java defaults, so diskStorePath,
     * maxBytesLocalDisk and maxBytesOnHeap are null and diskExpiryThreadIntervalSeconds and
     * diskSpoolBufferSizeMB are 0.
     */
    public static RepositorySetting memoryStoreSetting() {
        EhcacheRepoSetting setting = new EhcacheRepoSetting();
        setting.name = "memoryCache";
        setting.persistenceStrategy = "none";
        setting.maxElementsPerGroupInMemory = 100;
        setting.memoryStoreEvictionPolicy = DEFAULT_MEMORY_STORE_EVITION_POLICY;
        return setting;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    @Override
    public boolean shareable() {
        // Returns false for every Ehcache setting, whichever factory built it.
        return false;
    }
}
