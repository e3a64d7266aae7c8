/*
 * Keeps the websocket subscribers of a data flow service and pushes features to each of them. The
 * factory creates one SubscribeWebSocket per connection, and that socket joins webSocketSet once
 * it connects. broadcast puts each FeatureInfo on every socket's handleQueue. A handle pool then
 * converts and filters the feature into sendQueue, and a send pool drains sendQueue under
 * sendLock, writing GeoJSON text to the client. Clients can send filter updates as JSON text and
 * always get the resulting filter back. Call setDataFlowServiceSetting before connections arrive,
 * because queue capacity and the coordinate system are read when each socket is built.
 */
package com.torrerio.services.dataflow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.torrerio.server.commontypes.DataFlowServiceInfo;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.dataflow.config.DataFlowServiceSetting;
import com.torrerio.services.ietf.geojson.BaseObject;
import com.torrerio.services.ietf.geojson.Converter;
import com.torrerio.services.ietf.geojson.Feature;
import com.torrerio.services.ietf.geojson.GeoJsonParser;
import com.torrerio.services.ietf.geojson.Geometry;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.eclipse.jetty.websocket.api.annotations.WebSocket;
import org.slf4j.cal10n.LocLogger;

/**
 * 负责维护订阅通道的连接池、缓存池和发送线程池
 */
public class SubscribeWebSocketContainer {
    private static final ResourceManager resourceManager = new ResourceManager(DataFlowResource.class);
    static final LocLogger logger = LogUtil.getLocLogger(SubscribeWebSocketContainer.class, resourceManager);
    private static final Converter converter = new Converter();
    /**
     * One factory serves every connection, so all sockets register with the same
     * TextWebSocketConnectionContainer.
     */
    SubscribeWebSocketFactory webSocketFactory = new SubscribeWebSocketFactory();
    /**
     * A concurrent set lets broadcast iterate while the connect, close and error callbacks add and
     * remove members from other threads. A socket is a member only between connect and close or
     * error.
     */
    Set<SubscribeWebSocket> webSocketSet = Sets.newConcurrentHashSet();

    private DataFlowServiceSetting serviceSetting;
    private FeatureConverterFactory featureConverterFactory = new FeatureConverterFactory();

    public WebSocketListener generateSubscribeConnection(DataFlowServiceInfo serviceInfo) {
        return webSocketFactory.newInstance(serviceInfo);
    }

    /**
     * Sockets that already exist keep their queue capacity and converter. Only sockets constructed
     * after this call see the new capacity and coordinate system.
     */
    public void setDataFlowServiceSetting(DataFlowServiceSetting serviceSetting) {
        this.serviceSetting = serviceSetting;
        featureConverterFactory.configure(serviceSetting);
    }

    /**
     * Runs on the caller's thread but only enqueues work. If one socket fails, for example with
     * IllegalStateException from a full queue or a rejected submit after destroy, the error is
     * logged at debug level and the other sockets still receive the feature.
     */
    public void broadcast(FeatureInfo feature) {
        for (SubscribeWebSocket webSocket : webSocketSet) {
            if (null == webSocket) {
                webSocketSet.remove(webSocket);
            } else {
                try {
                    webSocket.sendFeature(feature);
                } catch (Exception e) {
                    logger.debug("SubscribeWebSocketContainer broadcast feature error.", e);
                }
            }
        }
    }

