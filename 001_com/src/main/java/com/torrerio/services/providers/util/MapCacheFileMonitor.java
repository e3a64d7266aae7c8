/*
 * Keeps one shared MapCacheFile per mapcache configuration file, reopens it when the file changes
 * on disk, and counts which callers still use it. addMapCacheFile stores the instance under the
 * file's absolute path, records the file's modification time and adds the caller's context to the
 * instance's reference pair. The first registration also starts a Timer whose MonitorTask polls
 * every recorded path. remove drops one context; an instance left with no contexts is unregistered
 * and disposed, and once no instances remain, stop cancels the timer and clears all state. One
 * ReentrantLock serializes add, remove and stop, while the timer task reads the concurrent maps
 * without taking it.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.processing.MapCacheFile;
import com.torrerio.services.providers.ObjectReferencePair;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.cal10n.LocLogger;

/**
 * 
 * 该类用于监听地图缓存文件（mapcache配置文件）是否更新。 由于有了该类，对于同一个地图缓存文件，
 * 只要用一个CacheConfig实例就可以了。即该缓存文件，只open成功一次就OK了。 该类也是单件的，处理处于使用状态的CacheConfig实例。
 * */
public final class MapCacheFileMonitor {
    
    
    /**
     * Filled lazily by getInstance; the private constructor keeps all access going through it.
     */
    private static volatile MapCacheFileMonitor instance;
    private static ResourceManager resourceManager = new ResourceManager(
                                                                         "com.torrerio.services.providers.util.MapCacheFileMonitor");
    private static LocLogger logger = LogUtil.getLocLogger(MapCacheFileMonitor.class, resourceManager);
    /**
     * True from the first successful addMapCacheFile until stop; it decides whether a timer must
     * be started and whether lookups may return anything.
     */
    private AtomicBoolean listening = new AtomicBoolean();
    
    /**
     * Keyed by absolute configuration path, so different relative spellings of one file resolve to
     * the same entry.
     */
    private Map<String, MapCacheFile> mapCacheFiles = new ConcurrentHashMap<String, MapCacheFile>();
    /**
     * Uses the same keys as mapCacheFiles and is the key set the timer task walks, so a path is
     * polled only while it has an entry here.
     */
    private Map<String, Long> lastModifiedTimes = new ConcurrentHashMap<String, Long>();
    /**
     * A plain ArrayList, so it is only read or changed by methods that hold the lock.
     */
    private List<ObjectReferencePair<MapCacheFile, Object>> refPairList = new ArrayList<ObjectReferencePair<MapCacheFile, Object>>();
    /**
     * Reentrant, so remove can call stop while it still holds the lock.
     */
    private ReentrantLock lock = new ReentrantLock();
    private volatile Timer timer;
    
    /**
     * 监听器定时任务。
     * 监听各个CacheConfig 实例键值为（key）configFilePath对应的index.ci文件，如果农文件有更新，则更新对应的key，value对。
     * 并重载对应的CacheConfig实例。
     * */
    class MonitorTask extends TimerTask {
        
        public MonitorTask() {
        }
        
