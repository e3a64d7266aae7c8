/*
 * Caches map providers by configuration name with the same once-only creation as
 * InnerImageProviderPool. The first caller to register a FutureTask through putIfAbsent runs it,
 * other callers wait on it, and the callable publishes the provider to providers. Creation
 * failures are logged at debug level and rethrown as MapOpeningException.
 */
package com.torrerio.services.providers;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.slf4j.cal10n.LocLogger;

class InnerProviderPool {
    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.UGCMapProviderResource");
    private static final LocLogger logger = LogUtil.getLocLogger(InnerUGCMapProvider.class, resourceManager);

    private InnerMapProviderFactory factory;
    private Map<String, InnerUGCMapProvider> providers = new ConcurrentHashMap<String, InnerUGCMapProvider>();
    private ConcurrentMap<String, FutureTask<InnerUGCMapProvider>> pendingTasks = new ConcurrentHashMap<String, FutureTask<InnerUGCMapProvider>>();

    public InnerProviderPool(InnerMapProviderFactory factory) {
        this.factory = factory;
    }

    /**
     * Returns a finished provider first, then waits on a running task, and only then creates a
     * task.
     */
    InnerUGCMapProvider getProvider(String configName) {
        InnerUGCMapProvider provider = providers.get(configName);
        if (provider != null) {
            return provider;
        }

        FutureTask<InnerUGCMapProvider> task = pendingTasks.get(configName);
        if (task != null) {
            return getFromTask(task);
        }

        task = new FutureTask<InnerUGCMapProvider>(new CreateInnerProviderCallable(configName));
        // Only the thread whose putIfAbsent returns null runs its task. A losing thread discards
        // its own task and waits on the registered one.
        FutureTask<InnerUGCMapProvider> preTask = pendingTasks.putIfAbsent(configName, task);
        if (preTask == null) {
            // 第一个
            task.run();
            return getFromTask(task);
        } else {
            return getFromTask(preTask);
        }
    }

    /**
     * Interruption restores the interrupt flag and throws IllegalStateException. A creation
     * failure is wrapped in MapOpeningException, so callers see a map-opening error rather than
     * ExecutionException.
     */
    private InnerUGCMapProvider getFromTask(FutureTask<InnerUGCMapProvider> task) {
        try {
            return task.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            logger.debug("InnerProviderPool.getFromTask.ExecutionException", e);
            throw new MapOpeningException(e);
        }
    }

    private class CreateInnerProviderCallable implements Callable<InnerUGCMapProvider> {
        private String providerName;

        CreateInnerProviderCallable(String providerName) {
            this.providerName = providerName;
        }

        /**
         * Stores the provider in providers before returning, so lookups after completion skip the
         * task. A null from the factory makes put throw NullPointerException inside the task.
         */
        @Override
        public InnerUGCMapProvider call() {
            InnerUGCMapProvider innerProvider = factory.createProvider(this.providerName);
            providers.put(this.providerName, innerProvider);
            return innerProvider;
        }
    }
}
