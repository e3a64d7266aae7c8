/*
 * Caches image service providers by configuration name and ensures concurrent first requests for a
 * name create the provider once. The first caller registers a FutureTask in pendingTasks with
 * putIfAbsent and runs it on its own thread, and later callers block on that task. The task's
 * callable stores the result in providers, so later lookups return directly. Creation failures are
 * logged and rethrown as IllegalStateException.
 */
package com.torrerio.services.providers;

import com.torrerio.services.resource.ImageServiceResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.slf4j.cal10n.LocLogger;

class InnerImageProviderPool {
    private static final ResourceManager resourceManager = new ResourceManager(ImageServiceResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(InnerUGCImageServiceProvider.class, resourceManager);

    private InnerImageProviderFactory factory;
    /**
     * Filled only by CreateInnerProviderCallable once a provider is built.
     */
    private Map<String, InnerUGCImageServiceProvider> providers = new ConcurrentHashMap<String, InnerUGCImageServiceProvider>();
    /**
     * Holds at most one creation task per name; entries are not removed here.
     */
    private ConcurrentMap<String, FutureTask<InnerUGCImageServiceProvider>> pendingTasks = new ConcurrentHashMap<String, FutureTask<InnerUGCImageServiceProvider>>();

    public InnerImageProviderPool(InnerImageProviderFactory factory) {
        this.factory = factory;
    }

    /**
     * Checks three levels in order: finished providers, then a running task to wait on, then
     * creating a task.
     */
    InnerUGCImageServiceProvider getProvider(String configName) {
        InnerUGCImageServiceProvider provider = providers.get(configName);
        if (provider != null) {
            return provider;
        }
        FutureTask<InnerUGCImageServiceProvider> task = pendingTasks.get(configName);
        if (task != null) {
            return getFromTask(task);
        }

        task = new FutureTask<InnerUGCImageServiceProvider>(new CreateInnerProviderCallable(configName));
        // putIfAbsent picks a single winner. If threads A and B both miss, A gets null back and
        // runs the task, while B receives A's task and blocks in get until it finishes.
        FutureTask<InnerUGCImageServiceProvider> preTask = pendingTasks.putIfAbsent(configName, task);
        if (preTask == null) {
            // 第一个
            task.run();
            return getFromTask(task);
        } else {
            return getFromTask(preTask);
        }
    }

    /**
     * On interruption the thread's interrupt flag is restored before wrapping. An exception from
     * creation arrives as ExecutionException and is logged with EXECUTION_TASK_FAIL.
     */
    private static InnerUGCImageServiceProvider getFromTask(FutureTask<InnerUGCImageServiceProvider> task) {
        try {
            return task.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            logger.error(ImageServiceResource.EXECUTION_TASK_FAIL, e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * Creates the provider through the factory and publishes it to providers before returning. If
     * the factory returns null, ConcurrentHashMap.put throws NullPointerException, which reaches
     * callers as an ExecutionException.
     */
    private class CreateInnerProviderCallable implements Callable<InnerUGCImageServiceProvider> {
        private String providerName;

        CreateInnerProviderCallable(String providerName) {
            this.providerName = providerName;
        }

        @Override
        public InnerUGCImageServiceProvider call() {
            InnerUGCImageServiceProvider innerProvider = factory.newInnerImageServiceProvider(this.providerName);
            providers.put(this.providerName, innerProvider);
            return innerProvider;
        }
    }
}