        @Override
        public void run() {
            try {
                // The map is concurrent, so this iteration tolerates registrations or removals
                // made by other threads during a run.
                Set<Entry<String, Long>> entrys = lastModifiedTimes.entrySet();
                Iterator<Entry<String, Long>> ite = entrys.iterator();
                while (ite.hasNext()) {
                    Entry<String, Long> entry = ite.next();
                    String configFilePath = entry.getKey();
                    File file = new File(configFilePath);
                    if (!file.exists()) {
                        // 文件已不存在，结束本次检查。
                        logger.debug("File:" + configFilePath + "is not exist.");
                        // A missing file skips only this entry; paths later in the iteration are
                        // still checked.
                        continue;
                    }
                    long changeTime = file.lastModified();
                    // A change is detected by any difference in lastModified, newer or older, not
                    // only by a later time.
                    if (changeTime != lastModifiedTimes.get(configFilePath)) {
                        // 新旧不一致，则需要重新读取地图缓存配置文件。
                        logger.debug("start reflush mapCacheFile object.");
                        // 缓存文件发生更新。
                        MapCacheFile mapCacheFile = mapCacheFiles.get(configFilePath);
                        // A missing instance ends the whole run, so paths later in the iteration
                        // wait for the next 500 ms tick.
                        if (mapCacheFile == null) {
                            logger.info(resourceManager.getMessage("MapCacheFileMonitor.MapCacheFile.null", configFilePath));
                            return;
                        }
                        // The recorded time is only updated after a successful open, so a failed
                        // open is retried on every tick until it succeeds.
                        if (mapCacheFile.open(configFilePath)) {
                            String key = configFilePath;
                            lastModifiedTimes.put(key, changeTime);
                            // Replaces the last four characters with ".sci3d"; for example
                            // "/maps/w.sci" becomes "/maps/w" and then "/maps/w.sci3d".
                            key = key.substring(0, key.length() - 4);
                            String sci3DPath = key + ".sci3d";
                            File sci3dFile = new File(sci3DPath);
                            // The SCI3D copy is only rewritten when one already exists next to the
                            // configuration file; none is created here.
                            if(sci3dFile.exists()) {
                                boolean result = mapCacheFile.saveAsSCI3D();
                                if(!result) {
                                   // 保存失败
                                   // 1) 打log 2）删除sci3dFile,sci3dFile 不存在了，则下次访问sci3d时，就
                                   // 不再读取sci3d中的瓦片了
                                   logger.debug("cache config file " + configFilePath + " saveAsSCI3D fail");
                                   // The sci3d file is deleted right away, so it is not read
                                   // again during this run.
                                   sci3dFile.delete();
                                }
                            }else{
                                logger.debug("cache config file " + configFilePath + " has no adapted sci3d file.");
                            }
                        } else {
                            logger.info(resourceManager.getMessage("MapCacheFileMonitor.MapCacheFile.open.faild",
                                    configFilePath));
                            // A failed open skips only this entry; the remaining entries are
                            // still checked.
                            continue;
                        }
                    }
                }
            } catch (RuntimeException e) {
                // Catching RuntimeException keeps the Timer thread alive, because an exception
                // escaping run would cancel the Timer and end all later checks.
                logger.debug(e.getMessage(), e.getCause());
            }
        }
        
    }
    
    /**
     * 构造函数。
     * */
    private MapCacheFileMonitor() {
        
    }
    
    /**
     * Any thread that finds the field already set returns it without going through createInstance.
     */
    public static MapCacheFileMonitor getInstance() {
        if (instance != null) {
            return instance;
        }
        return createInstance();
    }
    
