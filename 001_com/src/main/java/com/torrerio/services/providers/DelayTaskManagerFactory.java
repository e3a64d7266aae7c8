/*
 * Builds and sorts string task ids and supplies a disk-backed store for deferred tasks, with one
 * store per provider and one named cache per datasource. Ids from getTaskId end with a TIME_
 * segment, and sortByTimeInIdStr reads that segment back, which is how EhcacheDelayTaskManager
 * returns stored keys oldest first. A manager is created through newInstance and used through
 * save, get, remove and getKeysSortedBySaveTime. It is closed with destroy, which shuts down its
 * cache manager together with its caches.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Lists;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.DiskStoreConfiguration;

import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 延时加载任务管理器工厂类
 *
 */
public class DelayTaskManagerFactory {

    /**
     * Joins the key and value tokens of an id; the sorter searches for the TIME_ prefix built from
     * these constants, so changing them changes how stored ids sort.
     */
    private static final String SEPARATOR = "_";
    private static final String TIME_KEY = "TIME";
    private static final String TIME_PREFIX = TIME_KEY + SEPARATOR;
    private static final String NAME_KEY = "name";
    private static final String HASHCODE_KEY = "HASHCODE";
    private static final String RANDOM_KEY = "RAN";
    // 缺省的名字
    private static final String DEFAULT_NAME = "Name";

    /**
     * Result of a lookup: the stored value plus the size Ehcache reports for its serialized form.
     */
    public static class TaskInfo {
        /**
         * 序列化大小
         */
        long serializedSize;
        /**
         * 值
         */
        Object value;
    }

    /**
     * Each call creates a separate manager holding its own CacheManager until destroy is called on
     * it.
     */
    public DelayTaskManager newInstance(String providerName, String tasksSaveDirPath) {
        return new EhcacheDelayTaskManager(providerName, tasksSaveDirPath);
    }

    /**
     * 创建任务id
     * id格式为：name_名字_HASHCODE_hashCode_RAN_随机数_TIME_时间
     *
     * @param name
     * @param hashCode
     * @param startTime
     * @return
     */
    public static String getTaskId(String name, String hashCode, String startTime) {
        // Blank parts get defaults: the name becomes Name, the hash falls back to the name's
        // String.hashCode and the time to the current millis. Example: getTaskId("poi", "42",
        // "1000") gives name_poi_HASHCODE_42_RAN_r_TIME_1000, where r is a random int in [0,
        // Integer.MAX_VALUE) that makes identical ids unlikely when name, hash and time coincide.
        if (StringUtils.isBlank(name)) {
            name = DEFAULT_NAME;
        }
        if (StringUtils.isBlank(hashCode)) {
            hashCode = String.valueOf(name.hashCode());
        }
        if (StringUtils.isBlank(startTime)) {
            startTime = String.valueOf(System.currentTimeMillis());
        }
        String random = String.valueOf(RandomUtils.nextInt(0, Integer.MAX_VALUE));
        return join(NAME_KEY, name, HASHCODE_KEY, hashCode, RANDOM_KEY, random, TIME_KEY, startTime);
    }

    // 构造带分隔符的字符串，格式：key_value_key_value
    private static String join(String... param) {
        return StringUtils.join(param, SEPARATOR);
    }

