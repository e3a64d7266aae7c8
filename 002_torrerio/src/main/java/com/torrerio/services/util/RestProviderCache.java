/*
 * Caches the byte payloads returned for REST requests in Ehcache, keyed by request URL, HTTP
 * method and entity text. Every instance shares one static CacheManager. That manager is built
 * lazily under a lock with a disk store beneath the output path, and each instance works on one
 * named cache inside it. Each public operation finds its cache through obtainCache, which creates
 * the cache on first use from the instance's config and falls back to a shared default cache when
 * creation fails. close removes only this instance's cache, while destroy shuts down the shared
 * manager for all instances.
 */
package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.RestProviderCacheConfig;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.locks.ReentrantLock;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.DiskStoreConfiguration;
import net.sf.ehcache.store.MemoryStoreEvictionPolicy;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.restlet.Request;
import org.slf4j.cal10n.LocLogger;

/**
 * 用于缓存Rest Provider请求返回的数据
 *
 */
public class RestProviderCache {

    private static final String cachePath = "output/temp/restrequestcache";
    private static final String cacheManagerName = "RestProviderCacheManager";
    private static final String defaultCacheName = "RestProviderRequestCache";
    private static final String encodingName = "UTF8";
    /**
     * Shared by all instances; it is null before the first constructor runs and again after
     * destroy, and in either case the next construction builds a new manager.
     */
    private static CacheManager cacheManager = null;
    /**
     * Guards only the lazy creation of cacheManager.
     */
    private static final ReentrantLock lock = new ReentrantLock();
    /**
     * Holds the URL-decoded name; obtainCache may replace it with defaultCacheName.
     */
    private String cacheName;
    private RestProviderCacheConfig config = null;
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.commons");
    private LocLogger logger = LogUtil.getLocLogger(RestProviderCache.class, resourceManager);

    public RestProviderCache(String cacheName) {
        this(cacheName, null);
    }
    
    /**
     * A null config is replaced by default settings for cache creation, but the argument itself is
     * what reaches updateConfig, where null does nothing. Settings are pushed here only when a
     * cache of that name already exists; a new cache takes them from this.config in
     * getOrCreateCache.
     */
    public RestProviderCache(String cacheName, RestProviderCacheConfig config) {
        setCacheName(cacheName);
        this.config = config;
        if (this.config == null) {
            this.config = new RestProviderCacheConfig();
        }
        initCacheManager();
        if (cacheManager.getCache(cacheName) != null) {
            updateConfig(config);
        }
    }
    
    public String getCacheName() {
        return cacheName;
    }

    public void setCacheName(String cacheName) {
        if (this.cacheName != null && !this.cacheName.equals(cacheName)) {// cacheName is replaced and close prev cache
            close();
        }
        // Stored decoded, so a name such as "a%20b" becomes "a b".
        this.cacheName = decodeCacheName(cacheName);
    }

    private void initCacheManager() {
        try {
            lock.lock();
            if (RestProviderCache.cacheManager == null) {
                // Set before the manager is created so that Ehcache registers a JVM shutdown hook
                // that shuts the manager down on exit.
                System.setProperty("net.sf.ehcache.enableShutdownHook", "true");
                DiskStoreConfiguration diskStore = new DiskStoreConfiguration();
                diskStore.setPath(getCacheDirectory());
                Configuration conf = new Configuration();
                conf.updateCheck(false);
                conf.monitoring(Configuration.Monitoring.AUTODETECT);
                // Dynamic configuration lets updateConfig change heap entries, TTL, TTI and disk
                // size on a live cache.
                conf.dynamicConfig(true);
                conf.name(cacheManagerName);
                conf.diskStore(diskStore);
                // Created once; later calls see a non-null manager and skip this block.
                RestProviderCache.cacheManager = CacheManager.newInstance(conf);
            }
        } finally {
            lock.unlock();
        }
    }
    
    private String getCacheDirectory() {
        return Tool.getOutputPath(cachePath);
    }

    private String decodeCacheName(String cacheName) {
        String decodeName = cacheName;
        try {
            // Decodes percent escapes and turns '+' into a space, e.g. "rest%2Fmap" becomes
            // "rest/map". If the charset were unsupported, the raw name would be kept. A malformed
            // escape such as a lone '%' throws IllegalArgumentException, which is not caught here.
            decodeName = URLDecoder.decode(cacheName, encodingName);
        } catch (UnsupportedEncodingException e) {
            logger.info(e.getMessage());
        }
        return decodeName;
    }
    
    private Cache obtainCache() {
        // Returns null only when both the named cache and the default cache fail; every caller
        // treats null as a no-op.
        Cache cache = null;
        try {
            cache = getOrCreateCache(cacheName);
        } catch (CacheException e) {
            logger.warn(resourceManager.getMessage("RestProviderCache.useDefaultCache", new String[] { this.cacheName, defaultCacheName }));
            try {
                cache = getOrCreateCache(defaultCacheName);
                // The fallback persists: later calls on this instance, close included, address the
                // default cache.
                this.cacheName = defaultCacheName;
            } catch (CacheException e2) {
                cache = null;
                logger.warn(e2.getMessage());
            }
        }
        return cache;
    }

