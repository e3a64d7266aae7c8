/*
 * Periodically reconciles the services stored for each registered service root URL with the list
 * that root currently publishes. Each run first refreshes every root's offline flag. Roots whose
 * link contains the local-directory placeholder always count as online; other roots are probed
 * with CheckUrlTask. Then, for each root in HOSTING status, a map is built from the stored link
 * pages to their ids. Entries whose link page still appears in the fetched JSON list are removed
 * from the map, and new entries are handed to registration tasks on a fresh thread pool. Whatever
 * is left in the map is deleted.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceRootUrl;
import com.torrerio.iportal.web.commontypes.ServiceRootUrlStatus;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sf.ehcache.util.NamedThreadFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.context.ApplicationContext;

/**
 * Description: 获取服务列表的定时任务
 */
public class DynamicHarvestTask extends TimerTask {

    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = loggerFactory.getLocLogger(DynamicHarvestTask.class);
    /**
     * The component is looked up from the database context's bean factory in field initializers,
     * so that context must be ready before this task is constructed.
     */
    private IportalDatabaseContextBuilder databaseContextBuilder = IportalDatabaseContextBuilder.getInstance();
    private ApplicationContext applicationContext = databaseContextBuilder.getIportalDatabaseContext().getBeanFactory();
    private ServiceInfoComponent serviceInfoComponent = (ServiceInfoComponent) applicationContext.getBean("serviceInfoComponent");
    private GetServicesTask getServicesTask = new GetServicesTask();
    private CheckUrlTask checkUrlTask = new CheckUrlTask();
    private ExecutorServiceFactory executorServiceFactory = new ExecutorServiceFactory();

    /**
     * These package-private setters replace the collaborators created by the field initializers,
     * and they only take effect if called before run.
     */
    void setServiceInfoComponent(ServiceInfoComponent serviceInfoComponent) {
        this.serviceInfoComponent = serviceInfoComponent;
    }

    void setGetServicesTask(GetServicesTask getServicesTask) {
        this.getServicesTask = getServicesTask;
    }

    void setCheckUrlTask(CheckUrlTask checkUrlTask) {
        this.checkUrlTask = checkUrlTask;
    }

    @Override
    public void run() {
        try {
        List<ServiceRootUrl> rootUrls = serviceInfoComponent.getAllServiceRootUrls();
        if (rootUrls != null && rootUrls.size() != 0) {
            for (ServiceRootUrl serviceRootUrl : rootUrls) {
                // The offline flag is refreshed before syncing, because syncRootUrlServices reads
                // it to decide whether to register or delete anything.
                updateOfflineStatus(serviceRootUrl);
                // A null status throws NullPointerException here, which ends the whole round at
                // the catch below, including for the roots not yet visited.
                if (serviceRootUrl.status.equals(ServiceRootUrlStatus.HOSTING)) {
                    //被托管的注册地址
                    syncRootUrlServices(serviceRootUrl);
                }
            }
        }
        } catch (RuntimeException e) {
            // This round is dropped; the next scheduled run harvests again.
            logger.warn(e.getMessage(), e);
        }
    }

    private void syncRootUrlServices(ServiceRootUrl serviceRootUrl) {
        Integer serviceRootUrlId = serviceRootUrl.getId();
        List<ServiceInfo> serviceInfos = null;
        Boolean hasLocalDirectRootUrl = false;
        serviceInfos = serviceInfoComponent.getServiceInfosByRootUrl(serviceRootUrlId);
        // The user starts as a blank User. The first stored service with a non-blank userName
        // replaces it with that account. A root with no stored services gets the system user
        // instead.
        User legalUser = new User();
        Map<String, Integer> curLinkPage2ServiceInfoIDMap = new HashMap<>();
        if (serviceInfos != null && serviceInfos.size() > 0) {
            for (ServiceInfo serviceInfo : serviceInfos) {
                // If two stored services share a link page, the map keeps the id of the later one,
                // so only that id can be deleted as stale.
                curLinkPage2ServiceInfoIDMap.put(serviceInfo.linkPage, serviceInfo.id);
                // legalUser can become null when getUser finds no account, so the null check lets
                // a later service supply the user.
                if ((legalUser == null || StringUtils.isEmpty(legalUser.name)) && StringUtils.isNotBlank(serviceInfo.userName) && Manager.getInstance() != null) {
                    legalUser = Manager.getInstance().getUser(serviceInfo.userName);
                }
                if (!hasLocalDirectRootUrl) {
                    // Once any stored link page carries the placeholder, the flag stays true for
                    // the rest of the loop.
                    hasLocalDirectRootUrl = serviceInfo.linkPage.contains("${iportalDirectoryServicesRootUrl}");
                }
            }
        } else if (Manager.getInstance() != null) {
            legalUser = Manager.getInstance().getSystemUser();
        }

        // An offline root URL skips both registration and deleteStaleServiceInfos, so its stored
        // services are kept.
        if (!serviceRootUrl.getOffline()) {
            if (!hasLocalDirectRootUrl && StringUtils.isNotBlank(serviceRootUrl.getRootUrl())) {
                hasLocalDirectRootUrl = serviceRootUrl.getRootUrl().contains("${iportalDirectoryServicesRootUrl}");
            }
            // The order matters, because registerMissingServices removes still-published entries
            // from the map. deleteStaleServiceInfos must therefore run after it and sees only the
            // leftovers.
            registerMissingServices(serviceRootUrl, curLinkPage2ServiceInfoIDMap, hasLocalDirectRootUrl, legalUser);
            deleteStaleServiceInfos(curLinkPage2ServiceInfoIDMap, legalUser);
        }
    }

