/*
 * Keeps a periodically refreshed snapshot of available services for the cluster client.
 * setClusterAddress starts a daemon Timer that runs a private GetServiceTask at once and then
 * every 3 seconds. Each run copies the local monitor's services when the cluster address is on
 * this machine; otherwise it fetches availableServices.json over HTTP, tidies and sorts the
 * result, and publishes a new ServiceEntry through a volatile field. DefaultClusterClient reads
 * the entry with getServiceEntry and expires it by createTime. clear swaps in an empty entry, and
 * destroy cancels the timer.
 */
package com.torrerio.services.cluster.client;

import com.torrerio.services.cluster.ClusterClientUtils;
import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.cluster.MonitorFactory;
import com.torrerio.services.cluster.resource.ClusterClientResource;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.util.NullSupportStringComparator;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.json.JSONException;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/*
    从集群获取服务信息的代码，放在这里
 */
public class GetService
{
    private static final String taskName = "supermap-cluster-client-getServiceTask";
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(DefaultClusterClient.class);
    private static ResourceManager resourceManager = new ResourceManager("resource/client");

    /**
     * Only whole new entries are assigned here, and volatile lets DefaultClusterClient read the
     * latest one without taking a lock.
     */
    private volatile ServiceEntry serviceEntry = new  ServiceEntry();

    private Timer timer = null;

    /**
     * Taken only by setClusterAddress and destroy, so that replacing and cancelling the timer do
     * not interleave.
     */
    private ReentrantLock lock = new ReentrantLock();
    private GetServiceTask task = new GetServiceTask();

    public ServiceEntry getServiceEntry(){
        return this.serviceEntry;
    }

    public void setClusterAddress(String clusterAddress,String token){

        try
        {
            lock.lock();

            // Stops the previous schedule before the new timer starts, so an address change leaves
            // one polling timer for this instance.
            if(timer != null)
                timer.cancel();

            timer= new Timer(taskName, true);
            this.task = new GetServiceTask();
            task.setAddress(clusterAddress,token);
            // A delay of 0 makes the first poll run as soon as the timer thread starts, unlike the
            // 3-second delay of the controversial poller.
            timer.schedule(task, 0, 3 * 1000);
        }finally
        {
            lock.unlock();
        }
    }

    public void clear(){
        // The empty entry gets the current createTime, so readers get an empty list rather than
        // null until the next poll.
        this.serviceEntry = new ServiceEntry();
    }

    public void destroy(){
        try
        {
            lock.lock();
            // Setting timer to null lets setClusterAddress restart polling later, and a second
            // destroy does nothing.
            if(timer != null){
                timer.cancel();
                timer = null;
            }
        }finally
        {
            lock.unlock();
        }
    }

