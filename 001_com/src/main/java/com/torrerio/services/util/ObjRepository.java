/*
 * Keeps arbitrary objects in per-type Ehcache caches, each cache named after the type through
 * toCacheName and keyed by numeric string IDs that this class allocates. Values go through
 * toStorable before being put and fromStorable when read back, so stored maps and lists come back
 * as a map and a list. Algorithm entries hold a parameter and a result together in a
 * ParamResultEntity under one ID. A single ReentrantLock guards ID allocation, the per-cache ID
 * lists, the shared asynchronous-ID list and cache creation; caches are created on first save with
 * limits read from the config.ehcache bundle.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * <p>
 * 给用户提供一个存储库
 * <p>
 * 通过ObjRepository类可以将任意对象存入存储库中，并与一个类型和一个唯一ID关联。
 * <p>
 * 然后根据类型和ID也可以获得对应的对象
 *
 */
public final class ObjRepository {

    private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    private LocLogger logger = locLoggerFactory.getLocLogger(getClass());
    private ResourceManager resourceManager = new ResourceManager("resource/rest");

    public static final int DEFAULT_HOLDTIME = 10;

    // ObjRepository的单例
    private static ObjRepository instance = new ObjRepository();

    // 对象仓库是否已经初始化
    private boolean initialized = false;

    /**
     * Set from CacheManager.getInstance in the constructor; caches made by getOrCreateCache are
     * registered with it, and every read looks them up by name.
     */
    private CacheManager cacheManager = null;

    // 存放异步获得的对象ID
    private List<String> asynchronizedIds = new ArrayList<String>();


    // 每个缓存中已分配的ID列表
    private Map<String, List> cacheIdLists = new HashMap<String, List>();

    // Handler对象的key与其ID的对应关系
    private Map<String, String> handlerIds = new HashMap<String, String>();


    // 分配ID的冲突锁
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Defaults for each new cache; the constructor overrides them from the config.ehcache bundle,
     * and save calls with a positive hold time set per-element limits instead.
     */
    private boolean eternal = false;
    private int timeToLiveSeconds = 2 * 60;
    private int timeToIdleSeconds = 2 * 60;
    /**
     * Also the limit in updateArithResult: once a cache holds this many elements, new results are
     * no longer stored there.
     */
    private int maxElementsInMemory = 10;
    private int maxElementsOnDisk = 100 * 1000;

    /**
     * Monitor for the lazy recreation in getInstance after destroy has cleared the instance.
     */
    private static Object instanceLock = new Object();


    /**
     * <p>
     * 获取ObjRepository实例.
     * <p>
     * ObjRepository是单例.
     *
     * @return ObjRepository实例
     */
    public static ObjRepository getInstance() {
        // The instance is created eagerly, so this branch only builds a new repository after
        // destroy has set it to null.
        synchronized (instanceLock) {
            if (ObjRepository.instance == null) {
                ObjRepository.instance = new ObjRepository();
            }

            return ObjRepository.instance;
        }
    }

    /**
     * 构造函数
     */
    private ObjRepository() {
        cacheManager = CacheManager.getInstance();

        // ResourceBundle.getString throws MissingResourceException for an absent key, so the
        // bundle must define all five keys. Only positive parsed values replace the defaults; zero
        // or negative keeps them.
        ResourceBundle bundle = ResourceBundle.getBundle("config.ehcache");
        if (null != bundle) {
            int maxElementsINMemory = Tool.parseInt(bundle.getString("maxElementsInMemory"));
            if (maxElementsINMemory > 0) {
                maxElementsInMemory = maxElementsINMemory;
            }

            int maxElementsinDisk = Tool.parseInt(bundle.getString("maxElementsInDisk"));
            if (maxElementsinDisk > 0) {
                maxElementsOnDisk = maxElementsinDisk;
            }

            int ttlSecond = Tool.parseInt(bundle.getString("timeToLiveSeconds"));
            if (ttlSecond > 0) {
                this.timeToLiveSeconds = ttlSecond;
            }

            int ttidSecond = Tool.parseInt(bundle.getString("timeToIdleSeconds"));
            if (ttidSecond > 0) {
                this.timeToIdleSeconds = ttidSecond;
            }

            // Any text other than "true", in any letter case, leaves new caches non-eternal.
            this.eternal = "true".equalsIgnoreCase(bundle.getString("eternal"));
        }

    }