    private void registerMissingServices(ServiceRootUrl serviceRootUrl, Map<String, Integer> curLinkPage2ServiceInfoIDMap, Boolean hasLocalDirectRootUrl, User legalUser) {
        String rootUrl = serviceRootUrl.getRootUrl();
        String services = "";
        // A placeholder root is harvested from the current local directory URL, not from the
        // stored placeholder text.
        if (hasLocalDirectRootUrl) {
            rootUrl = LocalServicesRegister.getInstance().getLocalDirectoryServicesURL();
        }
        if (StringUtils.isBlank(rootUrl)) {
            curLinkPage2ServiceInfoIDMap.clear();
            return;
        }

        // A null or unparseable result gives no array, so the map is cleared and no stored
        // service of this root counts as stale.
        services = getServicesTask.fetchServiceList(rootUrl);
        JSONArray jsonArray = JSONArray.parseArray(services);
        if (jsonArray == null) {
            curLinkPage2ServiceInfoIDMap.clear();
            return;
        }
        // An empty array such as "[]" leaves every map entry in place, so each stored service of
        // this root is deleted afterwards.
        if (jsonArray != null && jsonArray.size() > 0) {
            ExecutorService executorService = executorServiceFactory.createExecutor();
            for (int index = 0; index < jsonArray.size(); index++) {
                JSONObject jsonService = jsonArray.getJSONObject(index);
                String linkPage = rootUrl + "/" + jsonService.getString("name");
                if (hasLocalDirectRootUrl) {
                    linkPage = "${iportalDirectoryServicesRootUrl}" + "/" + jsonService.getString("name");
                }
                //判断这个服务是否已经注册过
                if (curLinkPage2ServiceInfoIDMap.containsKey(linkPage)) {
                    // A matched entry is removed so that only services no longer published remain
                    // for deletion.
                    curLinkPage2ServiceInfoIDMap.remove(linkPage);
                    continue;
                }
                // Each unregistered service gets its own task and its own single-item rate, run on
                // the shared pool.
                IServerServiceBatchRegisterTask iServerServiceBatchRegisterTask = new IServerServiceBatchRegisterTask(jsonService, serviceRootUrl, legalUser);
                iServerServiceBatchRegisterTask.setServiceInfoComponent(serviceInfoComponent);
                iServerServiceBatchRegisterTask.setRate(new BatchTaskRate(1));
                iServerServiceBatchRegisterTask.setIsLocal(hasLocalDirectRootUrl);
                executorService.submit(iServerServiceBatchRegisterTask);
            }
            // shutdown does not wait, so registrations may still be running when the stale
            // deletions start and when run returns.
            executorService.shutdown();
        }
    }

    /**
     * Every remaining id is deleted on behalf of legalUser, which is the user chosen in
     * syncRootUrlServices.
     */
    private void deleteStaleServiceInfos(Map<String, Integer> curLinkPage2ServiceInfoIDMap, User legalUser) {
        if (curLinkPage2ServiceInfoIDMap == null || curLinkPage2ServiceInfoIDMap.size() == 0) {
            return;
        }
        Set<Map.Entry<String, Integer>> entrySet = curLinkPage2ServiceInfoIDMap.entrySet();
        for (Map.Entry<String, Integer> entry : entrySet) {
            serviceInfoComponent.deleteServiceInfo(entry.getValue(), legalUser);
        }
    }

    /**
     * The database is written only when the flag flips. For example, a root stored online whose
     * probe fails becomes offline once, and later failing probes write nothing.
     */
    private void updateOfflineStatus(ServiceRootUrl serviceRootUrl) {
        String rootUrl = serviceRootUrl.getRootUrl();
        boolean online;
        if (rootUrl.contains("${iportalDirectoryServicesRootUrl}")) {
            online = true;
        } else {
            online = checkUrlTask.check(rootUrl);
        }
        if (online) {
            if (serviceRootUrl.getOffline()) {
                serviceRootUrl.setOffline(false);
                serviceInfoComponent.updateServiceRootUrlOffline(serviceRootUrl.getId(), false);
            }
        } else {
            if (!serviceRootUrl.getOffline()) {
                serviceRootUrl.setOffline(true);
                serviceInfoComponent.updateServiceRootUrlOffline(serviceRootUrl.getId(), true);
            }
        }
    }

    void setExecutorServiceFactory(ExecutorServiceFactory executorServiceFactory) {
        this.executorServiceFactory = executorServiceFactory;
    }

    /**
     * 创建一个线程池
     */
    static class ExecutorServiceFactory {

        /**
         * A new cached pool is created on every call, and its threads carry the given name.
         */
        ExecutorService createExecutor() {
            return Executors.newCachedThreadPool(new NamedThreadFactory("doDynamicHarvestTaskExecutor"));
        }

    }

    /**
     * 获取某个REST节点下的服务列表
     */
    static class GetServicesTask {

        /**
         * Requests the CSW record before reading the JSON list, and discards its result. Returns
         * null on a blank URL or on any I/O failure, which the caller treats as no answer and keeps
         * the stored services.
         */
        String fetchServiceList(String indexUrl) {
            if (StringUtils.isNotBlank(indexUrl)) {
                try {
                    // The CSW request is made only for its side effect. Its IOException also
                    // aborts the JSON fetch and returns null.
                    UrlTool.getResourceByUrl(indexUrl + ".csw?REQUEST=GetRecordById", null);
                    return UrlTool.getPermitServiceInstance(indexUrl + ".json", null);
                } catch (ClientProtocolException e) {
                    logger.warn(e.getMessage());
                } catch (IOException e) {
                    logger.warn(e.getMessage());
                }
            }
            return null;
        }
    }
}
