/*
 * Keeps a periodically refreshed snapshot of controversial service information for the cluster
 * client. setClusterAddress starts a daemon Timer that runs a GetControversialTask after a
 * 3-second delay and then every 3 seconds. Each run either reads the local monitor, when the
 * cluster address is on this machine, or fetches controversialServices.json over HTTP, and unless
 * the request or the parse fails it publishes a new ControversialEntry through a volatile field.
 * Readers call getControversialEntry and judge freshness by the entry's createTime. clear swaps in
 * an empty entry, and destroy cancels the timer.
 */
package com.torrerio.services.cluster.client;

import com.torrerio.services.cluster.ClusterClientUtils;
import com.torrerio.services.cluster.MonitorFactory;
import com.torrerio.services.cluster.resource.ClusterClientResource;
import com.torrerio.services.components.commontypes.ControversialInfo;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NullSupportStringComparator;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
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

/*
    从集群获取争议服务信息的代码，放在这里
 */
public class GetControversial
{
    private static final String taskName = "supermap-cluster-client-getControversialTask";

    private static ResourceManager resourceManager = new ResourceManager("resource/client");
    private static LocLogger logger = LogUtil.getLocLogger(DefaultClusterClient.class, resourceManager);

    /**
     * Each run builds a complete entry before assigning it here, and volatile makes the new entry
     * visible to reader threads without locking.
     */
    private volatile ControversialEntry controversialEntry = new ControversialEntry();

    private Timer timer = null;

    /**
     * Serializes setClusterAddress and destroy so the timer is not replaced and cancelled at the
     * same time; run and getControversialEntry do not take this lock.
     */
    private ReentrantLock lock = new ReentrantLock();
    private GetControversialTask task = new GetControversialTask();

    public  ControversialEntry getControversialEntry(){
        return this.controversialEntry;
    }

    public void setClusterAddress(String clusterAddress,String token){
        try
        {
            lock.lock();

            // Cancelling the old timer first ends the previous schedule, so this instance keeps
            // one polling timer at a time.
            if(timer != null)
                timer.cancel();
            // Uses a daemon thread, so a running poller does not stop the JVM from exiting.
            timer = new Timer(taskName, true);
            this.task = new GetControversialTask();
            task.setAddress(clusterAddress,token);
            // The first run comes 3 seconds after this call, and each later run about 3 seconds
            // after the previous one. Until the first run, readers still see the earlier entry,
            // whose createTime may already be old.
            timer.schedule(task, 3 * 1000, 3 * 1000);
        }finally
        {
            lock.unlock();
        }
    }

    public void clear(){
        // The new entry carries the current createTime and no items, so DefaultClusterClient sees
        // it as fresh and empty until the next poll replaces it.
        this.controversialEntry= new ControversialEntry();
    }

