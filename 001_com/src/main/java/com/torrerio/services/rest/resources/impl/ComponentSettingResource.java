/*
 * Serves a single component setting, named by util.getComponentName. GET reads the global setting
 * through util.getServerConfiguration, and PUT, create and DELETE change it through the
 * ServerConfiguration from util.getConfiguration. Before writing, update compares the stored entry
 * with the body, so that name, interface and provider changes are each written to the operation
 * log with the caller's details. Deletion first revokes the instance authorisations for each of
 * the component's interfaces and then removes the setting. The page variable map reports the
 * cache-related capabilities of a Map component and whether it supports multiple instances.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.api.MultiWorkerConfiguration;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.Manager;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 单项组件服务配置提供对资源 {componentName} 的控制功能。支持 GET（获取资源）、HEAD（检查资源）、DELETE（删除资源）、PUT（更新资源）
 * 操作。
 *
 */
public class ComponentSettingResource extends ManagerResourceBase {
    private ResourceManager                  resourceManager            = ManagementResourceUtil.getResourceManager();
    private String                    componentName;
    static ResourceManager            sharedResourceManager;
    static LocLogger                  logger;
    /**
     * Static fields initialize in textual order, so operationResourceManager must stay declared
     * before operationLogger, which is built from it.
     */
    private static OperationResourceManager  operationResourceManager   = ManagementResourceUtil.getOperationResourceManager();
    static LocLogger                  operationLogger                   = LogUtil.getLocLogger(
            ComponentSettingResource.class, operationResourceManager);
    private ServerConfiguration configuration            ;
    /**
     * Caller details read from the request; they are appended to every operation log line.
     */
    private OperationLogBasicInfo      opLogInfo;
    /**
     * Answers whether this component supports multiple instances, for the page variable map.
     */
    private MultiWorkerConfiguration         multiWorkerConfiguration;


    static {
        sharedResourceManager = ManagementResourceUtil.getResourceManager();
        logger = LogUtil.getLocLogger(ComponentSettingResource.class, sharedResourceManager);
    }

    public ComponentSettingResource(Context context, Request request, Response response) {
        super(context, request, response);
        this.configuration = null;

        opLogInfo = ManagementUtil.getOpLogBasicInfo(request);
        buildBaseVariableMap();
    }

    private void buildBaseVariableMap() {
        setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT", "DELETE"));

        componentName = util.getComponentName(getRequest());
        multiWorkerConfiguration = util.getMultiWorkerConfiguration();
        configuration = util.getConfiguration();
    }

    @Override
    public final boolean isResourceExist() {
        // Existence depends only on the global lookup by the URL's component name.
        return null != findComponentSetting(componentName);
    }

    @Override
    public Object getResourceContent() {
        return findComponentSetting(componentName);
    }

    @Override
    public final Object getRequestEntityObject() {
        // Decoding the body into a ComponentSetting is delegated to util.
        return util.getRequestEntityObject(this, ComponentSetting.class);
    }