    /**
     * 初始化对象仓库
     */
    public void initialize() {
        // 只被初始化一次
        if (this.initialized == false) {
            this.initialized = true;
        }

    }

    /**
     * Stores obj under a fresh ID in the type's cache, creating the cache when absent, and returns
     * that ID, or null for a null or empty type. A positive minutes sets both time-to-live and
     * time-to-idle to minutes*60 seconds, e.g. 1.5 gives 90; zero or less leaves the cache-wide
     * limits.
     */
    public String save(String objType, Object obj, double minutes) {
        String id = null;

        // type==null时不允许保存
        if (objType == null || objType.equals("")) {
            return id;
        }

        Cache cache = null;
        cache = getOrCreateCache(toCacheName(objType));

        // allocateListId records the ID in this cache's list under the lock before the put, so a
        // concurrent save cannot get the same ID even before the element appears.
        id = this.allocateListId(cache);
        final Element status = new Element(id, toStorable(obj));

        if (minutes > 0) {
            status.setTimeToLive((int) (minutes * 60));
            status.setTimeToIdle((int) (minutes * 60));
        }

        cache.put(status);

        return id;
    }

    public void save(String key, Object obj) {
        // Long.MAX_VALUE as a double, times 60, exceeds the int range, and Java's narrowing
        // conversion turns it into Integer.MAX_VALUE seconds for both limits.
        final double minutes = Long.MAX_VALUE;
        // A key already mapped keeps its first object, and later calls with it store nothing. A
        // null key still stores the object but records no mapping, so get(key) cannot find it.
        if (handlerIds.get(key) == null) {
            String id = this.save("Handler", obj, minutes);
            if (key != null) {
                handlerIds.put(key, id);
            }
        }

    }

    /**
     * 把已经完成的异步ID从asynchronizedIds移除
     *
     * @param id 要移除的ID
     * @return 是否已移除
     */
    public boolean removeAsynchronizedID(String id) {
        boolean isRemoved = false;

        try {
            // 上锁
            this.lock.lock();
            // IDs reach this list only through allocateId. Removing one frees it for allocation
            // unless the cache keys or a per-cache list still hold it.
            if (this.asynchronizedIds.contains(id)) {
                this.asynchronizedIds.remove(id);
                isRemoved = true;
            }
        } finally {
            this.lock.unlock();
        }

        return isRemoved;
    }

    /**
     * <p>
     * 为一种resourceType分配不重复的ID.
     * <p>
     * ID由数字按顺序在资源仓库中分配.
     *
     * @return 分配后的ID
     */
    private String allocateId(Cache cache) {
        String id = null;
        long[] asyIDs = null;

        try {
            this.lock.lock();
            // id生成规则：收集缓存中和异步列表中已有的ID并排序
            // 若1未被占用则返回1，否则返回最大ID加一

            // 收集缓存中已有的id
            ArrayList arrIds = new ArrayList();
            // Every cache key must be a numeric string; otherwise Long.parseLong throws
            // NumberFormatException, and the finally block still releases the lock.
            Object[] objs = cache.getKeys().toArray();
            if (null != objs && objs.length > 0) {
                for (int i = 0; i < objs.length; i++) {
                    arrIds.add(Long.parseLong((String) objs[i]));
                }
            }

            // 将异步的ID 加入列表
            if (this.asynchronizedIds.size() > 0) {
                for (int j = 0; j < this.asynchronizedIds.size(); j++) {
                    arrIds.add(Long.parseLong(this.asynchronizedIds.get(j)));
                }
            }
            // 将ID列表转换为数组并排序
            asyIDs = new long[arrIds.size()];

            for (int i = 0; i < asyIDs.length; i++) {
                asyIDs[i] = (long) arrIds.get(i);
            }

            if (asyIDs.length > 0) {
                Arrays.sort(asyIDs);
                int i = 0;
                // Traced: {2,3} gives 1, {1} gives 2, {1,2,4} gives 5.
                if (asyIDs[0] != 1) {
                    id = String.valueOf(1);
                } else if (asyIDs.length == 1) {
                    id = String.valueOf(2);
                } else {
                    for (i = 0; i < asyIDs.length - 1; i++) {
                        if (asyIDs[i] + 1 < asyIDs[i + 1]) {
                            id = String.valueOf(asyIDs[i] + 1);
                        }
                    }

                    if (i == asyIDs.length - 1) {
                        id = String.valueOf(asyIDs[i] + 1);
                    }
                }
            } else {
                id = String.valueOf(1);
            }

            // 添加到异步列表里面后，立即释放锁
            this.asynchronizedIds.add(id);

        } finally {
            this.lock.unlock();
        }
        return id;
    }