    /**
     * 通过Id中的时间来对id进行排序
     *
     * @param toSort
     * @return
     */
    public static List<Object> sortByTimeInIdStr(final List<?> toSort) {
        // A null list gives a new empty list; otherwise the elements are copied into an array,
        // sorted there and returned in a new list, leaving the input list untouched.
        if (null == toSort) {
            return Lists.newArrayList();
        }

        Object[] array = toSort.toArray();
        // 传进来是什么样的类型，顺序中就是什么样的类型
        Arrays.sort(array, new Comparator<Object>() {

            @Override
            public int compare(Object o1, Object o2) {
                // Nulls are treated as empty strings and other objects are compared through
                // toString, so keys do not have to be Strings.
                if (null == o1) {
                    o1 = StringUtils.EMPTY;
                }
                if (null == o2) {
                    o2 = StringUtils.EMPTY;
                }

                String str1 = o1 instanceof String ? (String) o1 : o1.toString();
                String str2 = o2 instanceof String ? (String) o2 : o2.toString();

                // substringAfter takes the text after the first TIME_ and returns an empty string
                // when the prefix is absent.
                String time1 = StringUtils.substringAfter(str1, TIME_PREFIX);
                String time2 = StringUtils.substringAfter(str2, TIME_PREFIX);

                Long time1Long = 0l;
                try {
                    // A missing time sorts last as Long.MAX_VALUE, while an unparsable one stays 0
                    // and sorts first. Example: keys ending TIME_900, TIME_abc and one with no
                    // TIME_ order as TIME_abc, TIME_900, then the key without a time.
                    time1Long = StringUtils.isBlank(time1) ? Long.MAX_VALUE : Long.valueOf(time1);
                } catch (NumberFormatException e) {
                    // 格式出错的按0处理
                }

                Long time2Long = 0l;
                try {
                    time2Long = StringUtils.isBlank(time2) ? Long.MAX_VALUE : Long.valueOf(time2);
                } catch (NumberFormatException e) {
                    // 格式出错的按0处理
                }

                // Compares the values instead of subtracting them, so Long.MAX_VALUE against 0
                // cannot overflow; ties return 0, and Arrays.sort on objects is stable, so equal
                // times keep their input order.
                if (time1Long > time2Long) {
                    return 1;
                } else if (time1Long < time2Long) {
                    return -1;
                }
                return 0;
            }
        });
        return Lists.newArrayList(array);
    }

    /**
     * 延时加载任务管理器
     *
     */
    public interface DelayTaskManager {
        /**
         * 按时间排序
         *
         * @param datasourceName
         * @return
         */
        List<Object> getKeysSortedBySaveTime(String datasourceName);

        /**
         * 保存
         *
         * @param datasourceName
         * @param key
         * @param value
         * @return
         */
        boolean save(String datasourceName, Object key, Object value);

        /**
         * 获取
         *
         * @param datasourceName
         * @param key
         * @return
         */
        TaskInfo get(String datasourceName, Object key);

        /**
         * 移除
         *
         * @param datasourceName
         * @param key
         */
        boolean remove(String datasourceName, Object key);

        /**
         * Releases the store; in the Ehcache implementation this shuts down the cache manager and
         * every cache it created.
         */
        void destroy();
    }

    // ***********基于ehcache的实现****************
    /**
     * 基于Ehcache的延时任务管理器，管理属性解释：<br>
     * 1.timeToIdle和timeToLive都设置为7小时。
     */
    public class EhcacheDelayTaskManager implements DelayTaskManager {
        /** 1.缓存数据在本地（内存和磁盘）过期时间 **/
        private static final int DEFAULT_EXPIRY_SECONDS = 7 * 60 * 60;
        /**
         * Each saved element may stay idle and live for 7 * 60 * 60 = 25200 seconds, which is
         * seven hours; both values are passed to every Element built in save.
         */
        int timeToIdle = DEFAULT_EXPIRY_SECONDS;
        int timeToLive = DEFAULT_EXPIRY_SECONDS;

        /** 2.配置文件相关 **/
        /**
         * providerName
         **/
        private String providerName;
        /** 路径 */
        private String cachePath;
        /** 缓存管理器 **/
        CacheManager cacheManager;

        /**
         * When no directory is given, the store goes to output/cache/providerName under the home
         * directory from Tool.getIserverHome; the cache manager is built at once in the
         * constructor.
         */
        public EhcacheDelayTaskManager(String providerName, String tasksSaveDirPath) {
            this.providerName = providerName;

            // 1.路径可配置
            if (StringUtils.isNotBlank(tasksSaveDirPath)) {
                this.cachePath = tasksSaveDirPath;
            } else {
                this.cachePath = Tool.getIserverHome() + File.separator + "output" + File.separator + "cache" + File.separator
                        + providerName;
            }
            initCacheManager();
        }