    /**
     * Shuts down each socket's queues and pools. An exception from one socket is printed and the
     * loop continues with the rest.
     */
    public void destroy() {
        for (SubscribeWebSocket webSocket : webSocketSet) {
            if (null == webSocket) {
                continue;
            }
            try {
                webSocket.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class SubscribeWebSocketFactory {
        TextWebSocketConnectionContainer connectionContainer = new TextWebSocketConnectionContainer();

        public WebSocketListener newInstance(DataFlowServiceInfo serviceInfo) {
            return new SubscribeWebSocket(connectionContainer, serviceInfo);
        }
    }

    /**
     * The unlimited text size lets clients send filter updates with geometries of any size.
     */
    @WebSocket(maxTextMessageSize = Integer.MAX_VALUE)
    private class SubscribeWebSocket extends WebSocketAdapter {
        /**
         * With core size 0 and an unbounded queue, ThreadPoolExecutor starts a worker only when
         * none exists. Tasks therefore run one at a time on a thread that exits after 10 seconds
         * idle. The same holds for the handle pool below.
         */
        ThreadPoolExecutor sendFeatureThreadPool = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        ThreadPoolExecutor handleFeatureThreadPool = new ThreadPoolExecutor(0, 2, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        private WebSocketConnectionContainer<WebSocketListener> connectionContainer;
        /**
         * Both queues are bounded by queueCapacity. When full, they drop their oldest item in
         * favour of the newest one.
         */
        private LinkedBlockingQueue<FeatureInfo> sendQueue;
        private LinkedBlockingQueue<FeatureInfo> handleQueue;
        /**
         * Guards the drain in sendFeatures so only one drain of sendQueue writes at a time.
         */
        private ReentrantLock sendLock = new ReentrantLock();
        private DataFlowFeatureConverter featureConverter;
        private DataFlowFeatureFilter featureFilter;
        /**
         * The same task instances are submitted again and again. Each HandleFeatureTask run
         * consumes exactly one handleQueue item, and each SendFeatureTask run drains the whole
         * sendQueue.
         */
        private HandleFeatureTask handleFeatureTask = new HandleFeatureTask();
        private SendFeatureTask sendFeatureTask = new SendFeatureTask();

        /**
         * The queues are created first, so their capacity reflects the service setting at connect
         * time. The converter and filter are built from the query parameters of the upgrade
         * request.
         */
        public SubscribeWebSocket(WebSocketConnectionContainer<WebSocketListener> webSocketConnectionContainer, DataFlowServiceInfo serviceInfo) {
            sendQueue = new LinkedBlockingQueue<FeatureInfo>(queueCapacity());
            handleQueue = new LinkedBlockingQueue<FeatureInfo>(queueCapacity());
            setWebSocketConnectionContainer(webSocketConnectionContainer);
            Map<String, String> urlParams = parseRequestParams(serviceInfo);
            createFeatureConverter(urlParams);
            createFeatureFilter(urlParams);
        }

        /**
         * For example, subscribeFeatureQueueLength 100 gives each queue 100 slots. With no
         * setting, or a length of 0 or less, the queues are effectively unbounded.
         */
        private int queueCapacity() {
            if (null != serviceSetting && serviceSetting.subscribeFeatureQueueLength > 0) {
                return serviceSetting.subscribeFeatureQueueLength;
            }
            return Integer.MAX_VALUE;
        }

        private Map<String, String> parseRequestParams(DataFlowServiceInfo serviceInfo) {
            // Without a request the map is empty, so the converter and filter get their default
            // behaviour.
            if (null == serviceInfo || null == serviceInfo.request) {
                return Maps.newHashMap();
            }
            return HttpUtil.getURLParameters(serviceInfo.request.getQueryString());
        }

        private void createFeatureConverter(Map<String, String> urlParams) {
            featureConverter = featureConverterFactory.newInstance(urlParams);
        }

        private void createFeatureFilter(Map<String, String> urlParams) {
            featureFilter = new FeatureFilterFactory().newInstance(urlParams);
        }

        /**
         * Uses drop-oldest: with capacity 2 holding A and B, offer(C) fails, A is polled, then C
         * is added. add throws if another thread took the freed slot first. One handle task is
         * submitted per feature, matching the one item each run polls.
         */
        public void sendFeature(FeatureInfo feature) {
            if (!handleQueue.offer(feature)) {
                handleQueue.poll();
                if (!handleQueue.add(feature)) {
                    throw new IllegalStateException(resourceManager.getMessage(DataFlowResource.DataFlowResource_NoSpaceToAddFeature));
                }
            }
            handleFeatureThreadPool.submit(handleFeatureTask);
        }

        // 处理任务
        private class HandleFeatureTask implements Runnable {

            /**
             * The finally block schedules sending whenever sendQueue has items, even when this
             * feature failed to process.
             */
            @Override
            public void run() {
                try {
                    processFeature();
                } catch (Exception e) {
                    handleError(e);
                } finally {
                    if (!sendQueue.isEmpty()) {
                        submitSendTask();
                    }
                }
            }

            void handleError(Exception e) {
                logger.debug("SubscribeWebSocket pre send feature failed.", e);
            }

            /**
             * handleQueue.poll can return null when the item was dropped by drop-oldest or cleared
             * by destroy; nothing is queued then. A null from the converter or filter also skips
             * the feature. sendQueue uses the same drop-oldest rule but only logs when it cannot
             * add.
             */
            void processFeature() throws Exception {
                FeatureInfo feature = doHandleFeature(handleQueue.poll());
                if (null != feature && !sendQueue.offer(feature)) {
                    sendQueue.poll();
                    if (!sendQueue.add(feature)) {
                        logger.debug(resourceManager.getMessage(DataFlowResource.DataFlowResource_NoSpaceToAddFeature));
                    }
                }
            }
        }

        /**
         * Keeps at most one send task waiting. A running task drains the whole sendQueue, so one
         * more queued run is enough to pick up items that arrive after it started.
         */
        private void submitSendTask() {
            // 避免在sendFeatureThreadpool插入太多任务
            if (sendFeatureThreadPool.getQueue().size() < 1) {
                sendFeatureThreadPool.submit(sendFeatureTask);
            }
        }

        // 发送任务
        private class SendFeatureTask implements Runnable {

            @Override
            public void run() {
                // A send is rescheduled only after a drain that succeeded. This catches items
                // added during the drain whose own submitSendTask call was skipped because a task
                // was already pending.
                boolean sendSuc = false;
                try {
                    sendSuc = sendFeatures();
                } catch (Exception e) {
                    handleError(e);
                } finally {
                    if (!sendQueue.isEmpty() && sendSuc) {
                        submitSendTask();
                    }
                }
            }

            void handleError(Exception e) {
                logger.debug("SubscribeWebSocket sends feature failed.", e);
            }

            /**
             * tryLock makes a competing drain return false at once instead of waiting. A null poll
             * means the queue was emptied elsewhere. If doSendFeature throws, the lock is
             * released, the exception reaches run, and the remaining items stay queued.
             */
            boolean sendFeatures() throws Exception {
                boolean lockSuc = false;
                try {
                    lockSuc = sendLock.tryLock();
                    if (!lockSuc) {
                        return false;
                    }
                    while (!sendQueue.isEmpty()) {
                        FeatureInfo featureInfo = sendQueue.poll();
                        if (null == featureInfo) {
                            return true;
                        }
                        doSendFeature(featureInfo);
                    }
                } finally {
                    if (lockSuc) {
                        sendLock.unlock();
                    }
                }
                return true;
            }
        }

        /**
         * The converter runs before the filter, so the filter sees converted features. Either step
         * may return null, which drops the feature.
         */
        public FeatureInfo doHandleFeature(FeatureInfo featureInfoToHandle) {
            FeatureInfo tmpFeatureInfo = featureInfoToHandle;
            if (null == tmpFeatureInfo) {
                return tmpFeatureInfo;
            }
            if (null != featureConverter) {
                tmpFeatureInfo = featureConverter.convert(tmpFeatureInfo);
            }
            if (null != featureFilter) {
                tmpFeatureInfo = featureFilter.filter(tmpFeatureInfo);
            }
            return tmpFeatureInfo;
        }

        /**
         * A precomputed geoJsonStr wins, then geoJsonFeature, and otherwise the feature field is
         * converted through Converter. A null conversion drops the feature silently.
         */
        public void doSendFeature(FeatureInfo featureInfo) throws IOException {
            if (!isConnected()) {
                return;
            }
            String featureStr = featureInfo.geoJsonStr;
            if (featureStr == null) {
                if (null == featureInfo.geoJsonFeature) {
                    Feature feature = converter.fromiServerFeature(featureInfo.feature);
                    if (null == feature) {
                        return;
                    }
                    // 转换成 json 格式再给客户端..
                    featureStr = JSON.toJSONString(feature);
                } else {
                    featureStr = JSON.toJSONString(featureInfo.geoJsonFeature);
                }
            }
            // 防止FeatureInfo 在道次转换时， 发送时连接已经断开
            if (isConnected()) {
                this.getRemote().sendString(featureStr);
            }
        }

        @Override
        public void onWebSocketConnect(Session sess) {
            super.onWebSocketConnect(sess);
            // The maximum idle timeout keeps subscribers that only listen and never send from
            // being timed out.
            getSession().setIdleTimeout(Integer.MAX_VALUE);
            webSocketSet.add(this);
            connectionContainer.registerConnection(this);
        }

        @Override
        public void onWebSocketClose(int statusCode, String reason) {
            super.onWebSocketClose(statusCode, reason);
            // Close and error both remove the socket from broadcasting and shut its pools down.
            // Later submits to those pools are rejected, so such a socket cannot be reused.
            webSocketSet.remove(this);
            connectionContainer.unregisterConnection(this);
            destroy();
        }

        @Override
        public void onWebSocketError(Throwable cause) {
            super.onWebSocketError(cause);
            webSocketSet.remove(this);
            connectionContainer.unregisterConnection(this);
            destroy();
        }

        /**
         * Binary frames are ignored; only text messages update the filter.
         */
        @Override
        public void onWebSocketBinary(byte[] payload, int offset, int len) {

        }

        /**
         * Expects text like {"filterParam":{"excludeField":"[...]","geometry":{...}}}.
         * excludeField is read as a string and then parsed as a JSON string array. A missing
         * filterParam throws, and its message becomes errorMsg.
         */
        @Override
        public void onWebSocketText(String message) {
            if (StringUtils.isBlank(message)) {
                return;
            }
            String errMsg = null;
            FeatureFilterParam filterParam = null;
            try {
                JSONObject JSONObject = JSON.parseObject(message);
                JSONObject filterObj = JSONObject.getJSONObject("filterParam");

                DataFlowFilterUpdateInfo updateInfo = new DataFlowFilterUpdateInfo();
                updateInfo.filterParam = new FeatureFilterParam();

                String str = filterObj.getString("excludeField");
                updateInfo.filterParam.excludeField = JSON.parseObject(str, String[].class);

                BaseObject baseObject = GeoJsonParser.parse(filterObj.getJSONObject("geometry"));
                if (baseObject instanceof Geometry) {
                    updateInfo.filterParam.geometry = (Geometry) baseObject;
                }
                if (null != featureFilter) {
                    filterParam = featureFilter.update(updateInfo);
                }
            } catch (Exception e) {
                errMsg = e.getMessage();
            }
            // A reply is always sent. It carries the updated filter, or the current one when the
            // update failed or returned null, plus any error message. The reply is queued on
            // handleFeatureThreadPool so the write leaves the websocket callback thread.
            DataFlowFilterUpdateInfo infoToSend = new DataFlowFilterUpdateInfo();
            infoToSend.errorMsg = errMsg;
            if (null == filterParam && null != featureFilter) {
                filterParam = featureFilter.getFeatureFilterParam();
            }
            infoToSend.filterParam = filterParam;
            handleFeatureThreadPool.submit(new UpdateFilterTask(infoToSend));
        }

        /**
         * Base for writes other than features. After each write, a pending sendQueue is
         * resubmitted directly, which bypasses the one-pending limit in submitSendTask.
         */
        private abstract class AbstractWriteConnTask implements Runnable {

            @Override
            public void run() {
                try {
                    doWrite();
                } catch (Exception e) {
                    handleError(e);
                } finally {
                    if (!sendQueue.isEmpty()) {
                        sendFeatureThreadPool.submit(sendFeatureTask);
                    }
                }
            }

            abstract void handleError(Exception e);

            abstract void doWrite() throws Exception;

        }

        private class UpdateFilterTask extends AbstractWriteConnTask {
            private DataFlowFilterUpdateInfo updateInfo;

            UpdateFilterTask(DataFlowFilterUpdateInfo updateInfo) {
                this.updateInfo = updateInfo;
            }

            @Override
            void handleError(Exception e) {
                logger.debug("SubscribeWebSocket send filter info after update filter failed.", e);
            }

            @Override
            void doWrite() throws Exception {
                if (null == updateInfo) {
                    return;
                }
                try {
                    String infoStr = JSON.toJSONString(updateInfo);
                    if (isConnected()) {
                        getRemote().sendString(infoStr);
                    }
                } finally {
                    if (!sendQueue.isEmpty()) {
                        submitSendTask();
                    }
                }
            }
        }

        private class FeatureFilterFactory {
            public DataFlowFeatureFilter newInstance(Map<String, String> urlParams) {
                return new DataFlowFeatureFilter(urlParams);
            }
        }

        /**
         * Queues are cleared before shutdownNow. shutdownNow interrupts running tasks and discards
         * queued ones, so features still waiting are lost.
         */
        public void destroy() {
            sendQueue.clear();
            handleQueue.clear();
            try {
                if (null != handleFeatureThreadPool) {
                    handleFeatureThreadPool.shutdownNow();
                }
            } catch (Exception e) {
                logger.debug("Shutdown handleFeatureThreadpool failed.", e);
            }
            try {
                if (null != sendFeatureThreadPool) {
                    sendFeatureThreadPool.shutdownNow();
                }
            } catch (Exception e) {
                logger.debug("Shutdown sendFeatureThreadpool failed.", e);
            }
        }

        public WebSocketConnectionContainer<WebSocketListener> getWebSocketConnectionContainer() {
            return connectionContainer;
        }

        public void setWebSocketConnectionContainer(WebSocketConnectionContainer<WebSocketListener> webSocketConnectionContainer) {
            this.connectionContainer = webSocketConnectionContainer;
        }
    }

    /**
     * Holds the coordinate system shared by every converter this factory creates. prjCoordSys
     * stays null until configure sees complete metadata, so converters created earlier receive
     * null.
     */
    private class FeatureConverterFactory {
        private PrjCoordSys prjCoordSys;

        FeatureConverterFactory() {
        }

        void configure(DataFlowServiceSetting serviceSetting) {
            updateCoordSys(serviceSetting);
        }

        /**
         * If any link in setting, metadata or featureMetaData is missing, the previous prjCoordSys
         * is kept unchanged. Otherwise it is rebuilt from featureMetaData.epsg.
         */
        private void updateCoordSys(DataFlowServiceSetting serviceSetting) {
            if ((null == serviceSetting) || (null == serviceSetting.dataFlowServiceMetaData) || (null == serviceSetting.dataFlowServiceMetaData.featureMetaData)) {
                return;
            }
            prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(serviceSetting.dataFlowServiceMetaData.featureMetaData.epsg);
        }

        public DataFlowFeatureConverter newInstance(Map<String, String> urlParams) {
            return new DataFlowFeatureConverter(prjCoordSys, urlParams);
        }
    }
}