    /**
     * Allocates the next ID for this cache from cacheIdLists together with the asynchronous IDs,
     * and records it in that list. For IDs {1,2,4}, it returns 3; for {1,2}, it returns 3. The
     * asynchronous IDs are consulted even when the cache's own list is empty.
     */
    private String allocateListId(Cache cache) {
        String id = null;

        lock.lock();
        try {
            Object[] objs = null;
            List arrIds = null;
            // Each cache's list is created on its first allocation and holds every ID handed out
            // for it until remove deletes one; it is keyed by the cache's name.
            if (!cacheIdLists.containsKey(cache.getName())) {
                arrIds = new ArrayList();
                cacheIdLists.put(cache.getName(), arrIds);
            } else {
                arrIds = cacheIdLists.get(cache.getName());
            }

            objs = arrIds.toArray();

            long[] asyIDs = null;
            // objs is never null here, so the real test is whether either source holds any ID;
            // with none, the ID is 1.
            if (null != objs && objs.length + asynchronizedIds.size() > 0) {
                asyIDs = new long[arrIds.size() + asynchronizedIds.size()];
                for (int i = 0; i < objs.length; i++) {
                    asyIDs[i] = Long.parseLong((String) objs[i]);
                }
                for (int i = objs.length; i < asyIDs.length; i++) {
                    asyIDs[i] = Long.parseLong(asynchronizedIds.get(i - objs.length));
                }

                Arrays.sort(asyIDs);
                // More traces: {2,3} gives 1 because 1 is free; {1,3} stops at the first gap and
                // gives 2; a listed 1 plus an asynchronous 1 sort to [1,1] and give 2.
                if (asyIDs[0] != 1) {
                    id = String.valueOf(1);
                } else if (asyIDs.length == 1) {
                    id = String.valueOf(2);
                } else {
                    int i = 0;
                    for (i = 0; i < asyIDs.length - 1; i++) {
                        if (asyIDs[i] + 1 < asyIDs[i + 1]) {
                            id = String.valueOf(asyIDs[i] + 1);
                            break;
                        }
                    }

                    if (i == asyIDs.length - 1 && i > 0) {
                        id = String.valueOf(asyIDs[i] + 1);
                    }
                }
            } else {
                id = String.valueOf(1);
            }

            arrIds.add(id);
            return id;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * 获得所有运行时状态的map对象
     *
     * @param resourceType
     * @return 存放状态对象的map
     */
    public Map<String, Object> getAllStatusObject(String resourceType) {
        // ConcurrentHashMap rejects null values, so only elements whose stored value is non-null
        // are copied, and their keys are cast to String.
        Map<String, Object> result = new ConcurrentHashMap<String, Object>();
        String cacheName = toCacheName(resourceType);
        Cache cache = cacheManager.getCache(cacheName);
        if (null != cache) {
            Iterator keys = cache.getKeys().iterator();
            while (keys.hasNext()) {
                Object key = keys.next();
                if (null != cache.get(key)) {
                    if (null != cache.get(key).getObjectValue()) {
                        Object val = cache.get(key).getObjectValue();
                        // Values that fromStorable turns into null, such as a ParamResultEntity or
                        // any plain object, go into the result as stored.
                        Object r = fromStorable(val);
                        if (null != r) {
                            result.put((String) key, r);
                        } else {
                            result.put((String) key, val);
                        }
                    }
                }
            }
        }

        return result;
    }

    public List getAllStatusKeys(String resourceType) {
        List result = new ArrayList<String>();
        String cacheName = toCacheName(resourceType);
        Cache cache = cacheManager.getCache(cacheName);
        // With no cache for the type, the result is an empty list.
        if (null != cache) {
            result.addAll(cache.getKeys());
        }
        return result;
    }

    /**
     * 通过对象类型和id获得存储库中的对象
     *
     * @param type 对象的类型名称
     * @param id   对象ID
     * @return 存储库中的对象
     */
    public Object get(String type, String id) {
        Object obj = null;

        if (type == null || type.equals("")) {
            return obj;
        }

        String cacheName = toCacheName(type);
        Cache cache = cacheManager.getCache(cacheName);

        if (null != cache) {
            Element element = cache.get(id);
            if (element != null) {
                obj = element.getObjectValue();
                // A stored Map comes back as a HashMap rebuilt from its entries, and a stored List
                // is taken out of its ListItem wrapper; other values are returned as stored.
                Object out = fromStorable(obj);
                if (out != null) {
                    obj = out;
                }
            }
        }

        return obj;
    }

    public Object get(String key) {
        Object obj = null;


        // Only keys recorded by save(String, Object) resolve here; each maps to an ID in the
        // Handler cache.
        String id = handlerIds.get(key);
        if (id == null) {
            return null;
        }

        obj = this.get("Handler", id);

        return obj;
    }

    /**
     * 更新对象状态
     *
     * @param type      类型
     * @param id        对象状态id
     * @param statusObj 状态对象
     */
    public boolean update(String type, String id, Object statusObj) {

        boolean isUpdate = false;
        if (type == null || type.equals("")) {
            return isUpdate;
        }

        String cacheName = toCacheName(type);
        Cache cache = cacheManager.getCache(cacheName);

        if (null == cache) {
            // A missing cache is logged and reported as false; unlike save, nothing is created
            // here.
            logger.warn(
                    resourceManager.getMessage("STOREHOUSE_ALGORITHMNAME_NULL", type));
            isUpdate = false;
        } else {
            // Returns false if the id is not in an existing cache. Only the
            // time-to-live is carried over from the old element; its time-to-idle reverts to the
            // cache default.
            Element element = cache.get(id);
            if (element == null) {
                return false;
            }
            int lifeTime = element.getTimeToLive();
            Element status = new Element(id, toStorable(statusObj));
            status.setTimeToLive(lifeTime);
            cache.put(status);
            isUpdate = true;
        }

        return isUpdate;
    }

    /**
     * 保存算法参数对象和算法结果对象
     *
     * @param arithName
     * @param arithParamObj
     * @param arithResultObj
     * @param holdTimeInMinutes
     * @return
     */
    public String saveParamResultEntity(String arithName, Object arithParamObj,
                                        Object arithResultObj,
                                        double holdTimeInMinutes) {
        String id = null;

        // type==null时不允许保存
        if (arithName == null || arithName.equals("")) {
            return id;
        }

        String cacheName = toCacheName(arithName);
        Cache cache = getOrCreateCache(cacheName);


        id = this.allocateListId(cache);

        ParamResultEntity entity = new ParamResultEntity();
        // The parameter is always kept. The result is dropped only when a parameter is present and
        // the lower-cased name contains queryresult or getfeature; e.g. name "QueryResults" with a
        // non-null parameter stores a null result.
        entity.arithParamObj = toStorable(arithParamObj);

        //如果前面参数不为空，为查询算法或获取要素算法，则不保存算法结果
        if (arithParamObj != null
                && (arithName.toLowerCase().contains("queryresult")
                || arithName.toLowerCase().contains("getfeature"))) {
            entity.arithResultObj = null;
        } else {
            entity.arithResultObj = toStorable(arithResultObj);
        }
        final Element status = new Element(id, entity);

        // Same timing rule as save: both limits become holdTimeInMinutes*60 seconds only when
        // positive.
        if (holdTimeInMinutes > 0) {
            status.setTimeToIdle((int) (holdTimeInMinutes * 60));
            status.setTimeToLive((int) (holdTimeInMinutes * 60));
        }

        cache.put(status);

        return id;
    }

    /**
     * Stores under a caller-chosen itemID, such as one from getAsynchronizedID, replacing any
     * existing element. Unlike saveParamResultEntity it always keeps the result, allocates no ID
     * and does not add itemID to cacheIdLists.
     */
    public boolean saveSynchronizedItem(String arithName, Object arithParamObj, Object arithResultObj, double holdTimeInMinutes, String itemID) {
        boolean isSaveSucess = false;

        // type==null时不允许保存
        if (arithName == null || arithName.length() <= 0) {
            return isSaveSucess;
        }

        String cacheName = toCacheName(arithName);
        Cache cache = getOrCreateCache(cacheName);
        cache.remove(itemID);
        ParamResultEntity entity = new ParamResultEntity();
        entity.arithParamObj = toStorable(arithParamObj);
        entity.arithResultObj = toStorable(arithResultObj);
        final Element status = new Element(itemID, entity);

        if (holdTimeInMinutes > 0) {
            status.setTimeToIdle((int) (holdTimeInMinutes * 60));
            status.setTimeToLive((int) (holdTimeInMinutes * 60));
        }

        cache.put(status);

        isSaveSucess = true;
        return isSaveSucess;
    }

    /**
     * 获取算法参数对象
     *
     * @param arithName
     * @param id
     * @return
     */
    public Object getArithParam(String arithName, String id) {
        Object obj = null;

        if (arithName == null || arithName.equals("")) {
            return obj;
        }

        String cacheName = toCacheName(arithName);
        Cache cache = cacheManager.getCache(cacheName);
        if (null != cache) {
            Element element = cache.get(id);
            if (element != null) {
                // The cast requires the element to have been written by saveParamResultEntity,
                // saveSynchronizedItem or the updateArith methods; any other stored type throws
                // ClassCastException.
                ParamResultEntity entity = (ParamResultEntity) element.getObjectValue();
                obj = entity.arithParamObj;
                Object out = fromStorable(obj);
                if (out != null) {
                    return out;
                }
            }
        }

        return obj;
    }


    /**
     * A Map becomes a list of ItemEntry key/value pairs, a List is wrapped in ListItem so
     * fromStorable can tell it from a converted map, and null or anything else passes through. An
     * empty map gives an empty list, which reads back as an empty HashMap.
     */
    private Object toStorable(Object object) {
        Object storable = object;
        if (object instanceof Map) {
            List entries = new ArrayList();
            entries.addAll(((Map) object).entrySet());
            List storableEntries = new ArrayList();
            Iterator iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry temp = (Map.Entry) iterator.next();
                ItemEntry entry = ItemEntry.from(temp);
                if (entry != null) {
                    storableEntries.add(entry);
                }
            }
            storable = storableEntries;
        } else if (object instanceof List) {
            ListItem temp = new ListItem();
            temp.content = (List) object;
            storable = temp;
        }
        return storable;
    }


    /**
     * Returns null for anything it did not produce, which callers take as "use the raw value". A
     * list holding any non-ItemEntry element also gives null, even when earlier items were
     * entries.
     */
    private Object fromStorable(Object object) {
        Object original = null;
        Map map = new HashMap();
        if (object instanceof List) {
            Iterator iterator = ((List) object).iterator();
            while (iterator.hasNext()) {
                Object temp = iterator.next();
                if (temp instanceof ItemEntry) {
                    ItemEntry entry = (ItemEntry) temp;
                    map.put(entry.key, entry.value);
                } else
                    return null;
            }
            original = map;
        } else if (object instanceof ListItem) {
            original = ((ListItem) object).content;
        }

        return original;
    }

    /**
     * Marks a stored List so fromStorable returns it as a list instead of trying to read it as map
     * entries.
     */
    private static class ListItem implements Serializable {
        private static final long serialVersionUID = 1L;


        public List content;
    }

    /**
     * One key/value pair of a stored Map; the pair is only serializable when its key and value
     * are.
     */
    private static class ItemEntry implements Serializable {
        private static final long serialVersionUID = 1L;
        public Object key;
        public Object value;

        /**
         * Returns null only for a null entry, which toStorable then skips.
         */
        public static ItemEntry from(Map.Entry entry) {
            ItemEntry itemEntry = null;
            if (entry != null) {
                itemEntry = new ItemEntry();
                itemEntry.key = entry.getKey();
                itemEntry.value = entry.getValue();
            }
            return itemEntry;
        }

        public Map.Entry toEntry() {
            Map.Entry entry = new MapEntry(this.key);
            entry.setValue(value);
            return entry;
        }

    }

    private static class MapEntry implements Map.Entry {
        private Object key;
        private Object value;

        public MapEntry(Object key) {
            this.key = key;
        }

        @Override
        public Object getKey() {
            return this.key;
        }

        @Override
        public Object getValue() {
            return this.value;
        }

        @Override
        public Object setValue(Object value) {
            this.value = value;
            return this.value;
        }
    }

    /**
     * 获取算法结果对象
     *
     * @param arithName
     * @param id
     * @return
     */
    public Object getArithResult(String arithName, String id) {
        Object obj = null;

        if (arithName == null || arithName.equals("")) {
            return obj;
        }

        String cacheName = toCacheName(arithName);
        Cache cache = cacheManager.getCache(cacheName);
        if (null != cache) {
            Element element = cache.get(id);
            if (element != null) {
                ParamResultEntity entity = (ParamResultEntity) element.getObjectValue();
                obj = entity.arithResultObj;
                Object out = fromStorable(obj);
                if (out != null) {
                    return out;
                }
            }
        }

        return obj;
    }

    /**
     * 通过对象类型名称和id删除资源仓库中的对象
     *
     * @param type 对象的类型名称
     * @param id   对象ID
     */
    public void remove(String type, String id) {
        String cacheName = toCacheName(type);
        Cache cache = cacheManager.getCache(cacheName);
        if (null != cache) {
            if (cache.isKeyInCache(id)) {
                cache.remove(id);
            }

            // Dropping the ID from the per-cache list lets allocateListId reuse it; e.g. with IDs
            // {1,2,3} and 2 removed, the next save in that cache gets 2.
            lock.lock();
            try {
                List ids = cacheIdLists.get(cache.getName());
                if (ids != null) {
                    ids.remove(id);
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * 更新算法参数对象
     *
     * @param name
     * @param itemID
     * @param paramObj
     * @return
     */
    public boolean updateArithParam(String name, String itemID, Object paramObj) {
        boolean isUpdate = false;

        if (name == null || name.equals("")) {
            return isUpdate;
        }

        String cacheName = toCacheName(name);
        Cache cache = cacheManager.getCache(cacheName);

        if (null != cache && cache.isKeyInCache(itemID)) {
            Element element = cache.get(itemID);
            ParamResultEntity entity = new ParamResultEntity();
            entity.arithParamObj = toStorable(paramObj);
            // The old result is copied over as already stored, without passing through toStorable
            // again.
            entity.arithResultObj = ((ParamResultEntity) element.getObjectValue()).arithResultObj;
            // The new Element keeps the old element's per-element time settings when it had any;
            // otherwise the cache defaults apply to it.
            Element updated = new Element(itemID, entity);
            if (element.getTimeToLive() > 0) {
                updated.setTimeToLive(element.getTimeToLive());
                updated.setTimeToIdle(element.getTimeToIdle());
            }
            cache.put(updated);
            isUpdate = true;
        }

        return isUpdate;
    }

    /**
     * 更新算法结果对象
     *
     * @param name
     * @param itemID
     * @param resultObj
     * @return
     */
    public boolean updateArithResult(String name, String itemID, Object resultObj) {
        boolean isUpdate = false;

        if (name == null || name.equals("")) {
            return isUpdate;
        }

        String cacheName = toCacheName(name);
        Cache cache = cacheManager.getCache(cacheName);

        if (null != cache && cache.isKeyInCache(itemID)) {
            Element element = cache.get(itemID);
            ParamResultEntity entity = new ParamResultEntity();

            entity.arithParamObj = ((ParamResultEntity) element.getObjectValue()).arithParamObj;
            //仓库大小小于最大容量时才将结果放入仓库中。
            if (cache.getSize() < maxElementsInMemory) {
                entity.arithResultObj = toStorable(resultObj);
            }
            // The new element carries no per-element time settings, so the cache-wide limits
            // apply. When the cache is at or above maxElementsInMemory, the stored result becomes
            // null.
            cache.put(new Element(itemID, entity));
            isUpdate = true;
        }

        return isUpdate;
    }

    public boolean contain(String arithName, String itemID) {
        boolean contain = false;
        String cacheName = toCacheName(arithName);
        Cache cache = cacheManager.getCache(cacheName);

        if (null != cache && cache.isKeyInCache(itemID)) {
            contain = true;
        }

        return contain;
    }

    private String toCacheName(String name) {
        String cacheName = name;
        // ':' is replaced only when the name also contains '/'; e.g. "a/b:c" becomes "a_b_c", but
        // "a:b" stays as it is.
        if (name != null && name.indexOf('/') != -1) {
            cacheName = cacheName.replace('/', '_');
            if (name.indexOf(':') != -1)
                cacheName = cacheName.replace(':', '_');
        }

        return cacheName;
    }


    public String getAsynchronizedID(String cacheName1) {
        // Creates the cache if needed, then reserves an ID through allocateId, which keeps it in
        // the shared asynchronous list until removeAsynchronizedID is called.
        return allocateId(getOrCreateCache(toCacheName(cacheName1)));
    }

    private Cache getOrCreateCache(String cacheName) {
        Cache cache = cacheManager.getCache(cacheName);
        if (null == cache) {
            lock.lock();
            try {
                // Second lookup under the lock, so two threads that both passed the first check do
                // not each add a cache with the same name.
                cache = cacheManager.getCache(cacheName);
                if (null == cache) {
                    cache = new Cache(cacheName, maxElementsInMemory, false, eternal,
                            timeToLiveSeconds,
                            timeToIdleSeconds);
                    // The configuration is set again after construction to add the disk limit, a
                    // 20-second disk expiry interval and LFU eviction, none of which the
                    // constructor takes.
                    CacheConfiguration cacheConfiguration = cache
                            .getCacheConfiguration();
                    cacheConfiguration.setName(cacheName);
                    cacheConfiguration.setMaxElementsInMemory(maxElementsInMemory);
                    cacheConfiguration.setMaxElementsOnDisk(maxElementsOnDisk);
                    cacheConfiguration.setEternal(eternal);
                    cacheConfiguration.setOverflowToDisk(false);
                    cacheConfiguration.setTimeToIdleSeconds(timeToIdleSeconds);
                    cacheConfiguration.setTimeToLiveSeconds(timeToLiveSeconds);
                    cacheConfiguration.setDiskPersistent(false);
                    cacheConfiguration.setDiskExpiryThreadIntervalSeconds(20);
                    cacheConfiguration.setMemoryStoreEvictionPolicy("LFU");
                    cacheManager.addCache(cache);
                }
            } finally {
                lock.unlock();
            }
        }

        return cache;
    }

    public boolean removeAsynchronizedID(String cacheName1, String itemID) {
        boolean removed = false;

        String cacheName = toCacheName(cacheName1);
        Cache cache = cacheManager.getCache(cacheName);
        if (cache != null) {
            // The cache only gates the call: the ID is removed from the list shared by all caches,
            // and nothing is removed from the cache itself.
            removed = this.removeAsynchronizedID(itemID);
        }

        return removed;
    }


    /**
     * Clears the singleton; the next getInstance builds a repository with empty ID maps, while
     * caches already registered with the CacheManager stay there.
     */
    public static void destroy() {
        instance = null;
    }

}