    public void destroy(){
        try
        {
            lock.lock();
            // Setting timer to null lets a later setClusterAddress start over, and a second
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

    /**
     * Returns the task created by the latest setClusterAddress, or the one created with this
     * object if setClusterAddress has not been called.
     */
    protected GetControversialTask getTask(){
        return task;
    }

    /* 定时从集群拉取争议服务信息的任务 */
    public class GetControversialTask
        extends TimerTask
    {
        private String address = null;
        private String token = null;
        //集群地址是否在本机
        private boolean local = false;
        private JsonDecoder jsonDecoder = new JsonDecoder();

        /**
         * Each task owns its own HTTP client, created in the constructor and closed in cancel.
         */
        private CloseableHttpClient httpClient;

        public GetControversialTask(){
            httpClient = createHttpClient();
        }

        public void setAddress(final String addr,String token)
        {
            this.address = addr;
            this.token = token;
            // Builds a ServiceInfo with only the address and the http protocol so that
            // ClusterClientUtils.isLocalService can decide whether the cluster runs on this
            // machine.
            ServiceInfo clusterService = new ServiceInfo();
            clusterService.address = addr;
            clusterService.protocol = "http";
            try
            {
                this.local = ClusterClientUtils.isLocalService(clusterService);
            }
            catch (MalformedURLException e)
            {
                // On a malformed address local keeps its previous value, which is false for a new
                // task, so the task polls over HTTP.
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
            // Closes the HTTP client when the task itself is cancelled.
            boolean cancel = super.cancel();
            //资源的释放
            IOUtils.closeQuietly(httpClient);
            return cancel;
        }

        @Override
        public void run()
        {
            // Local mode skips HTTP and copies the monitor's list on each run, with no null
            // replacement and no sorting.
            if (local)
            {
                //如果服务在当前的机器上
                ControversialEntry serviceInfoEntry = new ControversialEntry();
                serviceInfoEntry.controversials.addAll(MonitorFactory.getInstance().getControversialInfos());
                controversialEntry = serviceInfoEntry;
            }
            else
            {
                StringBuilder controversialServicesURI = new StringBuilder();
                controversialServicesURI.append(address);
                controversialServicesURI.append("/controversialServices.json");
                controversialServicesURI.append("?clustertoken=" + token +
                    "&t=" + System.currentTimeMillis());
                String serviceInfoJson = null;
                HttpGet get = new HttpGet(controversialServicesURI.toString());
                InputStream inputStream = null;
                CloseableHttpResponse response = null;
                try{
                    response = httpClient.execute(get);

                    // Any status other than 200 leaves serviceInfoJson null, which leads to the
                    // unavailable-address branch below.
                    if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                        HttpEntity entity = response.getEntity();
                        inputStream = entity.getContent();
                        serviceInfoJson = IOUtils.toString(inputStream,"utf-8");
                    }
                }
                catch (IOException e)
                {
                    // Returning here keeps the previous entry and its createTime, so repeated
                    // failures let it age until it expires after 50 seconds in
                    // DefaultClusterClient.
                    logger.debug("fail to get controversialServices from cluster service " + address + " because of ioexception");
                    return;
                }finally
                {
                    // Runs after success, after failure and on the early return, releasing the
                    // stream and the response.
                    IOUtils.closeQuietly(inputStream);
                    IOUtils.closeQuietly(response);
                }

                ControversialEntry serviceInfoEntry = null;
                if (serviceInfoJson != null)
                {
                    try
                    {
                        List<ControversialInfo> serviceInfoList =
                            jsonDecoder.toList(serviceInfoJson, ControversialInfo.class);
                        serviceInfoEntry = new ControversialEntry();
                        // A null list still publishes an empty, fresh entry.
                        if (serviceInfoList != null){
                            for(ControversialInfo controversialInfo: serviceInfoList){
                                //这一步数据校验：把 null 替换为空数组。
                                if (controversialInfo.firstResults == null)
                                    controversialInfo.firstResults = new ServiceInfo[0];
                                if(controversialInfo.secondResults == null)
                                    controversialInfo.secondResults = new ServiceInfo[0];
                                serviceInfoEntry.controversials.add(controversialInfo);
                            }
                            //排序: 对结果进行排序
                            Collections.sort(serviceInfoEntry.controversials, new Comparator<ControversialInfo>()
                            {
                                @Override
                                public int compare(ControversialInfo o1, ControversialInfo o2)
                                {
                                    return NullSupportStringComparator.doCompare(o1 == null ? null : o1.id,
                                        o2 == null ? null : o2.id);
                                }
                            });
                        }
                        // Assigned only after the list is complete, so readers never see a
                        // half-built entry.
                        controversialEntry = serviceInfoEntry;
                    }
                    catch (JSONException e)
                    {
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
                    // Unlike an I/O failure, a non-200 response empties the list and resets
                    // createTime, so clients see an empty but unexpired list.
                    controversialEntry = new ControversialEntry();
                }
            }
        }
    }

    public static class ControversialEntry
    {
        /**
         * Set when the entry is built; DefaultClusterClient compares it with the current time and
         * expires entries older than 50 seconds.
         */
        public long createTime = System.currentTimeMillis();
        public List<ControversialInfo> controversials= new LinkedList<>();
    }
}
