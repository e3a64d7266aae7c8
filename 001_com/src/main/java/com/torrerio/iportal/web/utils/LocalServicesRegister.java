/*
 * Registers the local GIS service directory into the portal once. On the first call that has a
 * request, it resolves the directory services URL. If no service root URL is stored yet, it
 * batch-registers a placeholder root, then reads the directory's JSON listing to build and store
 * viewer maps and scenes owned by the system user. defaultStyleMapToIPortal separately clones
 * configured base maps into styled default base maps and saves a per-instance flag so each
 * instance is cloned once. The components come from the bean factory given to
 * setIportalDatabaseContext, which has to run before any registration.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.database.DatabaseContext;
import com.torrerio.iportal.web.commontypes.BatchRegisterSetting;
import com.torrerio.iportal.web.commontypes.Constant;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.ServiceRootUrl;
import com.torrerio.iportal.web.commontypes.ServiceRootUrlStatus;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.SceneInfoComponent;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.server.config.DefaultStyleMap;
import com.torrerio.server.config.IportalDefaultLocalBuildinMapSetting;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.LocalBuildinInstanceInfo;
import com.torrerio.services.security.Manager;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.slf4j.cal10n.LocLogger;
import org.springframework.context.ApplicationContext;

/**
 * 本地服务注册，单例模式
 */
public class LocalServicesRegister {

    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
	/**
	 * Messages are looked up by key in the IPortalResource bundle through this logger's resource
	 * manager.
	 */
	private static LocLogger logger = LogUtil.getLocLogger(LocalServicesRegister.class, resourceManager);
	/**
	 * Resolved from the first request that reaches registration and cached, or set directly;
	 * defaultStyleMapToIPortal trims it at its last "/services" to build thumbnail URLs.
	 */
	private String directoryServicesUrl = null;

	/**
	 * The one shared register; setInstance can replace it, and getInstance then returns the
	 * replacement.
	 */
	private static volatile LocalServicesRegister instance = null;
    /**
     * Becomes true once a stored root is found or created, and false again after a failure so the
     * next request retries.
     */
    private boolean isRegistered = false;
    private DatabaseContext databaseContext = null;
    private IportalSetting iportalSetting;
    private Manager securityManager;
    private ServiceInfoComponent serviceInfoComponent;
    private ViewerMapComponent viewerMapComponent;
    private SceneInfoComponent sceneInfoComponent;

    private ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();

    /**
     * Only the write side is used; it makes the check-then-register step in
     * registLocalServicesToIPortal run one thread at a time.
     */
    private ReentrantReadWriteLock.WriteLock writeLock = readWriteLock.writeLock();

    /**
     * Creates the register on the first call; later calls return the same object unless
     * setInstance replaced it.
     */
    public static LocalServicesRegister getInstance() {
        if (instance == null) {
            instance = new LocalServicesRegister();
        }
        return instance;
    }

    public static void setInstance(LocalServicesRegister localServicesRegister) {
        instance = localServicesRegister;
    }

	/**
	 * Components, settings and the URL stay null until the setters or the first registration fill
	 * them.
	 */
	private LocalServicesRegister() {
	}

