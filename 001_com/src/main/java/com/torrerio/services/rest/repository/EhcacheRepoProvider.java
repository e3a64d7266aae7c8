/*
 * Keeps keyed values in Ehcache 2 caches, all owned by one CacheManager that init builds from an
 * EhcacheRepoSetting. Each cache name passed in maps to a named Ehcache cache; save creates that
 * cache on first use, while get, contain, update, remove and the listing methods treat a missing
 * cache as empty and never create one. init must run before any other method, since each uses
 * cacheManager, and destroy shuts the manager down. Every cache created by save carries a listener
 * that calls dispose on a Disposable held by a ParamResultEntity value when its entry is removed,
 * expires or is evicted.
 */
package com.torrerio.services.rest.repository;

import com.google.common.collect.Lists;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.repository.RepositoryProvider;
import com.torrerio.services.util.ParamResultEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.DiskStoreConfiguration;
import net.sf.ehcache.config.PersistenceConfiguration;
import net.sf.ehcache.event.CacheEventListener;

import org.apache.commons.lang3.StringUtils;

public class EhcacheRepoProvider implements RepositoryProvider<EhcacheRepoSetting> {
    /**
     * Set by init and null until then.
     */
    private CacheManager cacheManager;
    /**
     * The defaulted setting, kept because save reads it each time it creates a cache.
     */
    private EhcacheRepoSetting setting;

    @Override
    public boolean init(EhcacheRepoSetting setting) {
        // applyDefaults fills the caller's object in place and returns that same object, so the
        // caller's setting also shows the defaults.
        this.setting = applyDefaults(setting);

        Configuration newConfiguration = new Configuration();
        String cacheName = "smcache";
        if(!StringUtils.isEmpty(this.setting.name)) {
            cacheName = this.setting.name;
        }
        newConfiguration.setName(cacheName);
        newConfiguration.setUpdateCheck(false);
        newConfiguration.setDynamicConfig(true);

        // A disk store and a disk byte limit are configured only for the "localtempswap" strategy,
        // compared ignoring case; applyDefaults turns an empty strategy into this one.
        if("localtempswap".equalsIgnoreCase(this.setting.persistenceStrategy)) {
            DiskStoreConfiguration diskStoreConfiguration = new DiskStoreConfiguration().path(setting.diskStorePath);
            newConfiguration.diskStore(diskStoreConfiguration);

            newConfiguration.setMaxBytesLocalDisk(setting.maxBytesLocalDisk);
        }

        // A heap byte limit here is shared by every cache of the manager; when it is set,
        // applyDefaults has already changed a positive per-cache entry limit to -1, so save sets
        // no entry limit alongside it.
        if(!StringUtils.isEmpty(this.setting.maxBytesOnHeap)) {
            newConfiguration.setMaxBytesLocalHeap(setting.maxBytesOnHeap);
        }

        cacheManager = CacheManager.newInstance(newConfiguration);

        // Always true; a failure while building the manager surfaces as an exception.
        return true;
    }

    @Override
    public Object get(String cacheName, String key) {
        Ehcache ehcache = cacheManager.getEhcache(cacheName);
        if(ehcache == null) {
            return null;
        }

        Element element = ehcache.get(key);
        // Null covers a missing cache, a missing key, an expired entry and a stored null value
        // alike.
        return element == null ? null : element.getObjectValue();
    }

    @Override
    public boolean contain(String cacheName, String key) {
        Ehcache ehcache = cacheManager.getEhcache(cacheName);

        // Ehcache's isKeyInCache does not check expiry, so this can be true for an entry that has
        // expired but not yet been removed.
        return ehcache == null ? false : ehcache.isKeyInCache(key);
    }

