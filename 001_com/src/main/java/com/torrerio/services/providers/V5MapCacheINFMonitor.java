/*
 * Watches one cache directory for INF files by polling it once a second on a daemon timer. Each
 * tick asks the scanner for the current name-to-parameter map and compares it with the map kept
 * from the previous tick. The registered listeners are then told which names were added, which
 * were removed and which had changed parameters. One monitor is shared per path through a static
 * registry that counts referencing objects: each getInstance call starts the monitor if needed,
 * and it is stopped when the last reference is removed.
 */
package com.torrerio.services.providers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.ArrayUtils;

/**
 * INF 文件监视器，用于监听 V5 缓存目录下 INF 文件的增删改。
 * <p>
 * {@link #getInstance(String, Object)} 使用单例模式提供对象，相同的目录会使用相同的 {@link V5MapCacheINFMonitor} 实例，相同实例只启动一个扫描线程。
 */
public class V5MapCacheINFMonitor {
    /**
     * One monitor is kept per directory path, together with the objects that reference it. Entries
     * are never removed from this map, so after remove() stops a monitor, getInstance for that
     * path returns the same instance and starts it again.
     */
    private static volatile ConcurrentHashMap<String, ObjectReferencePair<V5MapCacheINFMonitor, Object>> instances =
            new ConcurrentHashMap<String, ObjectReferencePair<V5MapCacheINFMonitor, Object>>();

    /**
     * Snapshot of the previous scan, written only by the timer task. After listeners are notified
     * it is cleared and refilled, so each change is reported once.
     */
    private volatile ConcurrentHashMap<String, V5MapCacheINFScanner.INFParameter> infParameters =
            new ConcurrentHashMap<String, V5MapCacheINFScanner.INFParameter>();

    /**
     * Copy-on-write, so listeners can be added or removed while the timer thread is iterating over
     * them.
     */
    private volatile List<V5CacheINFListener> listeners = new CopyOnWriteArrayList<V5CacheINFListener>();

    /**
     * Read without the lock as a fast path. It is set only inside the lock, so at most one timer
     * runs per monitor.
     */
    private volatile AtomicBoolean started = new AtomicBoolean(false);
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Replaced on every start, because a cancelled java.util.Timer cannot schedule tasks again.
     */
    private Timer timer;
    private String path;

    /**
     * Without the lock, an existing monitor gets the new reference and is restarted if a remove
     * had stopped it.
     */
    public static V5MapCacheINFMonitor getInstance(String path, Object refObj) {
        ObjectReferencePair<V5MapCacheINFMonitor, Object> monitorPair = instances.get(path);
        if (monitorPair != null) {
            monitorPair.add(refObj);
            monitorPair.obj.start();
            return monitorPair.obj;
        }

        // Double-checked creation: the second lookup inside the lock makes sure that concurrent
        // callers for the same path share one monitor and one timer. The refObj passed by a later
        // caller that finds an existing entry is added to its references.
        synchronized (V5MapCacheINFScanner.class) {
            monitorPair = instances.get(path);
            if (monitorPair != null) {
                monitorPair.add(refObj);
                monitorPair.obj.start();
                return monitorPair.obj;
            }
            V5MapCacheINFMonitor monitor = new V5MapCacheINFMonitor(path);
            monitor.start(); // 首次创建时就开始扫描
            monitorPair = new ObjectReferencePair<V5MapCacheINFMonitor, Object>(monitor, refObj);
            V5MapCacheINFMonitor.instances.put(path, monitorPair);
            return monitor;
        }
    }

    /**
     * An unknown path is ignored. The monitor keeps running while any other reference remains, and
     * scanning stops only when the count reaches zero.
     */
    public static void remove(String path, Object refObj) {
        ObjectReferencePair<V5MapCacheINFMonitor, Object> monitorPair = instances.get(path);
        if (monitorPair == null) {
            // do nothing
            return;
        }
        monitorPair.remove(refObj);
        if (monitorPair.refSize() == 0) { // disposed
            monitorPair.obj.stop();
        }
    }