    public final void checkRequestEntityObjectValid(Object obj) {
        if (obj == null) {
            String errMsg = resourceManager.getMessage("ComponentSettingResource.checkRequestEntityObjectValid.argument.null");
            HttpException exception = new HttpException(errMsg);
            exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exception;
        }

        String id = ((ComponentSetting) obj).name;

        // Empty names are rejected as well as null ones. Unlike the ref resource, the name may
        // differ from the URL name, and update then logs the difference as a rename.
        if (id == null || id.equals("")) {
            String msg = resourceManager.getMessage("ComponentSettingResource.checkRequestEntityObjectValid.name.null");
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, msg);
        }
    }

    @Override
    public final void update(Object obj) {
        // The change flags are computed against the stored entry before updateComponentSetting
        // runs, because the old values are compared here and not afterwards. If no stored entry
        // matches componentName, every flag stays false and only the generic change line is
        // logged.
        ComponentSetting settingRef = (ComponentSetting) obj;
        List<ComponentSetting> list = configuration.listComponentSettings();

        boolean nameChange = false;
        boolean interfaceNamesChange = false;
        boolean providersChange = false;

        for (ComponentSetting comSetting : list) {
            if (comSetting.name != null && comSetting.name.equals(componentName)) {
                nameChange = !comSetting.name.equals(settingRef.name);
                // The stored interfaceNames and providers are the receivers of equals here, so
                // they must be non-null; a null in the body simply counts as a change.
                interfaceNamesChange = !comSetting.interfaceNames.equals(settingRef.interfaceNames);
                providersChange = !comSetting.providers.equals(settingRef.providers);
            }
        }

        // The write is keyed by the URL name, while the body carries the possibly new name.
        configuration.updateComponentSetting(componentName, settingRef);

        // 改变名称
        if (nameChange) {
            operationLogger.info(
            		operationResourceManager.getMessage("ComponentSettingResource.update.nameChange", new String[] { componentName, settingRef.name })
                            + opLogInfo);
        }

        // 改变接口
        if (interfaceNamesChange) {
            operationLogger.info(
                    operationResourceManager.getMessage("ComponentSettingResource.update.interfaceChange", new String[] { settingRef.name,
                    		settingRef.interfaceNames })
                            + opLogInfo);
        }

        // 改变提供者
        if (providersChange) {
            // An empty providers string is logged as the text "null".
            operationLogger.info(operationResourceManager.getMessage("ComponentSettingResource.update.providerChange", new String[] {
            		settingRef.name, settingRef.providers.equals("") ? "null" : settingRef.providers }) + opLogInfo);
        }
        // One generic change line is logged on every update, after any specific lines.
        operationLogger.info(operationResourceManager.getMessage("ComponentSettingResource.update.change", settingRef.name) + opLogInfo);

    }

    @Override
    public final void doDelete() {
        // 删除资源
        String[] interfaceNames = org.apache.commons.lang3.StringUtils.split(
        		configuration.getComponentSetting(componentName).interfaceNames, ',');
        // Each interface is prefixed with the component name to form an instance id; for example,
        // "map" with "rest,wms" gives "map/rest" and "map/wms".
        for (int i = 0; i < interfaceNames.length; i++) {
            interfaceNames[i] = componentName + "/" + interfaceNames[i];
        }
        // Authorisations are revoked before the setting is removed.
        Manager.getInstance().deleteInstanceAuthorisation(interfaceNames);

        configuration.removeComponentSetting(componentName);

    }

    @Override
    public final RequestEntityParamInfo getRequestEntityParamInfo(Method mehod) {
        if (mehod == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("ComponentSettingResource.getRequestEntityParamInfo.argument.method.null"));
        }
        // Only PUT has a described body, mapped from ComponentSetting's fields; every other method
        // returns null.
        if (mehod.equals(Method.PUT)) {
            RequestEntityParamInfo paramInfo = new RequestEntityParamInfo();
            paramInfo.indiscerptible = false;
            paramInfo.fieldMapping = getFieldMappingForClass(ComponentSetting.class);
            return paramInfo;
        }
        return null;
    }

    // 根据服务名查找对应配置
    private ComponentSetting findComponentSetting(String name) {
        // Reads go through util.getServerConfiguration, not through the configuration field used
        // for writes.
        return util.getServerConfiguration().getComponentSetting(name);
    }

    @Override
    public final void create(Object obj) {
        ComponentSetting settingRef = (ComponentSetting) obj;
        // The decoded setting is added to the configuration as sent.
        configuration.addComponentSetting(settingRef);
    }

    @Override
    public final Map getCustomVariableMap() {
        // Starts from the base class's map with content. It adds supportCacheInfos as JSON only
        // when at least one capability is found, and it always adds isMultiInstanceSupported as
        // "true" or "false".
        Map map = new HashMap();
        map.putAll(super.getCustomVariableMapWithContent());

        if (getMapCapabilityNames().size() > 0) {
            map.put("supportCacheInfos", JsonConverter.toJson(getMapCapabilityNames()));
        }
        map.put("isMultiInstanceSupported", String.valueOf(multiWorkerConfiguration.supportMultiInstance(componentName)));

        return map;
    }

    /**
     * 获取地图服务能力名称列表
     * 
     * @return
     */
    private List<String> getMapCapabilityNames() {
        // Collects the distinct names among Cache, UTFGrid and VectorTile that any map of the
        // running component supports, in first-seen order. For example, maps m1 (Cache) and m2
        // (Cache, VectorTile) give [Cache, VectorTile]. The list is empty when the component is
        // not loaded or is not a Map.
        List<String> mapCapabilityNamesList = new ArrayList<String>();
        Map<?, ?> allComponents = util.getServerManager().getAllComponents();
        Object component = allComponents.get(componentName);
        // The instanceof test also screens out a null result when no component of that name is
        // loaded.
        if (component instanceof com.torrerio.services.components.Map) {
            com.torrerio.services.components.Map mapComponent = (com.torrerio.services.components.Map) component;
            Iterator<?> iterator = mapComponent.getMapNames().iterator();
            while (iterator.hasNext()) {
                String mapName = (String) iterator.next();
                if (mapComponent.support(mapName, MapCapability.Cache)) {
                    if (!mapCapabilityNamesList.contains(MapCapability.Cache.name())) {
                        mapCapabilityNamesList.add(MapCapability.Cache.name());
                    }
                }
                if (mapComponent.support(mapName, MapCapability.UTFGrid)) {
                    if (!mapCapabilityNamesList.contains(MapCapability.UTFGrid.name())) {
                        mapCapabilityNamesList.add(MapCapability.UTFGrid.name());
                    }
                }
                if (mapComponent.support(mapName, MapCapability.VectorTile)) {
                    if (!mapCapabilityNamesList.contains(MapCapability.VectorTile.name())) {
                        mapCapabilityNamesList.add(MapCapability.VectorTile.name());
                    }
                }

                // 三种能力都已找到时结束查找
                if (mapCapabilityNamesList.size() == 3) {
                    break;
                }
            }
        }
        return mapCapabilityNamesList;
    }
}
