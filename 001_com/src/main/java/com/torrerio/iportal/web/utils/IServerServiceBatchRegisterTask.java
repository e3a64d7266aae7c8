/*
 * Registers a single service instance taken from a server's JSON instance list. run() reads the
 * instance name and fetches that instance's CSW metadata. It then builds a ServiceInfo with
 * ServiceRegisterTools, optionally passes it through placeholder and proxy handling, and stores it
 * with the ServiceInfoComponent. In its finally block, run adds one success or one failure, plus a
 * result line, to the BatchTaskRate shared with other tasks. setRate and setServiceInfoComponent
 * must be called before run, because run uses both fields directly.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceRootUrl;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;

import java.net.MalformedURLException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class IServerServiceBatchRegisterTask extends Thread {
    private static ResourceManager resourceManager;
    private static LocLoggerFactory locLoggerFactory;
    private static final LocLogger logger;

    static {
        IServerServiceBatchRegisterTask.resourceManager = new ResourceManager(IPortalResource.class);
        IServerServiceBatchRegisterTask.locLoggerFactory = new LocLoggerFactory(IServerServiceBatchRegisterTask.resourceManager);
        logger = IServerServiceBatchRegisterTask.locLoggerFactory.getLocLogger(IServerServiceBatchRegisterTask.class);
    }

    public ServiceRootUrl serviceRootUrl;
    public JSONObject jsonObj;
    public User user;
    public Boolean isLocal;
    private BatchTaskRate rate;
    private ServiceInfoComponent serviceInfoComponent;

    public IServerServiceBatchRegisterTask(JSONObject jsonObj, ServiceRootUrl serviceRootUrl, User user) {
        // Instances default to remote; setIsLocal changes this before the task runs.
        this.isLocal = false;
        this.jsonObj = jsonObj;
        this.serviceRootUrl = serviceRootUrl;
        this.user = user;
    }

    @Override
    public void run() {
        String rootUrl = this.serviceRootUrl.getRootUrl();
        // The stored root URL may end in a slash, so it is trimmed the same way as in the batch
        // registration.
        if (rootUrl.endsWith("/")) {
            rootUrl = StringUtils.substringBeforeLast(rootUrl, "/");
        }
        String instanceName = this.jsonObj.getString("name");
        LocalServicesRegister localServicesRegister = LocalServicesRegister.getInstance();
        // Local instances fetch their metadata from the local directory URL, but the ServiceInfo
        // is still built against rootUrl.
        String xmlUrl = this.isLocal ? localServicesRegister.getLocalDirectoryServicesURL() : rootUrl;
        boolean isSuccess = false;
        try {
            final String xml = ServiceRegisterTools.getInstanceCSWMetadata(xmlUrl, instanceName);
            ServiceInfo info = ServiceRegisterTools.buildServiceInfo(xml, rootUrl, this.jsonObj, this.user);
            info.setServiceRootUrlId(this.serviceRootUrl.getId());
            // For local instances, info is passed to PlaceholderUtils together with the local
            // directory URL and the ${iportalDirectoryServicesRootUrl} token, and the returned
            // object replaces info.
            if (this.isLocal) {
                info = new PlaceholderUtils().replaceServiceInfoPlaceholder(info, localServicesRegister.getLocalDirectoryServicesURL(), "${iportalDirectoryServicesRootUrl}");
            }
            // The proxy needs the global switch, and also proxyLocalServices() when the instance
            // is local. For example, enable=true, isLocal=true and proxyLocalServices() false
            // means no proxied URL is set.
            if (this.isServiceProxyEnabled() && (!this.isLocal || ServiceProxiedUrlUtils.proxyLocalServices())) {
                this.applyServiceProxy(info);
            }
            // A false return counts as a failure even though no exception was thrown.
            isSuccess = this.serviceInfoComponent.addServiceInfo(info);
        } catch (Exception e) {
            IServerServiceBatchRegisterTask.logger.warn(e.getMessage(), e);
            isSuccess = false;
        } finally {
            // The finally block always runs, so an exception anywhere above still adds a failure
            // and an "add <name> failed!" line.
            if (isSuccess) {
                this.rate.addSuccessCount();
                this.rate.addResult(instanceName);
            } else {
                this.rate.addFailedCount();
                this.rate.addResult("add " + instanceName + " failed!");
            }
        }
    }

    private boolean isServiceProxyEnabled() {
        boolean result = false;
        final IportalSettingManager iportalSettingManager = IportalSettingManager.getInstance();
        final IportalSetting iportalSetting = iportalSettingManager.getIportalSetting();
        // If the setting or its serviceProxy block is missing, the proxy counts as disabled.
        if (iportalSetting != null && iportalSetting.serviceProxy != null) {
            result = iportalSetting.serviceProxy.enable;
        }
        return result;
    }

    /**
     * The proxied URL is derived from linkPage. A MalformedURLException reaches run's catch block
     * and marks the instance as failed.
     */
    private void applyServiceProxy(final ServiceInfo info) throws MalformedURLException {
        info.proxiedUrl = ServiceProxiedUrlUtils.getInstance().getAvailableProxiedUrl(info.linkPage);
    }

    public BatchTaskRate getRate() {
        return this.rate;
    }

    public void setRate(final BatchTaskRate rate) {
        this.rate = rate;
    }

    public void setServiceInfoComponent(final ServiceInfoComponent serviceInfoComponent) {
        this.serviceInfoComponent = serviceInfoComponent;
    }

    public void setIsLocal(final Boolean isLocal) {
        this.isLocal = isLocal;
    }
}
