/*
 * Keeps one dynamic proxy per bean name that spreads calls over the same bean deployed on several
 * workers. doAdd loads each registered interface, fetches a per-worker service proxy from
 * registry, makes sure a proxy and Handler exist for the name, and records that worker's instances
 * in the Handler. Each Handler maps every interface method to a Pair of that method and its
 * per-worker targets. Removal, worker-list updates and abnormal exits drop workers from Handlers,
 * and cleanupHandler discards a name's proxy and Handler once no worker remains.
 */
package com.torrerio.server.master;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.torrerio.server.api.WorkerExitedAbnormalProcesser;
import com.torrerio.server.api.WorkerUpdatedProcesser;
import com.torrerio.server.commontypes.BeanInstanceRegistryInfo;
import com.torrerio.server.commontypes.WorkerId;
import com.torrerio.services.util.ClassUtils;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.cal10n.LocLogger;

public class MultiRemoteBeanContainer extends RemoteBeanContainerBase
        implements WorkerExitedAbnormalProcesser, WorkerUpdatedProcesser {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
    private static LocLogger logger = LogUtil.getLocLogger(MultiRemoteBeanContainer.class, resourceManager);
    private ConcurrentMap<String, Handler> handlers = Maps.newConcurrentMap();

    ConcurrentMap<String, Handler> getHandlers() {
        return handlers;
    }

    @Override
    protected synchronized void doAdd(BeanInstanceRegistryInfo registryInfo) throws ClassNotFoundException {
        if (!sequenceValidator.validate(registryInfo.name, registryInfo.sequence)) {
            return;
        }
        List<Class<?>> interfaces = Lists.newArrayListWithExpectedSize(registryInfo.entries.length);
        List<Object> serviceProxies = Lists.newArrayListWithExpectedSize(registryInfo.entries.length);
        for (BeanInstanceRegistryInfo.InterfaceEntry entry : registryInfo.entries) {
            Class<?> clazz = Class.forName(entry.interfaceClassName);
            interfaces.add(clazz);
            serviceProxies.add(registry.get(registryInfo.memberId, entry.name, clazz));
        }
        // Because createProxy uses putIfAbsent, a later registration for an existing name keeps
        // the first proxy and Handler, so that Handler's interface order decides how beans are
        // arranged below.
        createProxy(registryInfo.name, interfaces.toArray(new Class<?>[interfaces.size()]));
        Handler handler = handlers.get(registryInfo.name);
        Class<?>[] handlerInterfaces = handler.getInterfaces();
        Object[] beans = new Object[handlerInterfaces.length];
        // Reorders the per-worker proxies to match the Handler's interface array, e.g. registered
        // [B, A] with handler interfaces [A, B] gives beans [proxy for A, proxy for B], since
        // Handler.add indexes beans by interface position.
        for (int i = 0; i < handlerInterfaces.length; i++) {
            beans[i] = serviceProxies.get(interfaces.indexOf(handlerInterfaces[i]));
        }
        handler.add(registryInfo.memberId, beans);
        // The listener receives the shared proxy for the name, not this worker's instance.
        listener.inited(registryInfo.name, objects.get(registryInfo.name), registryInfo.sequence);
    }

    private void createProxy(String beanName, Class<?>[] clazzs) {

        // A new Handler and proxy are built on every call; when the name already has one, the new
        // pair is simply not stored.
        Handler h = new Handler(clazzs);
        Object proxy = Proxy.newProxyInstance(ClassUtils.contextLoader(), clazzs, h);
        objects.putIfAbsent(beanName, proxy);
        handlers.putIfAbsent(beanName, h);
    }

    @Override
    public synchronized void remove(BeanInstanceRegistryInfo registryInfo) {
        Handler handler = handlers.get(registryInfo.name);
        handler.remove(registryInfo.memberId);
        cleanupHandler(handler, registryInfo.name);
    }


    /**
     * 该类中没有做方法的线程同步因为每个 Handler在同一时候只会被 add 或 remove 中的一个方法调用
     */
    static class Handler implements InvocationHandler {

        /**
         * Keyed by MethodKey so the Method passed to invoke finds the Pair built from the
         * interface's own Method.
         */
        Map<MethodKey, Pair> pairs = Maps.newHashMap();
        Class<?>[] interfaces;
        /**
         * A concurrent set, so processAvailableWorkerUpdated can remove ids while iterating over
         * it.
         */
        Set<String> workerIds = Sets.newConcurrentHashSet();

        public Handler(Class<?>[] interfaces) {
            this.interfaces = interfaces;
            for (int i = 0; i < interfaces.length; i++) {
                for (Method method : interfaces[i].getMethods()) {
                    pairs.put(new MethodKey(method), new Pair(method));
                }
            }
        }

        // 依次调用各 Worker 上的实例, 返回第一个未抛出异常的调用结果
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Methods with no Pair, such as Object methods the interfaces don't declare, fall back
            // below: equals and hashCode use proxy identity, and anything else runs on this
            // Handler itself.
            Pair pair = pairs.get(new MethodKey(method));
            if (pair == null) {
                if ("equals".equals(method.getName())) {
                    return proxy == args[0];
                }
                if ("hashCode".equals(method.getName())) {
                    return System.identityHashCode(proxy);
                }
                return method.invoke(this, args);
            }
            Object result = null;
            // Workers are tried in the concurrent map's unspecified order; with worker A throwing
            // and B returning "x", the result is "x". If every call fails or no worker is
            // registered, null is returned and the exceptions only reach debug logging.
            for (Object target : pair.instances.values()) {
                boolean success = false;
                try {
                    result = pair.method.invoke(target, args);
                    success = true;
                } catch (Exception e) {
                    logger.debug(e.getMessage(), e);
                }
                if (success) {
                    break;
                }
            }
            return result;
        }

        public void remove(String workerId) {
            workerIds.remove(workerId);
            for (Pair pair : pairs.values()) {
                pair.removeInstance(workerId);
            }
        }

        public void add(String workerId, Object[] serviceProxies) {
            workerIds.add(workerId);
            for (int i = 0; i < interfaces.length; i++) {
                for (Method method : interfaces[i].getMethods()) {
                    // serviceProxies[i] must implement interfaces[i]; every method of that
                    // interface on this worker then targets the same object.
                    pairs.get(new MethodKey(method)).instances.put(workerId, serviceProxies[i]);
                }
            }
        }

        public Class<?>[] getInterfaces() {
            return interfaces;
        }
    }

    static class Pair {
        Method method;
        Map<String, Object> instances = Maps.newConcurrentMap();

        Pair(Method method) {
            this.method = method;
        }

        void addInstance(String workerId, Object instance) {
            instances.put(workerId, instance);
        }

        void removeInstance(String workerId) {
            instances.remove(workerId);
        }
    }


    @Override
    public synchronized void processAvailableWorkerUpdated(List<WorkerId> livingWorkerId) {

        for (Map.Entry<String, Handler> entry : handlers.entrySet()) {
            Handler handler = entry.getValue();
            // A worker stays only if a WorkerId built from its string id is in livingWorkerId;
            // removing from the concurrent set and map during iteration does not throw
            // ConcurrentModificationException.
            for (String workerId : handler.workerIds) {
                if (livingWorkerId.contains(new WorkerId(workerId))) {
                    continue;
                }
                handler.remove(workerId);
                cleanupHandler(handler, entry.getKey());
            }
        }
    }

    /**
     * 把 beanContainer 中异常退出的 Worker 上部署的服务移除
     */
    @Override
    public synchronized void processExitedAbnormal(WorkerId workerId) {

        for (Map.Entry<String, Handler> entry : handlers.entrySet()) {
            Handler handler = entry.getValue();
            // Every Handler is asked to drop the worker whether or not it hosts it; removing an
            // absent id changes nothing.
            handler.remove(workerId.toExternalForm());
            cleanupHandler(handler, entry.getKey());
        }
    }

    private void cleanupHandler(Handler handler, String key) {
        // Once a Handler has no worker left, its name leaves both objects and handlers, so the
        // next doAdd for it builds a fresh proxy.
        if (handler.workerIds.size() < 1) {
            objects.remove(key);
            handlers.remove(key);
        }
    }
}