    @Override
    public boolean save(String cacheName, String key, Object value, int overtime) {
        // First save for a name builds the cache from the stored setting; later saves reuse it.
        Ehcache cache = cacheManager.getCache(cacheName);
        if(cache == null) {
            CacheConfiguration cacheConfiguration = new CacheConfiguration();
            String evictionPolicy = "LRU";
            if(!StringUtils.isEmpty(setting.memoryStoreEvictionPolicy)) {
                evictionPolicy = setting.memoryStoreEvictionPolicy;
            }

            cacheConfiguration.name(cacheName)
                    .memoryStoreEvictionPolicy(evictionPolicy)
                    .diskSpoolBufferSizeMB(setting.diskSpoolBufferSizeMB)
                    .eternal(false);

            // Only a positive count sets an entry limit; the -1 used by applyDefaults and
            // defaultSetting leaves it unset.
            if(setting.maxElementsPerGroupInMemory > 0) {
                cacheConfiguration.maxEntriesLocalHeap(setting.maxElementsPerGroupInMemory);
            }

            // Per-cache LOCALTEMPSWAP persistence relies on the disk store that init configured
            // for the same strategy.
            if("localtempswap".equalsIgnoreCase(setting.persistenceStrategy)) {
                PersistenceConfiguration persistenceConfiguration = new PersistenceConfiguration()
                        .strategy(PersistenceConfiguration.Strategy.LOCALTEMPSWAP);
                cacheConfiguration.persistence(persistenceConfiguration);
            }

            if(setting.diskExpiryThreadIntervalSeconds > 0) {
                cacheConfiguration.diskExpiryThreadIntervalSeconds(setting.diskExpiryThreadIntervalSeconds);
            }

            Cache newCache = new Cache(cacheConfiguration);
            // The listener is registered before the cache is added, so it sees events from the
            // first entry on.
            newCache.getCacheEventNotificationService().registerListener(new CacheEventListenerImpl());
            Ehcache existedCache = cacheManager.addCacheIfAbsent(newCache);
            // If another caller registered the name first, the manager returns that cache and this
            // newly built one, with its listener, is not used; the fallback to newCache covers a
            // null return.
            cache = existedCache != null ? existedCache : newCache;
        }

        // Ehcache's int constructor takes time-to-idle, then time-to-live: overtime 600 makes the
        // entry expire 600 seconds after it is put, or sooner if it goes 600 seconds without being
        // read.
        Element element = new Element(key, value, overtime, overtime);
        cache.put(element);

        return true;
    }

    @Override
    public Map<String, Object> getAllStatusObject(String cacheName) {
        Ehcache cache = cacheManager.getEhcache(cacheName);
        if(cache == null) {
            return new HashMap<String, Object>();
        }

        Map cacheMap = new HashMap();
        // Each cache.get counts as an access, so building this map renews every entry's idle
        // timer; keys with a missing, expired or null-valued element are skipped, and keys are
        // cast to String.
        for(Object key : cache.getKeys()) {
            if(cache.get(key) != null && cache.get(key).getObjectValue() != null) {
                Object cacheValue = cache.get(key).getObjectValue();
                cacheMap.put((String) key, cacheValue);
            }
        }

        return cacheMap;
    }

    @Override
    public List<String> getAllStatusKeys(String cacheName) {
        Ehcache ehcache = cacheManager.getEhcache(cacheName);
        if(ehcache == null) {
            return Lists.newArrayList();
        }

        // Unlike getAllStatusObject, this lists keys with expired entries filtered out and does
        // not read the values.
        return ehcache.getKeysWithExpiryCheck();
    }

    @Override
    public boolean update(String cacheName, String tokenId, Object object) {
        boolean updateResult = false;

        if(!StringUtils.isEmpty(cacheName)) {
            // An empty cache name gives false without touching the manager.
            Cache cache = cacheManager.getCache(cacheName);
            if(cache == null) {
                return false;
            }

            // Returns false if tokenId is absent or expired. Only the TTL carries
            // over; TTI returns to the cache default.
            Element currentElement = cache.get(tokenId);
            if(currentElement == null) {
                return false;
            }
            int currentActiveSeconds = currentElement.getTimeToLive();

            // The TTL counts from this new element, so a token saved with overtime 600 gets a
            // fresh 600 seconds of life after each update.
            Element element = new Element(tokenId, object);
            element.setTimeToLive(currentActiveSeconds);
            cache.put(element);

            updateResult = true;
        }

        return updateResult;
    }

