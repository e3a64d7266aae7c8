/*
 * Keeps one shared registry that maps unique names to tile source entities, each pairing its
 * TileSourceInfo with an opened TileSource and the set of objects holding it. Callers get a source
 * by name or by an equal info object, which records their reference, and hand it back through
 * remove, which disconnects and drops the entry once no reference is left. A lookup by info that
 * finds no equal entry opens a new source and registers it under a generated untitled name.
 * Compound steps run under one ReentrantLock, while plain reads go straight to the concurrent map.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * TileSource 容器 <br>
 * 通过该单例类，提供方法给外部层使用
 * 
 */
public class TileSourceContainer {
    private static final String UNTITLED_PREFIX = "untitled_";
    /**
     * These static fields initialise in textual order, so resourceManager must stay above logger,
     * which reads it, and both must stay above the singleton instance.
     */
    private static ResourceManager resourceManager = new ResourceManager("resource/TileSource");
    private static LocLogger logger = LogUtil.getLocLogger(TileSourceContainer.class, resourceManager);
    private static TileSourceContainer instance = new TileSourceContainer();
    /** 锁，保持线程安全 */
    private ReentrantLock lock = new ReentrantLock();
    /** 存储名字与TileSourceEntity之间的映射,名字不能重复 */
    private ConcurrentHashMap<String, TileSourceEntity> entities = new ConcurrentHashMap<String, TileSourceEntity>();

    /**
     * Package-private, so code outside this package reaches the shared registry only through
     * getInstance.
     */
    TileSourceContainer() {
    }

    public static TileSourceContainer getInstance() {
        return instance;
    }

    /**
     * 返回注册到这里面的所有TileSource名字列表
     * 
     * @return
     */
    public String[] names() {
        // Reads the concurrent map without the lock, so the array is a snapshot that may miss
        // names added or removed meanwhile.
        Set<String> keys = entities.keySet();
        return keys.toArray(new String[keys.size()]);
    }

    /**
     * 根据名字获得TileSourceInfo
     * 
     * @param name
     * @return
     */
    public TileSourceInfo getTileSourceInfo(String name) {
        // Lock-free read that yields null for an unknown name and never opens or references the
        // source.
        TileSourceEntity entity = entities.get(name);
        if (entity == null) {
            return null;
        }
        return entity.tileSourceInfo;
    }

