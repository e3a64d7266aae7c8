/*
 * Runs configuration-listener callbacks on an executor, each with a setting fixed when its
 * notifier is built. Builder holds the listener, an optional file monitor and the executor, and
 * every notifier it builds shares them. Each notify call submits one task. That task pauses the
 * file monitor, applies the action to the listener and setting, then resumes the monitor even if
 * the action throws.
 */
package com.torrerio.server.impl;

import com.torrerio.server.config.ServerConfigurationListener;
import com.torrerio.server.host.webapp.FileMonitor;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

import org.slf4j.cal10n.LocLogger;

public class AsyncConfigNotifier<S> {

    private static ResourceManager resourceManager = ResourceManager.getCommontypesResource();
    private static LocLogger logger = LogUtil.getLocLogger(AsyncConfigNotifier.class, resourceManager);
    private ExecutorService listenerExecutors;
    private ServerConfigurationListener listener;
    private S setting;
    private FileMonitor fileMonitor;

    public AsyncConfigNotifier(ExecutorService listenerExecutors, FileMonitor fileMonitor,
                          ServerConfigurationListener listener, S setting) {
        this.listenerExecutors = listenerExecutors;
        this.fileMonitor = fileMonitor;
        this.listener = listener;
        this.setting = setting;
    }

    /**
     * Returns as soon as the task is queued; the action runs later on the executor's thread.
     */
    public void notify(BiConsumer< ServerConfigurationListener, S> notifyAction) {

        listenerExecutors.submit(new Runnable() {
            @Override
            public void run() {
                // A null monitor is allowed; pause and resume are then skipped.
                if(fileMonitor != null) fileMonitor.pause();
                try {
                    notifyAction.accept(listener, setting);
                } catch (Exception e) {
                    // Exceptions are only logged at debug level and never reach the caller of
                    // notify.
                    logger.debug("AsyncConfigListenerAction Exception ", e);
                }finally {
                    if(fileMonitor != null) fileMonitor.resume();
                }
            }
        });
    }

    public static class Builder implements Disposable{

        private ExecutorService listenerExecutors;
        private ServerConfigurationListener listener;
        private FileMonitor fileMonitor;

        public Builder(ServerConfigurationListener listener){
            this(listener, null);
        }

        public Builder(ServerConfigurationListener listener, FileMonitor fileMonitor) {
            this(listener, fileMonitor, null);
        }

        protected Builder( ServerConfigurationListener listener, FileMonitor fileMonitor,
                          ExecutorService listenerExecutors) {
            this.listener = listener;
            this.fileMonitor = fileMonitor;
            // Without a given executor, a single-thread one is made, so notifications from all of
            // this builder's notifiers run one at a time in submission order.
            if(listenerExecutors != null)
                this.listenerExecutors = listenerExecutors;
            else
                this.listenerExecutors = Executors.newSingleThreadExecutor(new NamedThreadFactory("ServerConfiguration_Listener_executor"));
        }

        public <S> AsyncConfigNotifier<S> build(S setting){
            return new AsyncConfigNotifier<>(listenerExecutors, fileMonitor, listener, setting);
        }

        @Override
        public void dispose() {
            if(listenerExecutors != null) {
                // Shutting down lets queued notifications finish but rejects new submissions, and
                // this affects every notifier the builder has built.
                listenerExecutors.shutdown();
            }
        }
    }
}