    @Override
    public boolean remove(String cacheName, String key) {
        Cache cache = cacheManager.getCache(cacheName);
        // A missing cache or key counts as success, so repeated removals return true; an actual
        // removal fires notifyElementRemoved and so disposes the result.
        if(cache != null && cache.isKeyInCache(key)) {
            return cache.remove(key);
        } else {
            return true;
        }
    }

    @Override
    public void destroy() {
        // Requires init to have run.
        cacheManager.shutdown();
    }

    /**
     * Defaults: name "smcache", eviction "LRU", strategy "localtempswap"; for that strategy only,
     * disk path, 120-second expiry interval and 30 MB spool buffer when unset or not positive.
     * maxBytesLocalDisk gets no default here.
     */
    private EhcacheRepoSetting applyDefaults(EhcacheRepoSetting setting) {
        if(StringUtils.isEmpty(setting.name)) {
            setting.name = "smcache";
        }

        if(!StringUtils.isEmpty(setting.maxBytesOnHeap)) {
            if(setting.maxElementsPerGroupInMemory > 0) {
                setting.maxElementsPerGroupInMemory = -1;
            }
        }

        if(StringUtils.isEmpty(setting.memoryStoreEvictionPolicy)) {
            setting.memoryStoreEvictionPolicy = "LRU";
        }

        if(StringUtils.isEmpty(setting.persistenceStrategy)) {
            setting.persistenceStrategy = "localtempswap";
        }

        if("localtempswap".equalsIgnoreCase(setting.persistenceStrategy)) {
            if(StringUtils.isEmpty(setting.diskStorePath)) {
                setting.diskStorePath = EhcacheRepoSetting.DEFAULT_DISK_STORE_PATH;
            }

            if(setting.diskExpiryThreadIntervalSeconds <= 0) {
                setting.diskExpiryThreadIntervalSeconds = 120;
            }

            if(setting.diskSpoolBufferSizeMB <= 0) {
                setting.diskSpoolBufferSizeMB = 30;
            }
        }

        return setting;
    }


    /**
     * Stateless listener; removal, expiry and eviction each dispose the held result, while put,
     * update and removeAll events do nothing.
     */
    private static class CacheEventListenerImpl implements CacheEventListener {

        @Override
        public void notifyElementRemoved(Ehcache ehcache, Element element) throws CacheException {
            Object value = element.getObjectValue();
            // A null value fails the instanceof test and is ignored.
            if (value instanceof ParamResultEntity) {
                Object arithResultObj = ((ParamResultEntity) value).arithResultObj;
                if (arithResultObj instanceof Disposable) {
                    ((Disposable) arithResultObj).dispose();
                }
            }
        }

        @Override
        public void notifyElementPut(Ehcache ehcache, Element element) throws CacheException {

        }

        @Override
        public void notifyElementUpdated(Ehcache ehcache, Element element) throws CacheException {

        }

        @Override
        public void notifyElementExpired(Ehcache ehcache, Element element) {
            Object value = element.getObjectValue();
            if (value instanceof ParamResultEntity) {
                Object arithResultObj = ((ParamResultEntity) value).arithResultObj;
                if (arithResultObj instanceof Disposable) {
                    ((Disposable) arithResultObj).dispose();
                }
            }
        }

        @Override
        public void notifyElementEvicted(Ehcache ehcache, Element element) {
            Object value = element.getObjectValue();
            if (value instanceof ParamResultEntity) {
                Object arithResultObj = ((ParamResultEntity) value).arithResultObj;
                if (arithResultObj instanceof Disposable) {
                    ((Disposable) arithResultObj).dispose();
                }
            }
        }

        @Override
        public void notifyRemoveAll(Ehcache ehcache) {

        }

        @Override
        public void dispose() {

        }

        @Override
        public CacheEventListenerImpl clone() {
            return new CacheEventListenerImpl();
        }
    }
}
