/*
 * Watches the folders of FOLDER-type file shares by polling them with commons-io
 * FileAlterationObserver on a single scheduled thread. It turns file and directory events into
 * onDatasetsAdd and onDatasetsDelete calls on the listener given at construction.
 * updataBigDataFileShareInfos replaces the watched share list and rebuilds the observers under
 * monitorLock. There is one observer per resolved path, with one listener for each share at that
 * path. start schedules ScanFileTask, which runs checkAndNotify on every observer, and stop and
 * dispose shut the scheduler down.
 */
package com.torrerio.datacatalog.datastoreserver.impl;

import com.google.common.collect.Maps;
import com.torrerio.datacatalog.datastoreserver.BigDataFileShareMonitor;
import com.torrerio.datacatalog.datastoreserver.FileShareMonitorListener;
import com.torrerio.services.components.commontypes.BigDataFileShareInfo;
import com.torrerio.services.components.commontypes.BigDataFileShareType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.monitor.FileAlterationListener;
import org.apache.commons.io.monitor.FileAlterationObserver;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class DefaultBigDataFileShareMonitor implements BigDataFileShareMonitor {
    private static final LocLogger logger = LogUtil.getLocLogger(DefaultBigDataFileShareMonitor.class);

    private FileShareMonitorListener fileShareListener;
    // 大数据文件共享集合
    private List<BigDataFileShareInfo> fileShareInfos = new CopyOnWriteArrayList<>();
    /**
     * Serializes observer rebuilds. ScanFileTask reads fileObservers without taking this lock.
     */
    private ReentrantLock monitorLock = new ReentrantLock();
    // 针对应用路径地下，这个数据文件夹可能有多个数据源， 因此需要注册多个监听，但都存储在同一个集合内，指定应用路径的监听仅此一个
    private Map<String, FileAlterationObserver> fileObservers = Maps.newConcurrentMap();
    // 任务调用线程池
    private ScheduledExecutorService scheduler;

    /**
     * The default factory also stores the new pool in scheduler. With one thread, two scans never
     * run at the same time.
     */
    private ExecutorFactory executorFactory = new ExecutorFactory() {
        @Override
        public ScheduledExecutorService newExecutor() {
            scheduler = Executors.newScheduledThreadPool(1);
            return scheduler;
        }
    };

    // 任务线程执行类
    private ScanFileTaskFactory scanTaskFactory = new ScanFileTaskFactory() {
        @Override
        public ScanFileTask newScanFileTask() {
            return new ScanFileTask();
        }
    };


    /**
     * Both factory setters take effect only if called before start, the only place the factories
     * are used.
     */
    protected void setTaskFactory(ScanFileTaskFactory taskFactory) {
        this.scanTaskFactory = taskFactory;
    }

    protected void setExecutorFactory(ExecutorFactory executorFactory) {
        this.executorFactory = executorFactory;
    }

    /**
     * Returns a live view of the map values, not a snapshot.
     */
    protected Collection<FileAlterationObserver> getFileObserves() {
        return fileObservers != null ? fileObservers.values() : null;
    }

    protected List<BigDataFileShareInfo> getBigDataFileShareInfos() {
        return this.fileShareInfos;
    }

    public DefaultBigDataFileShareMonitor(FileShareMonitorListener fileShareMonitorListener) {
        this.fileShareListener = fileShareMonitorListener;
    }

    // 开启监测工作
    @Override
    public void start() {
        scheduler = executorFactory.newExecutor();
        // The first scan runs after 500 ms, then every 5000 ms. At a fixed rate, a scan that
        // overruns delays the next one instead of overlapping it.
        scheduler.scheduleAtFixedRate(scanTaskFactory.newScanFileTask(), 500, 5000, TimeUnit.MILLISECONDS);
    }

    // 停止监测工作
    @Override
    public void stop() {
        // Shutdown lets a running scan finish but schedules no more. Clearing the field lets a
        // later start create a fresh pool.
        scheduler.shutdown();
        scheduler = null;
    }


    @Override
    public void updataBigDataFileShareInfos(List<BigDataFileShareInfo> bigDataFileShareInfos) {
        // The share list is replaced wholesale on each call, and the observers are then rebuilt
        // from scratch.
        this.fileShareInfos.clear();
        this.fileShareInfos.addAll(bigDataFileShareInfos);
        refreshObservers();
    }

    private void refreshObservers() {
        this.monitorLock.lock();
        try {
            // Old observers and the file state they recorded are dropped. New ones record the
            // directory contents in initialize, so only changes after the rebuild raise events.
            clearObservers();
            registerObservers();
        } finally {
            monitorLock.unlock();
        }
    }

    private void clearObservers() {
        this.fileObservers.clear();
    }

    private void registerObservers() {
        for (BigDataFileShareInfo fileShare : fileShareInfos) {
            // Only shares with a non-empty url and type FOLDER are watched.
            if (fileShare == null
                    || StringUtils.isEmpty(fileShare.url)
                    || !BigDataFileShareType.FOLDER.equals(fileShare.type)) {
                continue;
            }

            String url = Tool.getApplicationPath(fileShare.url);
            FileAlterationObserver observer = this.fileObservers.get(url);
            DefaultFileAlterationListener listener = new DefaultFileAlterationListener(fileShare);

            // Shares resolving to the same path share one observer, each adding its own listener,
            // so one change reaches every such share.
            if (observer != null) {
                observer.addListener(listener);
            } else {
                observer = new FileAlterationObserver(url);
                observer.addListener(listener);

                // A failed initialize is only logged. The observer is still stored and polled.
                try {
                    observer.initialize();
                } catch (Exception e) {
                    logger.warn("observer initialize fail");
                }

                this.fileObservers.put(url, observer);
            }
        }

    }

    // 新增数据集
    private void notifyDatasetAdded(BigDataFileShareInfo fileShareInfo, File addFile) {
        // 回调到具体管理类
        fileShareListener.onDatasetsAdd(fileShareInfo.name, addFile);
    }

    private void notifyDatasetDeleted(BigDataFileShareInfo fileshareInfo, File deleteFile) {
        // 回调到具体管理类
        fileShareListener.onDatasetsDelete(fileshareInfo.name, deleteFile);
    }

    /**
     * A change is reported as a delete followed by an add, so the manager drops the datasets at
     * that path and searches it again.
     */
    private void notifyDatasetChanged(BigDataFileShareInfo fileshare, File changedFile) {
        notifyDatasetDeleted(fileshare, changedFile);
        notifyDatasetAdded(fileshare, changedFile);
    }

    // 监听目录回调 基于观察者设计
    class DefaultFileAlterationListener implements FileAlterationListener {

        // watched file share
        private BigDataFileShareInfo fileShare;

        public DefaultFileAlterationListener(BigDataFileShareInfo fileshare) {
            this.fileShare = fileshare;
        }

        @Override
        public void onStart(FileAlterationObserver observer) {
        }

        @Override
        public void onDirectoryCreate(File directory) {
            // Any throwable from the manager, such as IllegalArgumentException for an unknown
            // share, is printed and swallowed so the observer goes on with the rest of its check.
            try {
                notifyDatasetAdded(this.fileShare, directory);
                logger.debug("directory " + directory.getAbsolutePath() + " is created");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        public void onDirectoryChange(File directory) {
            try {

                notifyDatasetChanged(this.fileShare, directory);
                logger.debug("directory " + directory.getAbsolutePath() + " is modified");

            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        public void onDirectoryDelete(File directory) {
            try {
                notifyDatasetDeleted(this.fileShare, directory);
                logger.debug("directory " + directory.getAbsolutePath() + " is deleted");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        }

        @Override
        public void onFileCreate(File file) {
            try {
                notifyDatasetAdded(this.fileShare, file);
                logger.debug("file " + file.getAbsolutePath() + " is created");
            } catch (Throwable throwable) {
                throwable.printStackTrace();

            }
        }

        @Override
        public void onFileChange(File modifiedFile) {
            try {
                // Only changes to files ending in .udb are passed on, while created and deleted
                // files of any name are reported.
                if (!modifiedFile.getName().endsWith(".udb")) {
                    return;
                }

                notifyDatasetChanged(this.fileShare, modifiedFile);
                logger.debug("file " + modifiedFile.getAbsolutePath() + " is modified");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        }

        @Override
        public void onFileDelete(File file) {
            try {
                notifyDatasetDeleted(this.fileShare, file);
                logger.debug("file " + file.getAbsolutePath() + " is deleted");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        @Override
        public void onStop(FileAlterationObserver observer) {
        }
    }

    // 扫描线程
    class ScanFileTask implements Runnable {
        @Override
        public void run() {
            // Reads the live concurrent map, whose iteration does not throw when a rebuild runs at
            // the same time.
            Map<String, FileAlterationObserver> copyObservers = fileObservers;

            if (copyObservers.size() < 1) {
                return;
            }

            for (FileAlterationObserver observer : copyObservers.values()) {
                observer.checkAndNotify();
            }
        }
    }


    @Override
    public void dispose() {
        // Stops the scheduler first, then empties the share list and the observers.
        this.stop();
        this.fileShareInfos.clear();
        this.fileObservers.clear();
    }

    /**
     * Factories that start consults, replaceable through setTaskFactory and setExecutorFactory.
     */
    interface ScanFileTaskFactory {
        ScanFileTask newScanFileTask();
    }

    interface ExecutorFactory {
        ScheduledExecutorService newExecutor();
    }
}
