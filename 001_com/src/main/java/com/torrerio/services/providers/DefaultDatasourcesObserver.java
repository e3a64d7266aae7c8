/*
 * Watches a set of datasources and refreshes any whose last-update time changes, then tells the
 * registered listeners. The first setDatasources starts one daemon timer that checks every 3000
 * ms, with the first check after 3000 ms. Each check compares fresh timestamps with the snapshot
 * from the previous check, so a change is reported once. setTimerFactory only matters if called
 * before the first setDatasources.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.data.Datasource;
import com.torrerio.services.components.spi.DatasourcesObserver;
import com.torrerio.services.components.spi.DatasourcesUpdateListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;

/**
 * 用Timer每隔3s判断数据源是否更新。
 */
public class DefaultDatasourcesObserver implements DatasourcesObserver {


    /**
     * 数据源更新监听器列表
     */
    private List<DatasourcesUpdateListener> listeners;
    /**
     * Shared with the timer task, which reads it on every check; setDatasources replaces its
     * contents in place.
     */
    private List<Datasource> datasources;

    /**
     * Set under lock so that repeated setDatasources calls start only one timer.
     */
    private volatile boolean started = false;

    private static int checkIntervalMillis = 3000;

    private Timer timer;

    private ReentrantLock lock = new ReentrantLock();

    protected void setTimerFactory(TimerFactory timerFactory) {
        this.timerFactory = timerFactory;
    }

    /**
     * 当前的检查任务
     */
    private DefaultDatasourcesObserver.CheckDatasourcesChanged checkTask;
    private TimerFactory timerFactory;

    interface TimerFactory {
        Timer newTimer(String name, boolean isDaemon);
    }

    public DefaultDatasourcesObserver() {
        // Default factory makes a plain java.util.Timer; the setter lets another one be used.
        this.timerFactory = (name, isDaemon) -> new Timer(name, isDaemon);
    }

    private void startChecking() {
        lock.lock();
        try {
            // Later calls only change the watched list, because the running task reads the shared
            // list.
            if (started) {
                return;
            }
            timer = this.timerFactory.newTimer("DefaultDatasourcesObserver", true);
            checkTask = new DefaultDatasourcesObserver.CheckDatasourcesChanged();
            timer.schedule(checkTask, checkIntervalMillis, checkIntervalMillis);
            started = true;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public synchronized void registerListener(DatasourcesUpdateListener observer) {
        if (listeners == null) {
            listeners = Lists.newArrayList();
        }
        listeners.add(observer);
    }

    @Override
    public void notifyListener() {
        // Nothing happens if no listener was ever registered. The list is copied under the same
        // lock as registerListener.
        List<DatasourcesUpdateListener> current;
        synchronized (this) {
            if (listeners == null) {
                return;
            }
            current = Lists.newArrayList(listeners);
        }
        // Listeners run outside the lock, on the calling thread, which is the timer thread when
        // called from a check.
        current.stream().forEach(item -> item.onDatasourcesUpdate());
    }

    @Override
    public void setDatasources(Collection<Datasource> datasources) {
        if (this.datasources == null) {
            this.datasources = Lists.newArrayList();
        }
        this.datasources.clear();
        // Replaces the watched set; the task created at the first call takes its initial snapshot
        // from this list.
        this.datasources.addAll(datasources);
        startChecking();
    }

    /**
     * 检查各个数据源是否发生变化
     */
    protected class CheckDatasourcesChanged extends TimerTask {

        /**
         * Timestamps from the previous check, keyed by datasource.
         */
        Map<Datasource, String> lastUpdateTimes = Maps.newHashMap();

        boolean changed = false;

        public CheckDatasourcesChanged() {
            // The first snapshot is taken here, so only changes after the task is created are
            // detected.
            lastUpdateTimes.putAll(snapshotUpdateTimes());
        }

        private Map<Datasource, String> snapshotUpdateTimes() {
            HashMap<Datasource, String> map = Maps.newHashMap();
            datasources.stream().forEach(datasource -> {
                map.put(datasource, datasource.getDateLastUpdated());
            });
            return map;
        }

        @Override
        public void run() {
            Map<Datasource, String> currentDatasourceUpdateStatus = snapshotUpdateTimes();
            currentDatasourceUpdateStatus.keySet().stream().filter(datasource -> {
                return datasource != null;
            }).filter(datasource -> {
                // A datasource with no earlier timestamp is skipped, either because it is new
                // since the last check or because its value was null or empty, and it is compared
                // only from the next check.
                return StringUtils.isNotEmpty(lastUpdateTimes.get(datasource));
            }).filter(datasource -> {
                // 现在的更新时间和之前的更新时间不一致
                return !lastUpdateTimes.get(datasource).equals(currentDatasourceUpdateStatus.get(datasource));
            }).forEach(datasource -> {
                // 刷新发生变化的数据源
                datasource.refresh();
                // 只要有一个数据源更新了就通知
                changed = true;
            });

            // However many datasources changed, listeners are told once per check, and the flag is
            // reset for the next run.
            if (changed) {
                notifyListener();
                changed = false;
            }

            // 更新成snapShots
            lastUpdateTimes.clear();
            lastUpdateTimes.putAll(currentDatasourceUpdateStatus);

        }
    }

    @Override
    public void dispose() {
        if (datasources != null) {
            datasources.clear();
        }
        if (listeners != null) {
            this.listeners.clear();
        }
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        // The field is cleared before the task is cancelled, so later dispose calls find nothing
        // to cancel.
        DefaultDatasourcesObserver.CheckDatasourcesChanged checkTask = this.checkTask;
        this.checkTask = null;
        if (checkTask != null){
            checkTask.cancel();
        }

    }
}