    /**
     * 本地服务(DEFAULT版本)注册到iportal上。
     */
    public void registLocalServicesToIPortal(HttpServletRequest request) {
        // The URL is derived from the first request that arrives here and kept for all later
        // calls.
        if(directoryServicesUrl == null){
            PlaceholderUtils placeholderUtils = new PlaceholderUtils();
            directoryServicesUrl = placeholderUtils.getDirectoryServicesRootURL(request);
        }
        // isRegistered is read before locking, so a thread that waited for the lock still re-reads
        // the stored roots inside it, finds the one just created, and returns without registering
        // twice.
        if (!isRegistered) {
            writeLock.lock();
            try {
                // The root is stored as this literal token rather than the resolved address; the
                // same token is passed to the placeholder replacement for maps and scenes below.
                String localServicesRootUrl = "${iportalDirectoryServicesRootUrl}";

                ServiceRootUrl serviceRootUrl = serviceInfoComponent.getServiceRootUrlByUrl(localServicesRootUrl);

                // Any stored root counts as already registered, not only the default one: a null
                // lookup with a count of 1 still returns.
                int rootUrlCount = serviceInfoComponent.getServiceRootUrlCount();
                //代表默认的本地服务已经注册了
                if (serviceRootUrl != null || rootUrlCount > 0) {
                    isRegistered = true;
                    // The finally block still runs on this return, so the lock is released and the
                    // auto-register flag is cleared.
                    return;
                }else {
                    //当默认本地服务还没有注册过，在以上的情况下
                    BatchRegisterSetting brs = new BatchRegisterSetting();
                    brs.rootUrl = localServicesRootUrl;
                    brs.gisServerType = BatchRegisterSetting.GISServerType.SuperMap;
                    brs.status = ServiceRootUrlStatus.HOSTING;
                    brs.isLocal = true;
                    // The system user is given as the owner of the batch-registered root.
                    serviceInfoComponent.batchRegister(brs, securityManager.getSystemUser());
                    //注册本地服务
                    registLocalServices(directoryServicesUrl, request.getSession().getId());
                    registScenes(directoryServicesUrl, request.getSession().getId());

                    //将本地内置地图设为默认底图
                    if(iportalSetting != null && iportalSetting.defaultLocalBuildinMapSetting != null && iportalSetting.defaultLocalBuildinMapSetting.autoRegistLocalBuildinMap) {
                        registLocalBuildinMaps();
                    }

                    isRegistered = true;
                }

            } catch (Exception e) {
                // Any exception, including one from batchRegister, leaves isRegistered false so a
                // later request tries again.
                logger.warn( resourceManager.getMessage("IPORTALWEBHANDLER_REGISTISERVERSERVICETOIPORTAL_EXCEPTION", e.getMessage()),e);
                isRegistered = false;
            }finally {
                writeLock.unlock();
                // The flag is cleared on every path, whether success, early return or failure;
                // defaultStyleMapToIPortal requires it to be false before it does anything.
                if (null != iportalSetting && null != iportalSetting.defaultLocalBuildinMapSetting) {
                    iportalSetting.defaultLocalBuildinMapSetting.autoRegistLocalBuildinMap = false;
                }
            }
        }
    }
    /**
     * 将配置了的批量样式底图同步到样式底图
     */
    public void defaultStyleMapToIPortal() {
        // Proceeds only when the setting exists and auto-registration of built-in maps is off or
        // has already been cleared by registLocalServicesToIPortal.
        if (null != iportalSetting && null != iportalSetting.defaultLocalBuildinMapSetting
                && !iportalSetting.defaultLocalBuildinMapSetting.autoRegistLocalBuildinMap){
            // 装载配置文件中可能配置的默认底图
            ViewerMap viewerMap = null;
            DefaultStyleMap[] defaultStyleMaps;
            String instanceUrl = null;
            String directoryServicesRootUrl = null;
            // Nothing is synced when no instance list is configured.
            LocalBuildinInstanceInfo[] localBuildinInstanceInfos = iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos;
            if (null == localBuildinInstanceInfos) {
                return;
            }
            for (int i = 0, length = localBuildinInstanceInfos.length; i < length; i++){
                instanceUrl = localBuildinInstanceInfos[i].instanceName;
                // Instances with no style maps, or already marked autoRegistDefaultStyleMap, are
                // skipped; the mark is set and saved after processing, so each instance is cloned
                // once.
                if (null != localBuildinInstanceInfos[i].defaultStyleMaps
                        && localBuildinInstanceInfos[i].defaultStyleMaps.length > 0
                        && !localBuildinInstanceInfos[i].autoRegistDefaultStyleMap) {

                    defaultStyleMaps = localBuildinInstanceInfos[i].defaultStyleMaps;
                    // Removes the last "/services" and everything after it, so a value ending
                    // ".../portal/services" becomes ".../portal".
                    directoryServicesRootUrl = StringUtils.substringBeforeLast(directoryServicesUrl,"/services");
                    for (DefaultStyleMap styleMap : defaultStyleMaps){
                        // 以基础底图为模板生成批量样式底图
                        String[] split = styleMap.mapName.split(styleMap.basicMapName + "_");
                        // The template is the base map registered under this instance and base-map
                        // name; when no viewer map comes back, this style is skipped.
                        Integer iServerMapId = viewerMapComponent.getIServerMapId(instanceUrl, styleMap.basicMapName);
                        viewerMap = viewerMapComponent.getViewerMapById(iServerMapId);
                        if (null != viewerMap){
                            // The loaded template's id is cleared before the template is reused
                            // and added as the styled map.
                            viewerMap.id = null;
                            //样式底图的名称可能与显示图名不同
                            viewerMap.title = styleMap.mapName;
                            viewerMap.sourceType =  SourceType.SUPERMAP_REST_VECTOR;
                            viewerMap.thumbnail = directoryServicesRootUrl + "/web/static/img/" + split[1] + "Style.png";
                            viewerMap.isDefaultBottomMap = true;
                            List<Layer> layers = viewerMap.layers;
                            // Every layer of the copy takes the style's map name and CartoCSS and
                            // is switched to the vector source type.
                            for (Layer layer :layers){
                                layer.title = styleMap.mapName;
                                layer.cartoCSS = styleMap.mapCartoCSS ;
                                layer.type = SourceType.SUPERMAP_REST_VECTOR;
                            }
                            viewerMapComponent.addViewerMap(viewerMap);
                        }
                    }
                    // The flag is written into the shared setting's array and saved through
                    // IportalSettingManager, so later calls skip this instance.
                    iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i].autoRegistDefaultStyleMap = true;
                    IportalSettingManager.getInstance().updateIportalSetting(iportalSetting);
                }
            }
        }

    }

    /**
     * 将配置的本地内置地图设为底图
     */
    void registLocalBuildinMaps() throws ClientProtocolException, IOException {
        IportalDefaultLocalBuildinMapSetting defaultLocalBuildinMapSetting = iportalSetting.defaultLocalBuildinMapSetting;
        // Returns when the setting or its instance list is missing, the list is empty, or
        // auto-registration is off; by Java precedence the last two tests form one && clause.
        if(null == defaultLocalBuildinMapSetting
                || null == defaultLocalBuildinMapSetting.localBuildinInstanceInfos
                || !defaultLocalBuildinMapSetting.autoRegistLocalBuildinMap
                || null != defaultLocalBuildinMapSetting.localBuildinInstanceInfos
                && defaultLocalBuildinMapSetting.localBuildinInstanceInfos.length < 1  ) {
              return;
        }
          updateBottomMaps(defaultLocalBuildinMapSetting);
    }

    /**
     * 将本地地图服务注册为 iportal 地图
     */
    private void registLocalServices(String directoryServicesUrl, String sessionId) throws ClientProtocolException, IOException {

        // Appending ".json" requests the listing as JSON; a blank response, or the null returned
        // after a failed fetch, registers no maps.
        String jsonStr = fetchServicesJson(directoryServicesUrl + ".json", sessionId);
        if(StringUtils.isBlank(jsonStr)){
            return;
        }
        registViewerMaps(directoryServicesUrl, jsonStr, sessionId);
    }

    private void registViewerMaps(String directoryServicesUrl, String jsonStr, String sessionId) throws ClientProtocolException, IOException {

        List<ViewerMap> viewerMapList = new ArrayList<ViewerMap>();
        // The listing is parsed as a JSON array of service objects, each read by its "name" field.
        JSONArray services = JSON.parseArray(jsonStr);
        JSONObject service;
        for (int i = 0; i < services.size(); i++) {
            service = services.getJSONObject(i);
            //已经注册过
            if (viewerMapComponent.isLoaded(service.getString("name"))) {
                continue;
            }
            List<ViewerMap> listTmp = LayerAnalyzerUtils.buildMap(service, sessionId);
            if (listTmp != null && listTmp.size() > 0) {
                viewerMapList.addAll(listTmp);
            }
        }
        // Ownership and grants are applied to every built map before the placeholder replacement
        // and the single addViewerMaps call.
        setMapsAttributes(viewerMapList, securityManager.getSystemUser().name);
        PlaceholderUtils placeholderUtils = new PlaceholderUtils();
        viewerMapList = placeholderUtils.replaceViewerMapPlaceholder(viewerMapList, directoryServicesUrl, "${iportalDirectoryServicesRootUrl}");
        viewerMapComponent.addViewerMaps(viewerMapList);
    }

    private void registScenes(String directoryServicesUrl, String sessionId) throws ClientProtocolException, IOException {

        String jsonStr = fetchServicesJson(directoryServicesUrl + ".json", sessionId);
        if(StringUtils.isBlank(jsonStr)){
            return;
        }
        // No already-loaded check is made here; every service in the listing goes through
        // buildScene.
        JSONArray services = JSON.parseArray(jsonStr);
        List<SceneInfo> sceneInfos = new ArrayList<SceneInfo>();
        for (int i = 0; i < services.size(); i++) {
            JSONObject service = services.getJSONObject(i);
            List<SceneInfo> listTmp = ServiceRegisterTools.buildScene(service);
            if (listTmp != null && listTmp.size() > 0) {
                sceneInfos.addAll(listTmp);
            }
        }
        setScenesAttributes(sceneInfos, securityManager.getSystemUser().name);
        // Thumbnails are set before the placeholder replacement, so their token-based paths go
        // through that replacement too.
        setSceneThumbnails(sceneInfos);
        PlaceholderUtils placeholderUtils = new PlaceholderUtils();
        sceneInfos = placeholderUtils.replaceSceneInfoPlaceholder(sceneInfos, directoryServicesUrl, "${iportalDirectoryServicesRootUrl}");
        sceneInfoComponent.addSceneInfos(sceneInfos);
    }

    private void setSceneThumbnails(List<SceneInfo> sceneInfos) {
        // For a scene named "city" this gives
        // "${iportalDirectoryServicesRootUrl}/../web/static/portal/img/scene/city.png", where ".."
        // steps up from the services path.
        String base = "${iportalDirectoryServicesRootUrl}/../web/static/portal/img/scene/";
        for (SceneInfo scene : sceneInfos) {
            scene.thumbnail = base + scene.name + ".png";
        }
    }

    /**
     * Gives each scene its own new list of two grants, GUEST read and owner delete, plus the
     * system scene tag and a visit count of 0; a null list does nothing.
     */
    public void setScenesAttributes(List<SceneInfo> sceneInfoList, String userName) {
        if (sceneInfoList != null) {
            for (SceneInfo sceneInfo : sceneInfoList) {
                sceneInfo.userName = userName;
                List<IportalAuthorizeEntity> authorityList = new ArrayList<IportalAuthorizeEntity>();
                IportalAuthorizeEntity auth1 = new IportalAuthorizeEntity();
                auth1.setEntityType(IportalAuthorizeEntity.EntityType.USER);
                auth1.setEntityName("GUEST");
                auth1.setPermissionType(IportalAuthorizeEntity.PermissionType.READ);
                authorityList.add(auth1);
                IportalAuthorizeEntity auth2 = new IportalAuthorizeEntity();
                auth2.setEntityType(IportalAuthorizeEntity.EntityType.USER);
                auth2.setEntityName(userName);
                auth2.setPermissionType(IportalAuthorizeEntity.PermissionType.DELETE);
                authorityList.add(auth2);
                sceneInfo.authorizeSetting = authorityList;
                List<String> tag = new ArrayList<String>();
                tag.add(Constant.SYSTEM_SCENE_TAG);
                sceneInfo.tags = tag;
                sceneInfo.visitCount = 0;
            }
        }
    }

    /**
     * Collects the iServer map id of each configured instance-name and map-name pair, skipping
     * names with no id, and marks all of them as bottom maps in one call; an empty list is still
     * passed to that call.
     */
    private void updateBottomMaps(IportalDefaultLocalBuildinMapSetting defaultLocalBuildinMapSetting) {
        List<Integer> bottomMapIds = new ArrayList<>();
        LocalBuildinInstanceInfo[] localBuildinInstanceInfos = defaultLocalBuildinMapSetting.localBuildinInstanceInfos;
        String[] mapNames;
        for (LocalBuildinInstanceInfo info : localBuildinInstanceInfos) {
            mapNames = info.mapNames;
            if (null == mapNames || mapNames.length == 0) {
                continue;
            }
            for (String mapName : mapNames) {
                Integer iServerMapId = viewerMapComponent.getIServerMapId(info.instanceName, mapName);
                if (iServerMapId != null) {
                    bottomMapIds.add(iServerMapId);
                }
            }
        }
        viewerMapComponent.updateIsBottomMaps(bottomMapIds, true);
    }

    /**
     * Each map gets the same owner, two grants (GUEST read and owner delete), the system map tag
     * and a visit count of 0; a null list does nothing.
     */
    public void setMapsAttributes(List<ViewerMap> mapList, String userName) {
        if (mapList != null) {
            for (ViewerMap viewerMap : mapList) {
                viewerMap.setUserName(userName);
                List<IportalAuthorizeEntity> authorizeSetting = new ArrayList<IportalAuthorizeEntity>();
                IportalAuthorizeEntity auth1 = new IportalAuthorizeEntity();
                auth1.setEntityType(IportalAuthorizeEntity.EntityType.USER);
                auth1.setEntityName("GUEST");
                auth1.setPermissionType(IportalAuthorizeEntity.PermissionType.READ);
                authorizeSetting.add(auth1);
                IportalAuthorizeEntity auth2 = new IportalAuthorizeEntity();
                auth2.setEntityType(IportalAuthorizeEntity.EntityType.USER);
                auth2.setEntityName(userName);
                auth2.setPermissionType(IportalAuthorizeEntity.PermissionType.DELETE);
                authorizeSetting.add(auth2);
                viewerMap.setAuthorizeSetting(authorizeSetting);
                List<String> tags = new ArrayList<String>();
                tags.add(Constant.SYSTEM_MAP_TAG);
                viewerMap.setTags(tags);
                viewerMap.setVisitCount(0);
            }
        }
    }

    private String fetchServicesJson(String directoryServicesUrl, String sessionId) {
        //获取服务目录的 JSON 内容，失败时返回 null
        String jsonStr = null;
        try {
            // Any exception from the request is logged and becomes a null result, which callers
            // treat the same as a blank response.
            jsonStr = UrlTool.getPermitServiceInstance(directoryServicesUrl, sessionId);
        } catch(Exception e) {
            logger.warn( resourceManager.getMessage("IPORTALWEBHANDLER_GETLOCALSERVICES_EXCEPTION"), e);
        }
        return jsonStr;
    }

    public void setIsRegistered(Boolean value){
        // Passing false makes the next request check the store and register again; a null Boolean
        // fails when it is unboxed.
        isRegistered = value;
    }

    public void setIportalDatabaseContext(DatabaseContext databaseContext) {
        this.databaseContext = databaseContext;
        // Must run before registration: the three components are taken by bean name from this
        // context's factory, and the security manager singleton is fetched.
        ApplicationContext context = this.databaseContext.getBeanFactory();
        this.serviceInfoComponent = (ServiceInfoComponent)context.getBean("serviceInfoComponent");
        this.viewerMapComponent = (ViewerMapComponent)context.getBean("viewerMapComponent");
        this.sceneInfoComponent = (SceneInfoComponent)context.getBean("sceneInfoComponent");

        this.securityManager = Manager.getInstance();
    }

    /*
        设置iportalSetting
         */
    public void setIportalSetting(IportalSetting iportalSetting) {
        this.iportalSetting = iportalSetting;
    }

    /**
     * 设置 ServiceInfoComponent 的实例化
     */
    public void setServiceInfoComponent(ServiceInfoComponent serviceInfoComponent) {
        // Replaces only the service component; the map and scene components still come from
        // setIportalDatabaseContext.
        this.serviceInfoComponent = serviceInfoComponent;
        this.securityManager = Manager.getInstance();
    }

    public String getLocalDirectoryServicesURL() {
        return this.directoryServicesUrl;
    }

    public void setLocalDirectoryServicesURL(String directoryServicesUrl) {
        this.directoryServicesUrl = directoryServicesUrl;
    }

}
