/*
 * Cluster client that serves service lists and provider objects from snapshots kept fresh by two
 * background pollers. setClusterAddress hands the address and token to a GetService poller and a
 * GetControversial poller. getServiceInfos copies the service poller's latest entry, or returns
 * null once that entry is older than 50 seconds. getProviders turns a class name into a service
 * type, picks the matching services that are not on this machine, and resolves each one into a
 * provider through a class-wide cache keyed by address and type. filterServiceInfos pairs the
 * given services with the cached controversial list, clear drops all cached data, and dispose
 * cancels both pollers.
 */
package com.torrerio.services.cluster.client;

import com.torrerio.services.cluster.ClusterClientUtils;
import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.cluster.api.ClusterClient;
import com.torrerio.services.cluster.resource.ClusterClientResource;
import com.torrerio.services.components.commontypes.ControversialInfo;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.util.ResourceManager;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class DefaultClusterClient
    implements ClusterClient,Disposable
{
    final static int defaultTimeout=5*1000;

    /**
     * Static, so it is shared by every instance; entries are added only in getProviders and
     * removed only by clear, so cacheExpireMillis never applies to them.
     */
    private static Map<String, Object> providerCache = Collections.synchronizedMap(new HashMap<>());
    /**
     * Maximum age of a poller entry, measured from its createTime, before getServiceInfos and
     * getControversials treat it as stale and yield null. The pollers refresh every 3 seconds, so
     * only repeated failed polls that keep the old entry let it reach this age.
     */
    private final static long cacheExpireMillis = 50 * 1000;

    private String clusterAddress = null;

    private ClusterClientUtils clientUtils = new ClusterClientUtils();

    private GetService serviceGetter = new GetService();
    private GetControversial controversialGetter = new GetControversial();

    private ProviderMappingResolver resolver =  //注解过的类映射,使用缺省的映射。
        new ProviderMappingResolver("com/torrerio/services/cluster/client/ServiceTypeMapping.xml");

    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(DefaultClusterClient.class);
    private static ResourceManager resourceManager = new ResourceManager("resource/client");

    /**
     * Guards resolver so that setResolver cannot swap it while getProviders is resolving services.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**设置集群地址以及 token*/
    public void setClusterAddress(final String clusterAddress,String token)
    {
        // The token is not kept here; both pollers receive it and restart their timers with it.
        this.clusterAddress = clusterAddress;
        this.serviceGetter.setClusterAddress(clusterAddress,token);
        this.controversialGetter.setClusterAddress(clusterAddress,token);
    }

    public void setResolver(ProviderMappingResolver resolver)
    {
        try
        {
            lock.lock();
            this.resolver = resolver;
        }finally
        {
            lock.unlock();
        }
    }

    /**
     * 传进接口或者类名
     * 返回该接口的所有实现。
     */
    public <T> List<T> getProviders(Class<T> clz)
    {
        // A null class yields null, while a class with no matching services yields an empty list.
        if (clz == null) {
            return null;
        }

        List<T> result = new ArrayList<>();
        try
        {
            lock.lock();
            // The service type is the simple name cut before the first "Provider". For example,
            // MapProvider and MapProviderImpl both give Map, and a name that starts with Provider
            // gives the empty string.
            String clsName = clz.getSimpleName();
            if (clsName.contains("Provider")) {
                clsName = clsName.substring(0, clsName.indexOf("Provider"));
            }

            // Matched case-insensitively against ServiceInfo.type. An expired service cache gives
            // no services here.
            List<ServiceInfo>  services = getServiceInfosByType(clsName);
            if(services!=null&&services.size()>0){
                for (ServiceInfo service : services) {
                    StringBuffer cacheKey = new StringBuffer();
                    cacheKey.append(service.address);
                    cacheKey.append("_");
                    cacheKey.append(service.type);
                    Object cacheProvider = providerCache.get(cacheKey.toString());
                    if (cacheProvider == null) {
                        // A null result is not cached, so the next call tries to resolve that
                        // service again.
                        cacheProvider = resolver.resovler(service);
                        if (cacheProvider != null) {
                            providerCache.put(cacheKey.toString(), cacheProvider);
                        }
                    }
                    // cast lets null through, so services that did not resolve are skipped; a
                    // cached object of an unrelated type makes cast throw ClassCastException.
                    T t = clz.cast(cacheProvider);
                    if (t != null) {
                        result.add(t);
                    }
                }
            }
        }finally
        {
            lock.unlock();
        }

        return result;
    }



    /**
     * 获取所有可用的服务列表
     *
     * 查询首先是从本地缓存中拿到服务的信息
     *
     * @return 所有的可用服务列表，缓存过期时返回 null。
     */
    @Override
    public List<ServiceInfo> getServiceInfos() {
        List<ServiceInfo> infos = null;
        //缓存中验证过期时间,如果过期,则返回 null
        GetService.ServiceEntry serviceEntry = serviceGetter.getServiceEntry();
        // The volatile field is read once here, so the expiry check and the copy below use the
        // same entry even if the poller publishes a new one in between.
        if (isServiceEntryExpired(serviceEntry))
        {
            String msg = resourceManager.getMessage(
                    ClusterClientResource.ClusterClientGetCachedServiceInfosTimeout.name(), clusterAddress);
            logger.info(msg);
        }
        else
        {
            // Returns a copy, so callers cannot change the list that the poller published.
            infos = new ArrayList<>();
            infos.addAll(serviceEntry.services);
        }
        return infos;
    }

    @Override
    public List<ServiceInfo> filterServiceInfos(List<ServiceInfo> serviceInfos,String serverID,String key){
        // This is null when the controversial cache has expired, and that null is passed straight
        // to ClusterClientUtils.
        List<ControversialInfo> controversials = getControversials();
        return clientUtils.filterServiceInfos(serviceInfos, controversials, serverID, key);
    }

    private List<ControversialInfo> getControversials(){
        List<ControversialInfo> controversialInfos;
        //缓存中验证过期时间,如果过期,则返回 null
        GetControversial.ControversialEntry controversialEntry = this.controversialGetter.getControversialEntry();
        if (isControversialEntryExpired(controversialEntry))
        {
            String msg = resourceManager.getMessage(
                ClusterClientResource.ClusterClientGetCachedServiceInfosTimeout.name(), clusterAddress);
            logger.info(msg);
            controversialInfos = null;
        }
        else
        {
            controversialInfos = new ArrayList<>();
            controversialInfos.addAll(controversialEntry.controversials);
        }
        return controversialInfos;
    }

    private boolean isServiceEntryExpired(GetService.ServiceEntry serviceEntry) {
        // The test is strictly greater than, so an entry exactly 50000 ms old is still valid and
        // one 50001 ms old is expired. The fresh empty entry left by clear counts as valid.
        return (System.currentTimeMillis() - serviceEntry.createTime) > cacheExpireMillis;
    }

    private boolean isControversialEntryExpired(GetControversial.ControversialEntry controversialEntry){
        return (System.currentTimeMillis() - controversialEntry.createTime) > cacheExpireMillis;
    }

    private List<ServiceInfo> getServiceInfosByType(String type){
        List<ServiceInfo> resources = getServiceInfos();
        List<ServiceInfo> result = new ArrayList<>();
        if (resources != null) {
            for (ServiceInfo info : resources) {
                try
                {
                    // isLocalService can throw MalformedURLException for a bad address; that
                    // service is logged and skipped, and the loop goes on with the rest.
                    if (type.equalsIgnoreCase(info.type) && !ClusterClientUtils.isLocalService(info)) {
                        result.add(info);
                    }
                }
                catch (MalformedURLException e)
                {
                    logger.warn(e.getMessage(), e.getCause());
                }
            }
        }
        return result;
    }

    public void clear()
    {
        this.serviceGetter.clear();
        this.controversialGetter.clear();
        // Also empties the static provider cache, which every DefaultClusterClient in the process
        // shares.
        providerCache.clear();
    }
  
    @Override
    public void dispose(){
        // Cancels both timers; the snapshots already held stay in place and expire after 50
        // seconds.
        serviceGetter.destroy();
        controversialGetter.destroy();
    }
}