    private Cache getOrCreateCache(String cacheName) throws CacheException {
        // Lock-free fast path for a cache that is already registered.
        Cache cache = cacheManager.getCache(cacheName);
        if (cache != null) {
            return cache;
        }
        // Synchronizing on the shared manager makes cache creation run one at a time across
        // instances.
        synchronized (cacheManager) {
            // LRU eviction in memory, with overflow to disk in the cache directory, and expiry
            // from the config's TTL and TTI.
            Cache newCache = new Cache(cacheName,
                    config.maxElementsInMemory,
                    MemoryStoreEvictionPolicy.LRU,
                    true, getCacheDirectory(), false,
                    config.timeToLiveSeconds,
                    config.timeToIdleSeconds,
                    true, 120L, null, null, 0, 100, true);
            // maxSizeOnDisk is in megabytes: 50 gives 1024L * 1024 * 50 = 52,428,800 bytes. The
            // long literal keeps values of 2048 and above from overflowing int.
            newCache.getCacheConfiguration().setMaxBytesLocalDisk(1024L * 1024 * config.maxSizeOnDisk);
            if (cacheManager.getCache(this.cacheName) == null) {
                cacheManager.addCache(newCache);
            }
        }
        // Read back from the manager so the registered instance is what gets returned.
        return cacheManager.getCache(cacheName);
    }

    /**
     * 缓存请求返回的bytes
     */
    public void cache(Request req, byte[] bytes) {
        // Null or empty payloads are never stored, so a later getCache for that request reports a
        // miss.
        if (bytes == null || bytes.length == 0) {
            return;
        }
        CacheKey key = new CacheKey(req);
        Cache cache = obtainCache();
        if (cache != null) {
            // A put with an equal CacheKey replaces the bytes stored earlier.
            cache.put(new Element(key, bytes));
        }
    }

    public void updateConfig(RestProviderCacheConfig config) {
        if (config == null) {
            return;
        }
        Cache cache = obtainCache();
        if (cache == null) {
            return;
        }
        // Limits are changed in place on the live cache rather than by rebuilding it.
        CacheConfiguration cc = cache.getCacheConfiguration();
        cc.setMaxEntriesLocalHeap(config.maxElementsInMemory);
        cc.setTimeToLiveSeconds(config.timeToLiveSeconds);
        cc.setMaxBytesLocalDisk(1024L * 1024 * config.maxSizeOnDisk);
        cc.setTimeToIdleSeconds(config.timeToIdleSeconds);
    }

    /**
     * 从缓存获取Rest请求返回的bytes
     */
    public byte[] getCache(Request req) {
        CacheKey key = new CacheKey(req);
        Cache cache = obtainCache();
        if (cache == null) {
            return null;
        }
        Element ele = cache.get(key);
        if (ele == null) {
            return null;
        }
        Object obj = ele.getObjectValue();
        // Any value that is not a byte[] is reported as a miss, the same as an absent entry.
        if (obj instanceof byte[]) {
            return (byte[]) obj;
        }
        return null;
    }

    public void close() {
        if (cacheManager != null) {
            // 只删除空间中该服务对应的缓存，不文件删除
            cacheManager.removeCache(getCacheName());
        }
    }

    public void clearCache() {
        // Empties the entries but keeps the cache registered, unlike close.
        Cache cache = obtainCache();
        if (cache != null) {
            cache.removeAll();
        }
    }

    public static void destroy() {
        // Shuts down the manager shared by every instance, so all instances lose their caches; the
        // next constructor creates a fresh manager.
        if (cacheManager != null) {
            cacheManager.shutdown();
        }
        cacheManager = null;
    }
    
    /**
     * Ehcache key that identifies a request by resource URL, method and entity text; it is
     * Serializable so keys can be written to the disk store.
     */
    static class CacheKey implements Serializable {

        private static final long serialVersionUID = 1L;
        
        public String url;
        public String entity;
        public String method;
        
        public CacheKey(Request req) {
            this.url = req.getResourceRef().toString();
            this.method = req.getMethod().toString();
            // entity stays null for requests without a body, so two such keys match when their URL
            // and method match.
            if (req.getEntity() != null) {
                this.entity = req.getEntityAsText();
            }
        }
        
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof CacheKey)) {
                return false;
            }

            // Compares the same three fields that hashCode uses, so equal keys always produce
            // equal hashes.
            EqualsBuilder builder = new EqualsBuilder();
            CacheKey other = (CacheKey) obj;
            builder.append(
                    this.url, other.url).append(
                    this.entity, other.entity).append(
                    this.method, other.method);
            return builder.isEquals();
        }
        
        @Override
        public int hashCode() {
            HashCodeBuilder builder = new HashCodeBuilder(21207, 21209);
            builder.append(this.url);
            builder.append(this.entity);
            builder.append(this.method);
            return builder.toHashCode();
        }
    }
}