    private static MapCacheFileMonitor createInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new MapCacheFileMonitor();
        return instance;
    }
    
    /**
     * 添加监听的文件。
     * */
    public void addMapCacheFile(String configFilePath, MapCacheFile mapCacheFile, Object context) {
        // Holding the lock makes the listening check and startTimer a single step, so two first
        // callers cannot start two timers.
        this.lock.lock();
        try {
            // The timer is started before the path is validated, so registering a missing file
            // still starts polling even though nothing is added.
            if (!this.listening.get()) {
                // 此时监听器还没有启动，故启动之
                this.startTimer();
                this.listening.set(true);
            }
            // Null is returned for a null, empty or nonexistent path, and such a call registers
            // nothing.
            String key = this.getAbsoluteConfigPath(configFilePath);
            if (key != null) {
                logger.debug("configPath:" + configFilePath + " is listened.");
                File configFile = new File(configFilePath);
                // A repeated registration of the same path resets its recorded time and replaces
                // the stored instance.
                lastModifiedTimes.put(key, configFile.lastModified());
                this.mapCacheFiles.put(key, mapCacheFile);
                
                // The same instance registered again adds one more context to its existing pair
                // rather than creating a second pair.
                this.addReference(mapCacheFile, context);
            }
        } finally {
            this.lock.unlock();
        }
    }
    
    /**
     * 按照地图缓存的配置文件路径获取已经监听的地图缓存文件
     * */
    public MapCacheFile getMapCacheFile(String configFilePath) {
        // Returns null before the first registration and after stop, even for paths that were once
        // registered.
        if (!this.listening.get()) {
            return null;
        }
        String key = this.getAbsoluteConfigPath(configFilePath);
        if (key != null) {
            return this.mapCacheFiles.get(key);
        }
        return null;
    }
    
    private String getAbsoluteConfigPath(String configPath) {
        // Empty means length zero; a path of only spaces passes this check and fails later on the
        // exists test instead.
        if (configPath == null || configPath.length() < 1) {
            // 配置路径有问题。
            logger.debug(resourceManager.getMessage("MapCacheFileMonitor.configFilePath.null"));
            return null;
        }
        File file = new File(configPath);
        if (!file.exists()) {
            logger.debug(resourceManager.getMessage("MapCacheFileMonitor.configFile.notExist", configPath));
            return null;
        }
        // The absolute path is the key shared by both maps and the timer task.
        return file.getAbsolutePath();
    }
    
    private ObjectReferencePair<MapCacheFile, Object> findRefPair(MapCacheFile mapCacheFile) {
	    List<ObjectReferencePair<MapCacheFile, Object>> refList = this.getMapCacheFileRefPairList();
	    ObjectReferencePair<MapCacheFile, Object> refPair = null;
	    for(int i=0; i<refList.size() && refPair==null; i++) {
	        ObjectReferencePair<MapCacheFile, Object> tmp = refList.get(i);
	        // Identity comparison: only the exact instance matches, not an equal one.
	        if(tmp.obj == mapCacheFile) {
	            refPair = tmp;
	        }
	    }
	    return refPair;
	}
    
	private void addReference(MapCacheFile mapCacheFile, Object context) {
	    ObjectReferencePair<MapCacheFile, Object> refPair = this.findRefPair(mapCacheFile);
	    // A new pair is created only on the first context for an instance, so each instance has at
	    // most one pair in the list.
	    if(refPair == null) {
	        // 针对指定的CacheConfig 实例（obj），mapCacheFile找不到RefPair.则还需要创建新的RefPair
	        refPair = new ObjectReferencePair<MapCacheFile, Object>(mapCacheFile);
	        this.getMapCacheFileRefPairList().add(refPair);
	    }
	    refPair.add(context);
	}
	
	/**
	 * 获取该类所要引用到的MapCacheFile 节点列表。
	 */
	protected List<ObjectReferencePair<MapCacheFile, Object>> getMapCacheFileRefPairList(){
		return refPairList;
	}
    
    /**
     * 停止监听
     * */
    public void stop() {
        try {
            this.lock.lock();
            // Setting timer to null after cancel lets a later addMapCacheFile start a fresh Timer,
            // since a cancelled Timer cannot schedule tasks.
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }
            // Every registered instance is disposed, even those that still have contexts in their
            // reference pairs.
            Iterator<MapCacheFile> mapCacheFileIte = this.mapCacheFiles.values().iterator();
            while (mapCacheFileIte.hasNext()) {
                MapCacheFile mapCacheFile = mapCacheFileIte.next();
                if (mapCacheFile == null) {
                    continue;
                }
                mapCacheFile.dispose();
            }
            this.mapCacheFiles.clear();
            this.lastModifiedTimes.clear();
            // Reset last, so the next addMapCacheFile sees false and restarts the timer.
            this.listening.set(false);
        } finally {
            this.lock.unlock();
        }
    }
    
    private void startTimer() {
        TimerTask task = new MonitorTask();
        timer = new Timer();
        // First check after 500 ms, then every 500 ms on the Timer's own background thread.
        timer.schedule(task, 500, 500);
    }
    
    /**
     * 移除监听对象。
     * 因为要移除，而且是针对多个对象来引用的唯一一个MapCacheFile 实例的。故需要有另一个对象和MapCacheFile 来维护。 
     * */
    public void remove(MapCacheFile mapCacheFile, Object context) {
        try {
            this.lock.lock();
            ObjectReferencePair<MapCacheFile, Object> refPair = this.findRefPair(mapCacheFile);
            List<ObjectReferencePair<MapCacheFile, Object>> mapCacheFileList = this.getMapCacheFileRefPairList();
            if(refPair != null) {
                // Only the given context is dropped; the instance stays open while any other
                // context still refers to it.
                refPair.referenceList.remove(context);
                if(refPair.referenceList.size() == 0) {
                    mapCacheFileList.remove(refPair);
                    MapCacheFile mcFile = refPair.obj;
                    // One instance may be stored under several paths, so every entry holding it is
                    // removed, together with its recorded time.
                    Iterator<Entry<String, MapCacheFile>> fileIte = this.mapCacheFiles.entrySet().iterator();
                    while (fileIte.hasNext()) {
                        Entry<String, MapCacheFile> fileEntry = fileIte.next();
                        if (fileEntry.getValue() == mcFile) {
                            this.lastModifiedTimes.remove(fileEntry.getKey());
                            fileIte.remove();
                        }
                    }
                    // Disposed only after all map entries are gone, so the timer task cannot
                    // reopen a disposed instance through this map.
                    mcFile.dispose();
                }
            }
            
            // Also reached when the instance was never found, so removing from an empty list stops
            // the monitor as well.
            if(mapCacheFileList.size() == 0) {
                // 没有引用了。
                this.stop();
            }
        } finally {
            this.lock.unlock();
        }
    }
}
