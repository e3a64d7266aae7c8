/*
 * Registers a single published service instance from the local service directory, in the
 * background. Each harvest call starts a new thread, and these threads run one at a time on the
 * singleton's lock. A thread first resolves the local root URL and polls the instance URL for up
 * to two minutes. It proceeds only for a user with the ADMIN or PORTAL_USER role, taken from the
 * Shiro subject bound to that thread. Next it skips instances already registered under their
 * placeholder link. Otherwise it builds and stores the ServiceInfo, then the instance's maps and,
 * for REALSPACE services, its scenes. The components are injected through setters, and any that is
 * null causes its step to be skipped.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.SceneInfoComponent;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.slf4j.cal10n.LocLogger;

public class HarvestSingleServiceManager {
    private static ResourceManager resourceManager=new ResourceManager(IPortalResource.class);
    private static LocLogger logger= LogUtil.getLocLogger(HarvestSingleServiceManager.class,resourceManager);
    /**
     * The timeout is 120000 ms, or two minutes, measured from the first probe.
     */
    private static final long timeoutMillis = 120000;

    /**
     * Because the manager is a singleton, this lock means only one harvest thread does its work at
     * a time process-wide.
     */
    private ReentrantLock lock = new ReentrantLock();

    private static HarvestSingleServiceManager instance = new HarvestSingleServiceManager();
    private ServiceInfoComponent serviceInfoComponent = null;
    private ViewerMapComponent viewerMapComponent = null;
    private SceneInfoComponent sceneInfoComponent = null;

    private HarvestSingleServiceManager() {}

    public static HarvestSingleServiceManager getInstance() {
        return instance;
    }

    public void setServiceInfoComponent(ServiceInfoComponent serviceInfoComponent) {
        this.serviceInfoComponent = serviceInfoComponent;
    }

    public void setViewerMapComponent(ViewerMapComponent viewerMapComponent) {
        this.viewerMapComponent = viewerMapComponent;
    }

    public void setSceneInfoComponent(SceneInfoComponent sceneInfoComponent) {
        this.sceneInfoComponent = sceneInfoComponent;
    }

    /**
     * The call returns at once and gives no result; the outcome is only logged.
     */
    public void harvest(String instanceName) {
        HarvestSingleServiceTask task = new HarvestSingleServiceTask(instanceName);
        task.start();
    }

    /**
     * Polls every 100 ms and returns true on the first successful check. The elapsed time includes
     * how long each check itself takes. An interrupt is logged and polling continues.
     */
    private boolean waitUntilReachable(String url) {
        CheckUrlTask checkUrlTask = new CheckUrlTask();
        boolean reachable = checkUrlTask.check(url);
        long startTime = System.currentTimeMillis();

        while (!reachable) {
            if (System.currentTimeMillis() - startTime > timeoutMillis) {
                return false;
            }

            reachable = checkUrlTask.check(url);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                logger.debug(e.getMessage(),e);
            }
        }

        return true;
    }

    private class HarvestSingleServiceTask extends Thread {
        private String instanceName = null;

        HarvestSingleServiceTask(String instanceName) {
            this.instanceName = instanceName;
        }

        @Override
        public void run() {
            // The lock is held through the reachability wait, so a slow instance can hold later
            // harvests back for up to two minutes.
            lock.lock();
            try {
                String rootUrl = LocalServicesRegister.getInstance().getLocalDirectoryServicesURL();
                if (rootUrl == null) {
                    return;
                }

                String instanceUrl = rootUrl + "/" + instanceName;
                if (!waitUntilReachable(instanceUrl)) {
                    return;
                }

                // ThreadContext is bound per thread, so this returns unless a subject is bound to
                // this new thread.
                Subject subject = ThreadContext.getSubject();
                if (null == subject) {
                    return;
                }

                // The principal's string form is used as the user name.
                String userName = subject.getPrincipal().toString();
                User user = Manager.getInstance().getUser(userName);
                if (user == null) {
                    return;
                }
                if (null != user && !user.isRole("ADMIN") && !user.isRole("PORTAL_USER")) {
                    return;
                }

                PlaceholderUtils placeholderUtils = new PlaceholderUtils();

                if (serviceInfoComponent == null) {
                    return;
                }

                boolean isRegistered = serviceInfoComponent.isRegistered(StringUtils.replace(instanceUrl, rootUrl, "${iportalDirectoryServicesRootUrl}"), user.name);

                try {
                    if (isRegistered) {
                        return;
                    }
                    JSONObject instanceJSONObject = ServiceRegisterTools.getInstanceJSONObject(rootUrl, instanceName);

                    if (instanceJSONObject != null) {
                        ServiceInfo serviceInfo = ServiceRegisterTools.buildServiceInfo(ServiceRegisterTools.getInstanceCSWMetadata(rootUrl, instanceName), rootUrl, instanceJSONObject, user);
                        // The service is attached to the root URL record stored under the
                        // placeholder, not the concrete URL.
                        serviceInfo.setServiceRootUrlId(serviceInfoComponent.getServiceRootUrlByUrl("${iportalDirectoryServicesRootUrl}").getId());
                        // The concrete root is swapped for the placeholder after the ServiceInfo
                        // is built, so the stored URLs do not depend on the current address.
                        placeholderUtils.replaceServiceInfoPlaceholder(serviceInfo, rootUrl, "${iportalDirectoryServicesRootUrl}");
                        String addStatus = serviceInfoComponent.addServiceInfo(serviceInfo) ? "succeed" : "failed";
                        logger.debug("harvest instance " + instanceUrl + " " + addStatus);

                        if (viewerMapComponent != null) {
                            List<ViewerMap> viewerMaps = null;
                            // Maps are built only when the component does not report this instance
                            // as already loaded.
                            if (!viewerMapComponent.isLoaded(instanceName)) {
                                viewerMaps = LayerAnalyzerUtils.buildMap(instanceJSONObject, null);
                            }
                            LocalServicesRegister.getInstance().setMapsAttributes(viewerMaps, user.name);
                            List<ViewerMap> viewerMaps1 = placeholderUtils.replaceViewerMapPlaceholder(viewerMaps, rootUrl, "${iportalDirectoryServicesRootUrl}");
                            String addMapStatus = viewerMapComponent.addViewerMaps(viewerMaps1) ? "succeed" : "failed";
                            logger.debug("harvest instance " + instanceUrl + "'s maps " + addMapStatus);
                        }

                        // Scenes are harvested only for REALSPACE services and only when a scene
                        // component is set.
                        if (SourceType.REALSPACE.equals(serviceInfo.type) && sceneInfoComponent != null) {
                            List sceneInfos = ServiceRegisterTools.buildScene(instanceJSONObject);
                            LocalServicesRegister.getInstance().setScenesAttributes(sceneInfos, user.name);
                            PlaceholderUtils placeholderUtils1 = new PlaceholderUtils();
                            List sceneInfos1 = placeholderUtils1.replaceSceneInfoPlaceholder(sceneInfos, rootUrl, "${iportalDirectoryServicesRootUrl}");
                            String addSceneStatus = sceneInfoComponent.addSceneInfos(sceneInfos1) ? "succeed" : "failed";
                            logger.debug("harvest instance " + instanceUrl + "'s scenes " + addSceneStatus);
                        }
                    }
                } catch (ClientProtocolException e) {
                    logger.warn(e.getMessage(), e);
                } catch (IOException e) {
                    logger.warn(e.getMessage(), e);
                }
            } finally {
                // Unlocking in finally also covers every early return above.
                lock.unlock();
            }
        }
    }
}
