/*
 * Registers every service instance that a server's root directory lists, running one concurrent
 * task per instance. The method trims the root URL, looks up or creates its root-URL record,
 * requests the directory's CSW GetRecordById endpoint and its JSON instance list, then gives each
 * JSON entry to an IServerServiceBatchRegisterTask. All tasks share one BatchTaskRate. That rate
 * is returned at once, so callers read progress from it while the tasks are still running.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.BatchRegisterSetting;
import com.torrerio.iportal.web.commontypes.ServiceRootUrl;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sf.ehcache.util.NamedThreadFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class IServerServiceBatchRegisterImpl extends AbstractServiceBatchRegister {
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(resourceManager);
    private static final LocLogger logger = locLoggerFactory.getLocLogger(IServerServiceBatchRegisterImpl.class);

    @Override
    public BatchTaskRate batchRegister(BatchRegisterSetting setting, User user) {
        if(setting.rootUrl.endsWith("/")) {
            setting.rootUrl = StringUtils.substringBeforeLast(setting.rootUrl,"/");
        }
        ServiceRootUrl serviceRootUrl = serviceInfoComponent.getOrCreateServiceRootUrl(setting.rootUrl, setting.status);
        String iserverRootUrlCSW = null;
        String iserverRootUrlJSON = null;
        String json=null;
        // Local registration reads the instance list from the local directory services URL, while
        // setting.rootUrl still names the root-URL record.
        if (setting.isLocal) {
            LocalServicesRegister localServicesRegister = LocalServicesRegister.getInstance();
            iserverRootUrlCSW = localServicesRegister.getLocalDirectoryServicesURL();
            // The JSON URL is built before the CSW suffix is appended; in the other order the JSON
            // URL would carry the CSW query.
            iserverRootUrlJSON = iserverRootUrlCSW + ".json";
            iserverRootUrlCSW += ".csw?REQUEST=GetRecordById";
        } else {
            iserverRootUrlCSW = setting.rootUrl+".csw?REQUEST=GetRecordById";
            iserverRootUrlJSON = setting.rootUrl+".json";
        }
        // Network failures are only logged, and json keeps whatever value it had, which may be
        // null.
        try {
            UrlTool.getResourceByUrl(iserverRootUrlCSW,null);
            json = UrlTool.getPermitServiceInstance(iserverRootUrlJSON,null);
        } catch (ClientProtocolException e) {
            logger.warn(e.getMessage());
        } catch (IOException e) {
            logger.warn(e.getMessage());
        }
        JSONArray services = JSONArray.parseArray(json);
        // If there is no parsed array, the count is zero and an empty rate is returned without
        // starting any threads.
        int taskCount = services!=null?services.size():0;
        BatchTaskRate rate = new BatchTaskRate(taskCount);
        if (taskCount == 0) {
            return rate;
        }
        // A cached pool adds threads as needed, so all entries may run at the same time; each
        // thread name uses the given prefix.
        ExecutorService es = Executors.newCachedThreadPool(new NamedThreadFactory("BatchRegisterServiceTaskExecutor"));
        for (int i = 0; i < services.size(); i++) {
            JSONObject json1 = services.getJSONObject(i);
            // Each task gets its own JSON entry but shares serviceRootUrl, user, the component and
            // rate with the other tasks.
            IServerServiceBatchRegisterTask registerTask = new IServerServiceBatchRegisterTask(json1, serviceRootUrl, user);
            registerTask.setServiceInfoComponent(serviceInfoComponent);
            registerTask.setIsLocal(setting.isLocal);
            registerTask.setRate(rate);
            es.submit(registerTask);
        }
        // shutdown refuses new tasks but lets the submitted ones finish; it does not wait for
        // them.
        es.shutdown();
        return rate;
    }
}
