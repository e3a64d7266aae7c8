/*
 * Keeps a shared list of relay services by polling every configured remote service for its service
 * list on a background timer. applySetting, called from the constructor and from refresh, replaces
 * the setting and restarts the timer, or empties the list when relaying is disabled. Each timer
 * run fetches "<serviceURL>.json" from every remote service, parses the JSON array into
 * RelayServiceInfo objects and swaps in the whole new list under the write lock. Readers get a
 * copy under the read lock, so they never see a list while it is being built.
 */
package com.torrerio.server.impl.relay;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.config.RelayServiceInfo;
import com.torrerio.server.config.RelayServiceSetting;
import com.torrerio.server.config.RemoteService;
import com.torrerio.services.util.ProductTypeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.Client;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Protocol;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 远程服务获取类<br>
 * 通过定时器方式，从远程服务配置地址，获取远程服务信息（RelayServiceInfo）。<br>
 * 定时器：默认间隔1分钟，单线程。<br>
 * <p>
 */
public class RelayServicesGetter {

    private static final String TIMER_NAME = "iexpress_relayServicesGetTask";
    /**
     * One minute in milliseconds, used when the configured interval is zero or negative.
     */
    private static final int DEFAULT_UPDATE_INTERVAL = 1 * 60 * 1000;

    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(RelayServicesGetter.class);
    /**
     * Replaced as a whole by each timer run rather than changed in place, so a copy taken by
     * getRelayServices stays consistent.
     */
    private volatile List<RelayServiceInfo> relayServiceInfos = Collections.emptyList();
    private RelayServiceSetting setting;
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private Timer timer = null;

    public RelayServicesGetter(RelayServiceSetting setting) {
        applySetting(setting);
    }

    public List<RelayServiceInfo> getRelayServices() {
        lock.readLock().lock();
        try {
            // Returns a copy, so callers may change the result without affecting the shared list.
            return new ArrayList<RelayServiceInfo>(relayServiceInfos);
        } finally {
            lock.readLock().unlock();
        }
    }

    public void refresh(RelayServiceSetting setting) {
        applySetting(setting);
    }

    private void applySetting(RelayServiceSetting setting) {
        this.setting = setting;
        // Any previous timer is cancelled first, so at most one polling timer runs per instance.
        cancelTimer();
        if (this.setting != null && this.setting.enabled && ProductTypeUtil.getProductType().equals(ProductTypeUtil.ProductType.iExpress)) {
            // A daemon timer, so it does not keep the JVM alive; the first run starts at once with
            // delay 0.
            timer = new Timer(TIMER_NAME, true);
            timer.schedule(new RelayServicesGetTask(), 0L, setting.updateInterval > 0 ? setting.updateInterval : DEFAULT_UPDATE_INTERVAL);
        } else {
            clearServices();
        }
    }

    public void dispose() {
        try {
            // Holding the write lock while cancelling waits for readers and any running swap to
            // finish first.
            lock.writeLock().lock();
            cancelTimer();
        } finally {
            lock.writeLock().unlock();
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void clearServices() {
        lock.writeLock().lock();
        try {
            relayServiceInfos.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    private class RelayServicesGetTask extends TimerTask {

        private Client client = new Client(new Context(), Protocol.HTTP);

        public RelayServicesGetTask() {
            client.getContext().getLogger().setLevel(Level.OFF);
        }

        /**
         * Stops the HTTP client as well when this task is cancelled; a failure to stop is logged
         * and the cancel result is still returned.
         */
        @Override
        public boolean cancel() {
            boolean cancel = super.cancel();
            try {
                client.stop();
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
            return cancel;
        }

        @Override
        public void run() {
            // The setting is read on every run, so a later applySetting changes which services the
            // next run uses.
            List<RemoteService> remoteServices = setting.remoteServices;
            if (remoteServices == null || remoteServices.isEmpty()) {
                clearServices();
            } else {
                List<RelayServiceInfo> relayServiceInfos = new ArrayList();
                for (RemoteService remoteService : remoteServices) {
                    String serviceUrl = remoteService.serviceURL + ".json";
                    if (StringUtils.isNoneBlank(remoteService.token)) {
                        serviceUrl = serviceUrl + "?token=" + remoteService.token;
                    }
                    Request request = new Request(Method.GET, serviceUrl);
                    Response response = client.handle(request);
                    // A service that answers with an error status or an empty body adds nothing,
                    // and the run goes on with the next one.
                    if (response.getStatus().isError()) {
                        response.release();
                        continue;
                    }
                    String json = response.getEntityAsText();
                    response.release();
                    if (StringUtils.isBlank(json)) {
                        continue;
                    }
                    try {
                        // If parsing fails, nothing from that service is added, because
                        // parseServices throws before returning its list.
                        relayServiceInfos.addAll(parseServices(json, remoteService));
                    } catch (JSONException e) {
                        // a remote service whose list cannot be parsed is skipped
                    }
                }
                lock.writeLock().lock();
                try {
                    // Swaps the full new list in at once, so services that failed this run
                    // disappear from the list until a later run succeeds.
                    RelayServicesGetter.this.relayServiceInfos = relayServiceInfos;
                } finally {
                    lock.writeLock().unlock();
                }
            }
        }

        /**
         * 解释远程服务列表返回的服务定义
         * @param json
         * @param remoteService
         */
        private List<RelayServiceInfo> parseServices(String json, RemoteService remoteService) throws JSONException {
            List<RelayServiceInfo> serviceInfos = new ArrayList();
            // Expects a JSON array of objects, each with string fields "name", "componentType" and
            // "interfaceType"; a missing field throws JSONException and discards this whole
            // response.
            JSONArray serviceArray = new JSONArray(json);
            for (int i = 0; i < serviceArray.length(); i++) {
                JSONObject serviceObject = serviceArray.getJSONObject(i);
                RelayServiceInfo relayService = new RelayServiceInfo();
                relayService.serviceName = serviceObject.getString("name");
                relayService.componentType = serviceObject.getString("componentType");
                relayService.interfaceType = serviceObject.getString("interfaceType");
                relayService.remoteService = remoteService;
                // Entries equal to one already added, by RelayServiceInfo.equals, are dropped, so
                // duplicates are only removed within one remote service.
                if (!serviceInfos.contains(relayService)) {
                    serviceInfos.add(relayService);
                }
            }
            return serviceInfos;
        }
    }
}
