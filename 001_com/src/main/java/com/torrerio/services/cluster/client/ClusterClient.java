/*
 * Keeps a cache, per cluster address, of service descriptions that a background timer refreshes,
 * and turns those descriptions into provider objects of a requested type. setClusterAddress starts
 * a daemon Timer. Its GetServiceTask either fetches availableServices.json over HTTP from the
 * cluster or, when that address is this node, reads Monitor, and stores the list with a timestamp
 * in serviceInfoCache. getProviders reads that cache, ignores entries older than 50 s, keeps the
 * non-local services of the matching type, and resolves each through ProviderMappingResolver.
 * Results are memoized in providerCache. Both caches are static, so every ClusterClient instance
 * shares them.
 */
package com.torrerio.services.cluster.client;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.cluster.Monitor;
import com.torrerio.services.cluster.ServiceInfo;
import com.torrerio.services.cluster.resource.Resource;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.util.ResourceManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.restlet.Client;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Protocol;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class ClusterClient {

    /**
     * Identity of this node as "host_port"; isLocalService compares service URLs against it, and
     * while it is null no service counts as local.
     */
    public static String UID = null;

    // 后台更新线程的名称
    private final static String timerName = "supermap-cluster-client";

    public static final int MINUPDATEDELAY = 5000;

    // 服务地址_服务类型到分布式Provider对象（可本地）的缓存
    private static Map<String, Object> providerCache = new HashMap<>();

    // 集群地址到服务信息的缓存
    private static Map<String, Entry> serviceInfoCache = Collections.synchronizedMap(new HashMap<String, Entry>());
    // 缓存过期时间,50s
    private final long cacheTimeout = 50000;

    /**
     * Key into serviceInfoCache for this client; while it is null the lookup finds no entry, so
     * getProviders returns an empty list.
     */
    private String clusterAddress = null;
    private String token = null;

    /**
     * Daemon timer running the refresh task; replaced on each setClusterAddress and cancelled by
     * destroy.
     */
    private Timer timer = null;

    private GetServiceTask serviceTask = new GetServiceTask();

    /**
     * Turns a ServiceInfo into a provider object; only consulted for address_type keys not yet in
     * providerCache.
     */
    private ProviderMappingResolver resolver;

    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(ClusterClient.class);
    /**
     * Builds the log texts from Resource enum names used as message keys.
     */
    private static ResourceManager resourceManager = new ResourceManager("resource/client");

    /**
     * Guards timer, address, token and resolver replacement, and the check-then-put on
     * providerCache inside getProviders.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Default resolver loaded from a classpath mapping file; setResolver can swap it later.
     */
    public ClusterClient() {
        resolver = new ProviderMappingResolver(
                "com/torrerio/services/cluster/client/ServiceTypeMapping.xml");
    }

    /**
     * 设置节点信息
     *
     * @param clusterAddress 集群地址
     * @param token          Token
     */
    public void setClusterAddress(String clusterAddress, String token) {
        try {
            lock.lock();
            // Cancelling the old Timer first means only one refresh schedule runs per client.
            if (this.timer != null) {
                this.timer.cancel();
            }
            this.clusterAddress = clusterAddress;
            this.token = token;
            // 启动后台线程，定时从节点获取可用地址
            this.timer = new Timer(timerName, true);
            // A fresh task is required because a TimerTask that was already scheduled cannot be
            // scheduled again (Timer throws IllegalStateException).
            this.serviceTask = new GetServiceTask();
            this.serviceTask.setAddress(clusterAddress, token);
            // Runs at once and then every 10 s, well inside the 50 s cacheTimeout, so an entry
            // only expires when refreshes stop replacing or removing it.
            this.timer.schedule(serviceTask, 0, 10000);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 设置Provider映射
     *
     * @param resolver Provider映射
     */
    public void setResolver(ProviderMappingResolver resolver) {
        try {
            lock.lock();
            // Providers already in providerCache are kept; the new resolver only affects keys
            // resolved from now on.
            this.resolver = resolver;
        } finally {
            lock.unlock();
        }
    }

    // 获取类型对应的分布式实现类的本地对象
    public <T> List<T> getProviders(Class<T> t) {

        // A null class yields null rather than an empty list.
        if (t == null) {
            return null;
        }
        List<T> providers = new ArrayList<>();
        try {
            lock.lock();
            String serviceType = t.getSimpleName();
            // Strips from the first "Provider" onward, e.g. "MapProvider" becomes "Map" and
            // "DataProviderImpl" becomes "Data"; the match against service types ignores case.
            if (serviceType.contains("Provider")) {
                serviceType = serviceType.substring(0, serviceType.indexOf("Provider"));
            }

            // 获取指定类型的服务信息
            List<ServiceInfo> serviceInfos = getServiceInfosByType(serviceType);
            if (serviceInfos != null && serviceInfos.size() > 0) {
                // 依次处理每个服务，缓存中没有时解析成对象
                for (ServiceInfo server : serviceInfos) {
                    // Cache key is address_type, so one address serving two types gets two
                    // providers.
                    StringBuffer key = new StringBuffer();
                    key.append(server.address);
                    key.append("_");
                    key.append(server.type);
                    Object provider = providerCache.get(key.toString());
                    // Only non-null results are cached, so a service that fails to resolve is
                    // retried on every call.
                    if (provider == null) {
                        provider = resolver.resovler(server);
                        if (provider != null) {
                            providerCache.put(key.toString(), provider);
                        }
                    }
                    // Class.cast passes null through (skipped below) and throws ClassCastException
                    // if the cached object is not a T.
                    T chosenProvider = t.cast(provider);
                    if (chosenProvider != null) {
                        providers.add(chosenProvider);
                    }
                }
            }
        } finally {
            lock.unlock();
        }

        return providers;

    }

    /**
     * Returns a copy of the cached list, or null when there is no entry or it has expired; an
     * expired entry is logged but left in the map.
     */
    public List<ServiceInfo> getCachedServiceInfos() {
        List<ServiceInfo> serviceInfos = null;
        Entry entry = serviceInfoCache.get(clusterAddress);
        if (entry != null) {
            if (isEntryExpired(entry)) {
                String message = resourceManager
                        .getMessage(Resource.ClusterClientGetCachedServiceInfosTimeout.name(), clusterAddress);
                logger.info(message);
            } else {
                serviceInfos = new ArrayList<>();
                serviceInfos.addAll(entry.services);
            }
        }
        return serviceInfos;
    }

    private boolean isEntryExpired(Entry entry) {
        // Example: createTime 1000 and now 51001 gives 50001 > 50000, so expired; a difference of
        // exactly 50000 still counts as fresh.
        return System.currentTimeMillis() - entry.createTime > cacheTimeout;
    }

    /**
     * Never returns null: a missing or expired cache gives an empty list.
     */
    private List<ServiceInfo> getServiceInfosByType(String serviceType) {
        List<ServiceInfo> serviceInfos = getCachedServiceInfos();
        List<ServiceInfo> result = new ArrayList<>();
        if (serviceInfos != null) {
            Iterator<ServiceInfo> iterator = serviceInfos.iterator();
            while (iterator.hasNext()) {
                ServiceInfo tmp = iterator.next();
                // 类型相同并且不是本地实例化的服务
                if (serviceType.equalsIgnoreCase(tmp.type) && !isLocalService(tmp)) {
                    result.add(tmp);
                }
            }
        }
        return result;
    }

    private static boolean isLocalService(ServiceInfo service) {
        boolean islocal = false;
        if (service != null && service.address != null) {
            // RMI services are never counted as local, so the type filter keeps them.
            if (!isSupportedProtocol(service.protocol)) {
                return false;
            }

            try {
                URL url = new URL(service.address);
                String host = url.getHost();
                int port = url.getPort();
                StringBuffer tmp = new StringBuffer(host);
                tmp.append("_").append(port);
                islocal = tmp.toString().equals(UID);
            } catch (MalformedURLException e) {
                logger.warn(e.getMessage(), e.getCause());
            }
        }
        return islocal;
    }

    private static boolean isSupportedProtocol(String protocol) {
        boolean supported = true;
        // 不支持查询rmi协议的负载均衡地址
        if (protocol.equalsIgnoreCase("RMI")) {
            supported = false;
        }
        return supported;
    }

    // 获取可用的服务地址
    private static class GetServiceTask extends TimerTask {
        private String address = null;
        private String token = null;
        /**
         * One HTTP client per task, reused across runs and stopped in cancel.
         */
        private Client client = new Client(Protocol.HTTP);
        private boolean local = false;

        public void setAddress(String address, String token) {
            this.address = address;
            this.token = token;
            ServiceInfo serviceInfo = new ServiceInfo();
            serviceInfo.address = address;
            serviceInfo.protocol = "http";
            // Decided once per address: a pseudo-service with protocol http is tested, so the
            // cluster address counts as local when its host_port equals UID.
            this.local = isLocalService(serviceInfo);
        }

        /*
         * cancel方法同时关闭restlet客户端。
         * @see java.util.TimerTask#cancel()
         */
        @Override
        public boolean cancel() {
            // The task is cancelled before the client is stopped; a failure to stop is only
            // logged, and the returned value reflects the TimerTask state.
            boolean result = super.cancel();
            try {
                this.client.stop();
            } catch (Exception e) {
                logger.warn(resourceManager.getMessage(Resource.ClusterClientCloseClientFail.name()));
            }
            return result;
        }

        @Override
        public void run() {
            // 请求节点地址。
            if (!this.local) {
                StringBuilder address = new StringBuilder();
                address.append(this.address);
                address.append("/availableServices.json");
                // The current time in t makes each request URL different.
                address.append("?clustertoken=" + token + "&t=" + System.currentTimeMillis());
                // 请求结果。
                String result = null;
                // 构造请求。
                Request request = new Request(Method.GET, address.toString());
                // Gives the client a context whose logger is switched off, so the request itself
                // writes no JDK log output.
                Logger name = Logger.getAnonymousLogger();
                name.setLevel(Level.OFF);
                Context context = new Context(name);
                this.client.setContext(context);
                // 执行请求，获取结果。
                Response response = this.client.handle(request);
                // Only status 200 produces a body; any other status leaves result null and is
                // handled as an unavailable cluster.
                if (response.getStatus().getCode() == 200) {
                    result = response.getEntityAsText();
                }
                // Releases the response before parsing, since only the text is needed afterwards.
                response.release();

                // 解析结果，存入缓存。
                List<ServiceInfo> updateServerInfo = null;
                if (result != null) {
                    JsonDecoder<ServiceInfo> jsonDecoder = new JsonDecoder<>();
                    try {
                        updateServerInfo = jsonDecoder.toList(result, ServiceInfo.class);
                        // The timestamp is taken after a successful fetch; isEntryExpired measures
                        // from here.
                        Entry entry = new Entry();
                        entry.createTime = System.currentTimeMillis();
                        entry.services = new ArrayList<>();
                        if (updateServerInfo != null) {
                            Iterator<ServiceInfo> iterator = updateServerInfo.iterator();
                            // 以集群地址为key保存本次获取的服务信息
                            while (iterator.hasNext()) {
                                ServiceInfo des = iterator.next();
                                StringBuffer key = new StringBuffer();
                                key.append(des.address);
                                key.append("_");
                                key.append(des.type);
                                entry.services.add(des);
                            }
                            // Stored under the task's address, which is the same string
                            // ClusterClient.clusterAddress holds, so getCachedServiceInfos finds
                            // it.
                            serviceInfoCache.put(this.address, entry);
                        } else {
                            // A null list from the decoder removes the entry, just as a failed
                            // request does.
                            serviceInfoCache.remove(this.address);
                        }
                    } catch (JSONException e) {
                        String message = resourceManager.getMessage(Resource.ClusterClientRunServiceInfosNoServiceInfo.name(), e.getMessage());
                        logger.warn(message, e.getCause());
                    }
                } else {
                    // 如果没有成功访问，则移除Entry
                    String message = resourceManager.getMessage(Resource.ClusterAddressUnavailable.name(), this.address);
                    logger.warn(message);
                    // A failed fetch removes the entry at once, so getProviders returns nothing
                    // until a later run succeeds.
                    serviceInfoCache.remove(this.address);
                }
            } else {
                // When the cluster address is this node, no HTTP request is made and the Monitor
                // list is stored as returned.
                Entry entry = new Entry();
                entry.createTime = System.currentTimeMillis();
                entry.services = new ArrayList<>();
                // 如果集群地址是本地的，直接从Monitor获取数据。
                entry.services = Monitor.getInstance().getServiceInfos();
                serviceInfoCache.put(this.address, entry);
            }
        }
    }

    // 清空所有集群节点数据
    public void clear() {
        // Empties both static caches for every instance; the next timer run fills serviceInfoCache
        // again, and providers are resolved anew.
        serviceInfoCache.clear();
        providerCache.clear();
    }

    public void destroy() {
        try {
            lock.lock();
            if (this.timer != null) {
                // Setting timer to null lets a later setClusterAddress start a fresh schedule.
                this.timer.cancel();
                this.timer = null;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * One cached fetch result: the services plus the millisecond time it was stored, used by
     * isEntryExpired.
     */
    private static class Entry {
        public long createTime;
        public List<ServiceInfo> services;
    }
}
