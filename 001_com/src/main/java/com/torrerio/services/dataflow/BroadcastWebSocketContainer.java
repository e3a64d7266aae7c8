/*
 * Accepts features to broadcast in two ways: Java callers pass GeoJSON Feature arrays, and admin
 * WebSocket clients send JSON text. Each feature is wrapped in a FeatureInfo, and a broadcast task
 * for it is queued on a single worker thread. The task factory supplied at construction decides
 * where each task delivers its feature; this class only parses, skips nulls and queues. Broadcast
 * sockets come from an inner factory whose one connection container registers each socket on
 * connect and removes it on close. destroy stops the worker.
 */
package com.torrerio.services.dataflow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.services.ietf.geojson.Feature;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.eclipse.jetty.websocket.api.annotations.WebSocket;
import org.slf4j.cal10n.LocLogger;

public class BroadcastWebSocketContainer {
    private static final ResourceManager resource = new ResourceManager(DataFlowResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(BroadcastWebSocketContainer.class, resource);

    private BroadcastWebSocketFactory factory;
    private BroadcastTaskFactory taskFactory;

    private ExecutorService executor;
    private LinkedBlockingQueue<Runnable> taskQueue;

    public BroadcastWebSocketContainer(BroadcastTaskFactory broadcastTaskFactory) {
        factory = new BroadcastWebSocketFactory();
        this.taskQueue = new LinkedBlockingQueue<Runnable>();
        // One core and one maximum thread over an unbounded queue, so tasks run one at a time in
        // submission order and submit does not reject for lack of capacity; the 15-second
        // keep-alive only affects threads above the core count, and there are none.
        executor = new ThreadPoolExecutor(1, 1, 15, TimeUnit.SECONDS, taskQueue);

        this.taskFactory = broadcastTaskFactory;
    }

    /**
     * Returns at once on a null or empty array. Null elements are skipped, and each other feature
     * becomes its own task, so an array of three features with one null yields two queued
     * broadcasts.
     */
    public void broadcast(Feature[] geojsonFeatures) {
        if (ArrayUtils.isEmpty(geojsonFeatures)) {
            return;
        }
        for (Feature geojsonFeature : geojsonFeatures) {
            if (geojsonFeature != null) {
                FeatureInfo featureInfo = new FeatureInfo();
                featureInfo.geoJsonFeature = geojsonFeature;
                executor.submit(taskFactory.createTask(featureInfo));
            }
        }
    }

    /**
     * Each call creates a new socket bound to the factory's shared connection container; the
     * socket adds itself to that container only when a client connects.
     */
    public WebSocketListener generateBroadcastConnection() {
        return this.factory.newInstance();
    }

    /**
     * shutdownNow interrupts the running task and discards the queued ones, so features not yet
     * broadcast are dropped.
     */
    public void destroy() {
        if (this.executor != null) {
            this.executor.shutdownNow();
        }
    }

    /**
     * 广播 Feature(content) WebSocket 工厂
     */
    private class BroadcastWebSocketFactory {
        /**
         * Created once per factory, and the factory once per container, so all broadcast sockets
         * of one container share this connection set.
         */
        TextWebSocketConnectionContainer connectionContainer;

        BroadcastWebSocketFactory() {
            this.connectionContainer = new TextWebSocketConnectionContainer();
        }

        public WebSocketListener newInstance() {
            return new BroadcastWebSocket(connectionContainer);
        }
    }

    /**
     * 广播 Feature(content) WebSocket
     */
    @WebSocket(maxTextMessageSize = Integer.MAX_VALUE)
    private class BroadcastWebSocket extends WebSocketAdapter {
        private WebSocketConnectionContainer<WebSocketListener> connectionContainer;

        public BroadcastWebSocket(WebSocketConnectionContainer<WebSocketListener> webSocketConnectionContainer) {
            setWebSocketConnectionContainer(webSocketConnectionContainer);
        }

        public void setWebSocketConnectionContainer(WebSocketConnectionContainer<WebSocketListener> webSocketConnectionContainer) {
            this.connectionContainer = webSocketConnectionContainer;
        }

        @Override
        public void onWebSocketConnect(Session sess) {
            super.onWebSocketConnect(sess);
            // Runs after the superclass call, which stores the session that getSession returns.
            // Raises the idle timeout to Integer.MAX_VALUE milliseconds, so a quiet broadcasting
            // client is not closed for inactivity.
            this.getSession().setIdleTimeout(Integer.MAX_VALUE);
            connectionContainer.registerConnection(this);
        }

        @Override
        public void onWebSocketClose(int statusCode, String reason) {
            super.onWebSocketClose(statusCode, reason);
            connectionContainer.unregisterConnection(this);
        }

        @Override
        public void onWebSocketError(Throwable cause) {
            super.onWebSocketError(cause);
        }

        @Override
        public void onWebSocketBinary(byte[] payload, int offset, int len) {

        }

        @Override
        public void onWebSocketText(String message) {
            try {
                // Text starting with '[' is read as an array of feature objects, and anything else
                // as a single object. On a parse failure or other exception the error is logged at
                // debug level and the rest of the message is dropped; array elements submitted
                // before the failure stay queued.
                if (StringUtils.startsWith(message, "[")) {
                    JSONArray array = JSON.parseArray(message);
                    int size = array.size();
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        // Null is passed as the raw text, so each element is re-serialized on its
                        // own instead of reusing the whole array string.
                        submitObject(jsonObject, null);
                    }
                } else {
                    JSONObject jsonObject = JSON.parseObject(message);
                    // The original message is passed along, so a single-object broadcast keeps the
                    // client's exact text as its GeoJSON string.
                    submitObject(jsonObject, message);
                }
            } catch (Exception e) {
                logger.debug("Broadcast error.", e);
            }
        }

        /**
         * Drops null objects and objects from which no GeoJSON feature can be read. Otherwise it
         * stores the parsed feature and a GeoJSON string: the given text when not blank, else the
         * object's re-serialized form.
         */
        private void submitObject(JSONObject jsonObject, String geoJsonStr) {
            if (jsonObject == null) {
                return;
            }
            if (FeatureInfo.getGeoJsonFeature(jsonObject) == null) {
                return;
            }
            FeatureInfo featureInfo = new FeatureInfo();
            featureInfo.geoJsonFeature = FeatureInfo.getGeoJsonFeature(jsonObject);
            if (StringUtils.isBlank(geoJsonStr)) {
                featureInfo.geoJsonStr = jsonObject.toJSONString();
            } else {
                featureInfo.geoJsonStr = geoJsonStr;
            }
            // Queued on the outer container's single worker, the same one broadcast(Feature[])
            // uses, so socket and API broadcasts share one order.
            executor.submit(taskFactory.createTask(featureInfo));
        }
    }
}