        private void initCacheManager() {
            // One CacheManager is named after the provider, with its disk store at cachePath;
            // dynamic config lets cache settings change at runtime, and the 10g disk and 200m heap
            // limits are pools shared by all the per-datasource caches.
            net.sf.ehcache.config.Configuration cacheManagerCfg = new net.sf.ehcache.config.Configuration();
            cacheManagerCfg.setName(providerName);
            // 关闭更新检查
            cacheManagerCfg.setUpdateCheck(false);
            // 允许动态修改配置
            cacheManagerCfg.setDynamicConfig(true);

            // 配置缓存路径
            DiskStoreConfiguration cfg = new DiskStoreConfiguration();
            cfg.path(cachePath);
            cacheManagerCfg.diskStore(cfg);
            // 本地磁盘和堆的最大存储
            cacheManagerCfg.setMaxBytesLocalDisk("10g");
            cacheManagerCfg.setMaxBytesLocalHeap("200m");
            cacheManager = CacheManager.newInstance(cacheManagerCfg);
        }

        /**
         * 获取或者创建新的缓存
         *
         * @param datasourceName
         * @return
         */
        private Ehcache getOrCreateCache(String datasourceName) {
            // Caches are created lazily, one per datasource name. They use FIFO memory eviction
            // and are eternal and disk-persistent, so the disk store can keep queued tasks across
            // a restart.
            Ehcache cache = cacheManager.getCache(datasourceName);
            if (null == cache) {
                CacheConfiguration cacheCfg = new CacheConfiguration();
                cacheCfg.name(datasourceName).memoryStoreEvictionPolicy("FIFO").diskSpoolBufferSizeMB(30); // 磁盘缓存区大小30MB;
                cacheCfg.eternal(true); // 设置对象永不过期
                cacheCfg.diskPersistent(true);
                cacheCfg.setTransactionalMode("OFF"); // 关闭事务模式

                Cache createdCache = new Cache(cacheCfg);

                // 获取事件通知服务
                createdCache.getCacheEventNotificationService();
                // 缓存已存在就返回缓存管理器中的缓存，否则返回自己缓存；
                Ehcache previousCache = cacheManager.addCacheIfAbsent(createdCache);
                // addCacheIfAbsent covers the race where another thread registered the same name
                // first: the instance it returns is used, and the freshly built cache only when it
                // returns null.
                if (null != previousCache) {
                    cache = previousCache;
                } else {
                    cache = createdCache;
                }
            }
            return cache;
        }

        @Override
        public List<Object> getKeysSortedBySaveTime(String cacheName) {
            Ehcache cache = getOrCreateCache(cacheName);
            // The order comes from the TIME_ segment in each key, not from when put was called, so
            // keys not built by getTaskId sort to the end.
            return sortByTimeInIdStr(cache.getKeys());
        }

        @Override
        public boolean save(String cacheName, Object key, Object value) {
            // put replaces any element already stored under the same key, and true is returned in
            // every case.
            Element element = new Element(key, value, timeToIdle, timeToLive);
            Ehcache cache = getOrCreateCache(cacheName);
            cache.put(element);
            return true;
        }

        @Override
        public TaskInfo get(String cacheName, Object key) {
            Ehcache cache = getOrCreateCache(cacheName);
            Element element = cache.get(key);
            // A missing key, including an element Ehcache has already dropped, gives null rather
            // than an empty TaskInfo.
            if (element == null) {
                return null;
            }

            TaskInfo info = new TaskInfo();
            info.serializedSize = element.getSerializedSize();
            info.value = element.getObjectValue();
            return info;
        }

        @Override
        public boolean remove(String cacheName, Object key) {
            Ehcache cache = getOrCreateCache(cacheName);
            // Returns Ehcache's answer, which is false when no element was stored under the key.
            return cache.remove(key);
        }

        @Override
        public void destroy() {
            // 关闭就可以了，内建缓存也会关闭
            cacheManager.shutdown();
        }

    }

}