    /**
     * 根据名字删除TileSourceEntity
     * 
     * @param name
     */
    public void delete(String name) {
        if (name == null) {
            throw new IllegalArgumentException("TileSourceContainer name null");
        }
        lock.lock();
        try {
            // Removes the entry outright without consulting the reference count, then disconnects
            // its source if one is held.
            TileSourceEntity entity = entities.remove(name);
            if (entity != null && entity.tileSourceRefPair != null && entity.tileSourceRefPair.obj != null) {
                entity.tileSourceRefPair.obj.disConnect();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * 将tileSourceInfo 按照给定的名字放到TileSourceContainer中
     * 
     * @param name
     * @param tileSourceInfo
     */
    public void put(String name, TileSourceInfo tileSourceInfo) {
        if (name == null) {
            throw new IllegalArgumentException("TileSourceContainer name null");
        }
        if (tileSourceInfo == null) {
            throw new IllegalArgumentException("TileSourceContainer tileSourceInfo null");
        }
        lock.lock();
        try {
            // The check and the registration share the lock, so two threads cannot both pass the
            // check for the same name.
            if (entities.containsKey(name)) {
                throw new IllegalArgumentException("tilesource named " + name + " exists yet in " + "TileSourceContainer");
            }
            TileSourceEntity entity = register(name, tileSourceInfo);
            // The container adds itself as a reference, so a source stored by name keeps this
            // reference after every outside caller has called remove.
            entity.tileSourceRefPair.add(this);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 根据给定的名字和引用返回TileSource对象，并将该引用加入对应TileSource的引用列表。<br>
     * 只要对应的TileSource还有引用，那么这个TileSource就存在于TileSourceContainer中，其它类可以从TileSourceContainer中获得该对象
     * 
     * @param name
     * @param reference
     * @return TileSource
     */
    public TileSource<?> get(String name, Object reference) {
        if (name == null) {
            throw new IllegalArgumentException("tilesource name null");
        }
        lock.lock();
        try {
            // acquire returns null for an unknown name without throwing, and it records the
            // caller's reference only when an entity is found.
            return acquire(name, reference);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 通过tileSourceInfo获得对应的TileSource对象,如果存在，那么返回，否则，注册到TileSourceContainer
     * 
     * @param tileSourceInfo
     * @param reference
     * @return TileSource
     */
    public <T extends TileSourceInfo> TileSource<T> get(T tileSourceInfo, Object reference) {
        if (tileSourceInfo == null) {
            throw new IllegalArgumentException("tilesourceInfo  null");
        }
        if (tileSourceInfo.getType() == null) {
            throw new IllegalArgumentException("tilesourceInfo type null");
        }
        if (reference == null) {
            throw new IllegalArgumentException("reference  null");
        }
        lock.lock();
        try {
            // Matching uses TileSourceInfo.equals through a linear scan, so any info equal to a
            // registered one shares that entry's opened source instead of opening another.
            TileSourceEntity entity = findEntity(tileSourceInfo);
            if (entity == null) {
                // Example: an unmatched info is stored under "untitled_" followed by a random UUID
                // string, which isUntitledName later recognises.
                entity = register(newUntitledName(), tileSourceInfo);
            }
            entity.tileSourceRefPair.add(reference);
            // Unchecked cast that relies on the stored source having been opened from an info
            // equal to the one passed in.
            return (TileSource<T>) entity.tileSourceRefPair.obj;
        } finally {
            lock.unlock();
        }
    }

    public static boolean isUntitledName(String name) {
        // Null and empty names are rejected first, so both yield false.
        return !StringUtils.isEmpty(name) && name.startsWith(UNTITLED_PREFIX);
    }

    /**
     * 移除tileSource
     * 
     * @param tileSource
     * @param reference
     */
    public void remove(TileSource<?> tileSource, Object reference) {
        lock.lock();
        try {
            // The name is found by object identity on the held source, so a different TileSource
            // instance for the same data finds nothing and only logs at debug level.
            String tileSourceName = findName(tileSource);
            if (tileSourceName == null) {
                logger.debug(resourceManager.getMessage("TileSourceContainer.remove.name.null"));
                return;
            }
            TileSourceEntity entity = entities.get(tileSourceName);
            if (entity == null) {
                return;
            }
            ObjectReferencePair<TileSource<?>, Object> tileSourceRefPair = entity.tileSourceRefPair;
            tileSourceRefPair.remove(reference);
            // Example: a source referenced by the container and by one caller keeps running when
            // that caller removes itself, because one reference remains; only at zero is it
            // disconnected.
            if (tileSourceRefPair.getReferenceSize() == 0) {
                try {
                    tileSourceRefPair.obj.disConnect();
                } finally {
                    entity.tileSourceRefPair = null;
                    entities.remove(tileSourceName);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * 断开并移除所有TileSource
     */
    public void destroy() {
        lock.lock();
        try {
            Iterator<Map.Entry<String, TileSourceEntity>> iterator = entities.entrySet().iterator();
            while (iterator.hasNext()) {
                TileSourceEntity entity = iterator.next().getValue();
                // Entries whose pair is missing or unopened are skipped; the map is cleared
                // afterwards, which discards all recorded references.
                if (entity != null && entity.tileSourceRefPair != null && entity.tileSourceRefPair.obj != null) {
                    entity.tileSourceRefPair.obj.disConnect();
                }
            }
            entities.clear();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 根据 TileSourceInfo 打开对应的 TileSource
     * 
     * @param tileSourceInfo
     * @return
     */
    <T extends TileSourceInfo> TileSource<T> openTileSource(T tileSourceInfo) {
        TileSource<T> tileSource;
        try {
            tileSource = new TileSource<T>();
            // A source whose connection fails stays registered, as remote sources reconnect once
            // they become available; only a type without a provider is refused.
            if (!tileSource.connect(tileSourceInfo) && tileSource.getProvider() == null) {
                throw new IllegalStateException("tilesource provider not found");
            }
        } catch (Exception e) {
            // Any failure, including the provider check above, is rethrown as an
            // IllegalStateException with a localized message built from the original message.
            throw new IllegalStateException(resourceManager.getMessage("TileSourceContainer.openTileSource.exception",
                    e.getMessage()), e.getCause());
        }
        return tileSource;
    }

    /**
     * 根据TileSource 查找对应的 名字
     * 
     * @param tileSource
     * @return
     */
    private String findName(TileSource<?> tileSource) {
        // Runs only under the caller's lock from remove, skips entries whose pair has been
        // cleared, and returns the first name whose source is the same object.
        Iterator<Map.Entry<String, TileSourceEntity>> iterator = entities.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TileSourceEntity> entry = iterator.next();
            if (entry == null || entry.getValue() == null || entry.getValue().tileSourceRefPair == null) {
                continue;
            }
            if (entry.getValue().tileSourceRefPair.obj == tileSource) {
                return entry.getKey();
            }
        }
        return null;
    }

    private TileSourceEntity findEntity(TileSourceInfo tileSourceInfo) {
        // Called only under the lock from get; entries without an info are skipped, and the first
        // equal one in iteration order wins.
        Iterator<TileSourceEntity> iterator = entities.values().iterator();
        while (iterator.hasNext()) {
            TileSourceEntity entity = iterator.next();
            if (entity == null || entity.tileSourceInfo == null) {
                continue;
            }
            if (tileSourceInfo.equals(entity.tileSourceInfo)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * 根据给定的name和引用返回TileSource对象，并将该引用加入对应TileSource的引用列表。<br>
     * 只要对应的TileSource还有引用，那么这个TileSource就存在于TileSourceContainer中，其它类可以从TileSourceContainer中获得该对象
     * 
     * @param name
     * @param reference
     * @return TileSource
     */
    private TileSource<?> acquire(String name, Object reference) {
        TileSourceEntity entity = entities.get(name);
        // An entity without an info cannot be reopened, so it is treated like an unknown name.
        if (entity == null || entity.tileSourceInfo == null) {
            return null;
        }
        // 该tileSource不在内存中，打开该tileSource
        if (entity.tileSourceRefPair == null) {
            // Reopens from the stored info when the pair is absent; openTileSource throws rather
            // than returning null, so the pair always holds a source here.
            TileSource<?> tileSource = openTileSource(entity.tileSourceInfo);
            entity.tileSourceRefPair = new ObjectReferencePair<TileSource<?>, Object>(tileSource);
        }
        entity.tileSourceRefPair.add(reference);
        return entity.tileSourceRefPair.obj;
    }

    private TileSourceEntity register(String name, TileSourceInfo tileSourceInfo) {
        TileSourceEntity tileSourceEntity = new TileSourceEntity();
        tileSourceEntity.tileSourceInfo = tileSourceInfo;
        // The source is opened before the map put, so a failure in openTileSource leaves the map
        // unchanged.
        TileSource<?> tileSource = openTileSource(tileSourceInfo);
        tileSourceEntity.tileSourceRefPair = new ObjectReferencePair<TileSource<?>, Object>(tileSource);
        // This put overwrites any entry already under the name; the public put guards against that
        // with containsKey, and untitled names come from random UUIDs.
        entities.put(name, tileSourceEntity);
        return tileSourceEntity;
    }

    private String newUntitledName() {
        String uuid = UUID.randomUUID().toString();
        return UNTITLED_PREFIX + uuid;
    }

    /**
     * Holds one registry slot; remove nulls the pair when the last reference goes, just before it
     * drops the slot.
     */
    class TileSourceEntity {
        public TileSourceInfo tileSourceInfo;
        public ObjectReferencePair<TileSource<?>, Object> tileSourceRefPair;
    }
}
