/*
 * Adds a background availability check to a tile source provider. Every connect starts a
 * single-thread scheduler that runs a check task at once, then again 3000 ms after each run,
 * asking the subclass's checkAvailable. When the result differs from the last known state, all
 * registered listeners are told. The built-in listener, which the constructor registers first,
 * marks the provider disconnected when the source is lost and disconnects and reconnects when it
 * comes back; disConnect stops the scheduler.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.tilesource.RemoteTileSourceAvailableListener;
import com.torrerio.services.util.NamedThreadFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 提供对远程切片集是否可用的监听功能的TileSourceProvider抽象类,
 *  如:OTSTileSourceProvider
 * 
 */
public abstract class RemoteTileSourceProvider<T> extends AbstractTileSourceProvider<T> {

    private static final int threadPoolSize = 1;

    private static final int checkIntervalMillis = 3000;
    
    private List<RemoteTileSourceAvailableListener> availableListeners = new ArrayList<RemoteTileSourceAvailableListener>();

    private ScheduledExecutorService availableCheckService;
    /**
     * 内部提供默认的available监听器
     * */
    public RemoteTileSourceProvider() {
        availableListeners.add(new InnerAvailableListener());
    }
    /**
     * 检测tilesource是否可用
     * */
    abstract boolean checkAvailable();
    
    @Override
    public boolean connect(T tilesourceInfo) {
        boolean connect = super.connect(tilesourceInfo);
        // The check starts whether or not connecting succeeded, and the result is the task's first
        // known state, so a failed connect followed by an available source triggers a reconnect.
        startAvailableCheck(connect);
        return connect;
    }
    
    @Override
    public void addAvailableListener(RemoteTileSourceAvailableListener listener) {
        if (listener != null) {
            availableListeners.add(listener);
        }
    }
    
    @Override
    public void removeAvailableListener(RemoteTileSourceAvailableListener listener) {
        if (listener != null) {
            availableListeners.remove(listener);
        }
    }

    private void startAvailableCheck(boolean connected) {
        // The task reschedules itself on this executor, so it keeps running until the executor is
        // shut down.
        availableCheckService = Executors.newScheduledThreadPool(threadPoolSize, new NamedThreadFactory("RemoteTileSourceAvaliableCheck"));
        availableCheckService.submit(new AvaliableCheckTask(connected));
    }
    
    @Override
    public boolean disConnect() {
        boolean disConnect = super.disConnect();
        // shutdownNow cancels the pending scheduled run, which ends the check loop.
        availableCheckService.shutdownNow();
        availableCheckService = null;
        return disConnect;
    }

    private class AvaliableCheckTask implements Runnable {
        private boolean lastAvailable;

        public AvaliableCheckTask(boolean avialiable) {
            this.lastAvailable = avialiable;
        }

        @Override
        public void run() {
            try {
                boolean available = checkAvailable();
                if (lastAvailable != available) {
                    for(RemoteTileSourceAvailableListener listener : availableListeners) {
                        // Each listener runs in its own try, so a failing listener does not keep
                        // later ones from being called.
                        try {
                            listener.onAvailableStateChanged(lastAvailable, available);
                        } catch (Exception e) {
                            logger.debug("exception is thrown when availableListener " + listener
                                    + "  invoked ,and message is " + e.getMessage());
                            // 此处catch 所有exception 是因为监听器程序行为不可知。
                        }
                    }
                }
                // The next comparison is against the connection state, not the raw check result.
                // After a loss the built-in listener sets it to false, and after recovery it holds
                // the reconnect outcome; if reconnecting failed, lastAvailable is false again, so
                // the next positive check retries 3000 ms later.
                lastAvailable = isConnected();
            } catch (Exception e) {
                logger.debug(e.getMessage());
            }

            // Rescheduling sits outside the try, so the check runs again after the interval even
            // when it threw.
            availableCheckService.schedule(this, checkIntervalMillis, TimeUnit.MILLISECONDS);
        }
    }
    
    /**
     * 监听远程数据源是否可用,当数据源由false变为true后关闭连接,重新执行connect(),
     *  当连接由true变为false时改变连接状态为false
     * */
    private class InnerAvailableListener implements RemoteTileSourceAvailableListener {

        @Override
        public void onAvailableStateChanged(boolean lastState, boolean nowState) {
            //可用性变为 false
            if (lastState && !nowState) {
                setConnected(false);
            }
            
            //可用性由 false 变为 true
            if (!lastState && nowState) {
                // The old connection is dropped before reconnecting with the stored source info,
                // and the connected flag takes the reconnect result.
                doDisConnect();
                setConnected(doConnect(getTilesourceInfo()));
            }
            
        }

    }
    
    protected List<RemoteTileSourceAvailableListener> getRemoteTileSourceAvailableListener() {
        return availableListeners;
    }
    
    protected void setAvailableCheckService(ScheduledExecutorService availableCheckService) {
        this.availableCheckService = availableCheckService;
    }
    
    protected ScheduledExecutorService getScheduledExecutorService() {
        return this.availableCheckService;
    }
    
}