    /**
     * Creates the directory when it is missing, so the scanner has a place to look from the first
     * tick.
     */
    private V5MapCacheINFMonitor(String path) {
        super();
        this.path = path;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 查找与 INFParameter 匹配的 INF 文件，目前始终返回 null。
     *
     * @param parameter INF 参数
     * @return null
     */
    public File findINFFile(V5MapCacheINFScanner.INFParameter parameter) {
        return null;
    }

    public void addListener(V5CacheINFListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(V5CacheINFListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * 开始扫描 inf 文件改变
     */
    void start() {
        if (started.get()) {
            return;
        }
        lock.lock();
        try {
            // Checked again under the lock: another thread may have started the timer between the
            // first check and taking the lock.
            if (started.get()) {
                return;
            }
            startScanning();
        } finally {
            lock.unlock();
        }
    }

    private void startScanning() {
        timer = new Timer("V5MapCacheINFMonitor", true);
        // The first scan runs after 100 ms and then once every 1000 ms. The daemon thread does not
        // keep the JVM alive.
        timer.schedule(new ScanningSCITask(new File(path)), 100, 1000);
        started.set(true);
    }

    /**
     * 停止扫描
     */
    void stop() {
        if (!started.get()) {
            return;
        }
        try {
            lock.lock();
            stopScanning();
        } finally {
            lock.unlock();
        }
    }

    private void stopScanning() {
        // Cancelling drops the scheduled task. Clearing the flag lets a later start() create a
        // fresh timer.
        timer.cancel();
        started.set(false);
    }

    /**
     * For each listener, the calls go in the order added, removed, updated, and an empty list is
     * skipped. An exception from one listener is swallowed, so the other listeners and the timer
     * thread keep going.
     */
    protected void notifyListeners(List<String> addINFNames, List<String> removeINFNames,
                                   List<String> updateINFNames, List<V5CacheINFListener> infListeners) {
        if (infListeners.size() == 0) {
            return;
        }
        for (V5CacheINFListener listener : infListeners) {
            if (addINFNames.size() > 0) {
                try {
                    listener.onINFAdded(addINFNames);
                } catch (Exception e) {
                    // do nothing
                }
            }
            if (removeINFNames.size() > 0) {
                try {
                    listener.onINFRemoved(removeINFNames);
                } catch (Exception e) {
                    // do nothing
                }
            }
            if (updateINFNames.size() > 0) {
                try {
                    listener.onINFUpdated(updateINFNames);
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
    }

    /**
     * Example: old {a, b} and new {b, c} give added {c}, removed {a} and update candidates {b}. A
     * name present in both scans is only a candidate; findUpdatedInfs keeps it only if its
     * parameters changed.
     */
    protected void walk(String[] oldNames, String[] newNames, List<String> addINFNames,
                        List<String> removeINFNames, List<String> updateINFNames) {
        String[] addNames = ArrayUtils.removeElements(newNames,
                oldNames);
        String[] removeNames = ArrayUtils.removeElements(oldNames,
                newNames);
        String[] updatedNames = ArrayUtils.removeElements(newNames,
                addNames);
        addINFNames.addAll(Arrays.asList(addNames));
        removeINFNames.addAll(Arrays.asList(removeNames));
        updateINFNames.addAll(Arrays.asList(updatedNames));
    }

    /**
     * Keeps a name only when its new parameter is not equal to the one in the snapshot, using
     * INFParameter.equals. Each name passed in is present in both maps.
     */
    protected List<String> findUpdatedInfs(List<String> updatedNames,
                                           Map<String, V5MapCacheINFScanner.INFParameter> newInfs) {
        List<String> list = new ArrayList<String>();
        for (String fileName : updatedNames) {
            if (!newInfs.get(fileName).equals(infParameters.get(fileName))) {
                list.add(fileName);
            }
        }
        return list;
    }

    class ScanningSCITask extends TimerTask {

        V5MapCacheINFScanner scanner;

        public ScanningSCITask(File infFile) {
            // The scanner is fetched for the monitor's own path.
            scanner = V5MapCacheINFScanner.getInstance(path);
        }

        @Override
        public void run() {
          try {

            // Names are taken before the scan, from the snapshot that the previous tick left
            // behind.
            String[] oldFileNames = new String[infParameters.size()];
            infParameters.keySet().toArray(oldFileNames);

            Map<String, V5MapCacheINFScanner.INFParameter> newInfs = scanner.scanAllInfs();

            String[] newFileNames = new String[newInfs.size()];
            newInfs.keySet().toArray(newFileNames);
            List<String> addINFNames = new ArrayList<String>();
            List<String> removeINFNames = new ArrayList<String>();
            List<String> updateINFNames = new ArrayList<String>();
            walk(oldFileNames, newFileNames, addINFNames, removeINFNames, updateINFNames);

            // 从updateINFNames中找出以前缓存过的inf参数信息，并与新inf参数比较
            List<String> updatedInfs = findUpdatedInfs(updateINFNames, newInfs);

            // Notification happens before the snapshot is replaced. If the scan or the diff
            // throws, the snapshot is left as it was, and the same changes are found again on the
            // next tick.
            notifyListeners(addINFNames, removeINFNames, updatedInfs, listeners);
            // 记录新的inf参数信息
            infParameters.clear();
            infParameters.putAll(newInfs);
          } catch (Exception e) {
              // keep the timer alive so the next scan still runs
          }
        }

    }

    /**
     * 定义一个V5缓存inf的Listener
     *
     */
    public interface V5CacheINFListener {

        /**
         * inf 添加事件。
         *
         * @param listName 新增的 inf 名称列表
         */
        void onINFAdded(List<String> listName);

        /**
         * inf 移除事件。
         *
         * @param listName 移除的 inf 名称列表
         */
        void onINFRemoved(List<String> listName);

        /**
         * inf 修改事件。
         *
         * @param listName 修改的 inf 名称列表
         */
        void onINFUpdated(List<String> listName);
    }
}