    private class GetServiceTask
        extends TimerTask
    {
        private String address = null;
        private String token = null;
        //集群地址是否在本机
        private boolean local = false;
        private JsonDecoder jsonDecoder = new JsonDecoder();
        /**
         * Each task creates its own client, and cancel closes it.
         */
        private CloseableHttpClient httpClient;
        public GetServiceTask(){
            httpClient = createHttpClient();
        }

        public void setAddress(final String addr,String token)
        {
            this.address = addr;
            this.token = token;
            // Only the address and the http protocol are filled in, which is what the
            // local-machine check is given.
            ServiceInfo clusterService = new ServiceInfo();
            clusterService.address = addr;
            clusterService.protocol = "http";
            try
            {
                this.local = ClusterClientUtils.isLocalService(clusterService);
            }
            catch (MalformedURLException e)
            {
                // A malformed address leaves local false for a new task, so it polls over HTTP.
                logger.warn(e.getMessage(), e.getCause());
            }
        }

        private CloseableHttpClient createHttpClient(){
            return HttpClientBuilder.create()  //连接池保持10秒钟
                .setConnectionTimeToLive(10L, TimeUnit.SECONDS).build();
        }

        @Override
        public boolean cancel()
        {
            boolean cancel = super.cancel();
            // Closes the HTTP client when the task itself is cancelled.
            IOUtils.closeQuietly(httpClient);
            return cancel;
        }

        /**
         *  running code :
         *      get url then parse to serviceinfo ....
         */
        @Override
        public void run()
        {
            if (!local)
            {
                StringBuilder availableServicesURI = new StringBuilder();
                availableServicesURI.append(address);
                availableServicesURI.append("/availableServices.json");
                availableServicesURI.append("?clustertoken=" + token +
                    "&t=" + System.currentTimeMillis());
                String serviceInfoJson = null;
                InputStream inputStream = null;
                HttpGet get = new HttpGet(availableServicesURI.toString());
                CloseableHttpResponse response = null;

                try{
                    //httpclient.execute 这个方法里面会抛出异常的。
                    response = httpClient.execute(get);

                    // Any other status leaves serviceInfoJson null, which falls through to the
                    // unavailable-address branch.
                    if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                        HttpEntity entity = response.getEntity();
                        inputStream = entity.getContent();
                        serviceInfoJson = IOUtils.toString(inputStream,"utf-8");
                    }
                }
                catch (IOException e)
                {
                    logger.debug("fail to get servicelist from cluster service " + address + " because of ioexception");
                    // Returning without assigning keeps the old entry and its createTime, so after
                    // about 50 seconds of failures DefaultClusterClient returns null.
                    return;
                }finally
                {
                    // Runs on every path, including the early return, so the stream and the
                    // response are always released.
                    IOUtils.closeQuietly(inputStream);
                    IOUtils.closeQuietly(response);
                }

                ServiceEntry serviceInfoEntry = null;
                if (serviceInfoJson != null)
                {
                    try
                    {
                        List<ServiceInfo> serviceInfoList =
                            jsonDecoder.toList(serviceInfoJson, ServiceInfo.class);
                        serviceInfoEntry = new ServiceEntry();
                        // A decoded null list still publishes an empty entry with a fresh
                        // createTime.
                        if (serviceInfoList != null){
                            for(ServiceInfo serviceInfo: serviceInfoList){
                                //这一步数据校验：
                                if (serviceInfo.additions != null)
                                    Arrays.sort(serviceInfo.additions, NullSupportStringComparator.getInstance());
                                else
                                    serviceInfo.additions = new String[0];
                                serviceInfoEntry.services.add(serviceInfo);
                            }
                            //排序: 对结果进行排序
                            Collections.sort(serviceInfoEntry.services, new Comparator<ServiceInfo>()
                            {
                                @Override
                                public int compare(ServiceInfo o1, ServiceInfo o2)
                                {
                                    return NullSupportStringComparator.doCompare(o1 == null ? null : o1.name,
                                        o2 == null ? null : o2.name);
                                }
                            });
                        }
                        // Published in one volatile write after the list is fully built, so
                        // readers see either the old entry or the complete new one.
                        serviceEntry = serviceInfoEntry;
                    }
                    catch (JSONException e)
                    {
                        // A parse failure keeps the previous entry unchanged.
                        String message = resourceManager.getMessage(
                            ClusterClientResource.ClusterClientRunServiceInfosNoServiceInfo.name(), e.getMessage());
                        logger.warn(message, e.getCause());
                    }
                }
                else
                {
                    String message = resourceManager.getMessage(
                        ClusterClientResource.ClusterAddressUnavailable.name(), address);
                    logger.warn(message);
                    // A non-200 reply empties the list and resets createTime, so clients see no
                    // services but no expiry either.
                    serviceEntry = new ServiceEntry();
                }
            }
            else
            {
                //如果服务在当前的机器上
                ServiceEntry serviceInfoEntry = new ServiceEntry();
                // Local mode copies the monitor's list on each run, without sorting or replacing
                // null additions.
                serviceInfoEntry.services.addAll(MonitorFactory.getInstance().getServiceInfos());
                serviceEntry = serviceInfoEntry;
            }
        }
    }

    public static class ServiceEntry
    {
        /**
         * DefaultClusterClient subtracts this from the current time and treats entries more than
         * 50 seconds old as expired.
         */
        public long createTime = System.currentTimeMillis();
        public List<ServiceInfo> services = new LinkedList<>();
    }
}
