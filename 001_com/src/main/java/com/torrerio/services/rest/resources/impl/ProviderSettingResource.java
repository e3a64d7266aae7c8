/*
 * REST resource for a single provider configuration, named by the URL. GET and HEAD read it from
 * the server configuration. PUT is treated as an update exactly when a setting with that name
 * already exists. A successful create, update or delete is logged with the operation info captured
 * in the constructor. Validation checks that the name is not empty. For a UGC map config that
 * points at a file workspace, validation also checks that the file exists. An update is refused
 * while an address-match provider of the same name is rebuilding its index. The page variables
 * also carry every provider setting as a JSON string.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.data.WorkspaceType;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.components.spi.AddressMatchProvider;
import com.torrerio.services.providers.UGCMapProviderSetting;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 相关架构
 * <ul>
 * <li>GET，查询指定名称的服务配置</li>
 * <li>PUT，修改指定名称的服务配置</li>
 * <li>DELETE，删除指定名称的服务配置</li>
 * </ul>
 */
public class ProviderSettingResource extends ManagerResourceBase {
    /**
     * Localized texts for the errors raised to the client.
     */
    private static ResourceManager resourceManager = ManagementResourceUtil
            .getResourceManager();
    /**
     * Texts for the operation log lines, kept apart from the client error messages.
     */
    private static OperationResourceManager operationResourceManager = ManagementResourceUtil
        .getOperationResourceManager();
    /**
     * Logger that resolves its messages through operationResourceManager.
     */
    private static LocLogger logger = LogUtil.getLocLogger(ProviderSettingResource.class,
        operationResourceManager);

    /**
     * URL-derived name that keys the lookup, update and delete.
     */
    private String providerName;
    /**
     * Request-level operation info appended to each success log line.
     */
    private OperationLogBasicInfo opLogBasicInfo;

    public ProviderSettingResource(Context context, Request request, Response response) {
        super(context, request, response);
        this.opLogBasicInfo = ManagementUtil.getOpLogBasicInfo(request);
        buildBaseVariableMap();
    }

    /**
     * Returns 400 for a null entity or a null or empty name. A UGC map config whose workspace type
     * is SMWU, SXWU, SXW or SMW must name an existing file. Any other workspace type skips the
     * file check.
     */
    public final void checkRequestEntityObjectValid(Object requestEntity) {
        if (requestEntity == null) {
            HttpException exe = new HttpException(resourceManager.getMessage("param.null", "checkRequestEntityObjectValid",
                    "providerSetting"));
            exe.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exe;
        }
        ProviderSetting providerSetting = (ProviderSetting) requestEntity;
        // This local variable shadows the field, so the check applies to the body's name, which
        // may differ from the URL name.
        String providerName = providerSetting.name;

        if (providerName == null || providerName.equals("")) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("ProviderSettingResource.checkRequestEntityObjectValid.name.null"));
        }
        // 仅对 UGC 文件型工作空间检查工作空间文件是否存在
        Object ugcMapProviderSetting = providerSetting.config;
        if (ugcMapProviderSetting instanceof UGCMapProviderSetting){
            String workspacePath = ((UGCMapProviderSetting)ugcMapProviderSetting).getWorkspacePath();
            // The connection string is parsed to read its type, so only file-based workspace types
            // reach the existence check.
            WorkspaceConnectionInfo conn = WorkspaceConnectionInfo.parse(workspacePath);
            if (conn.type.equalsIgnoreCase(WorkspaceType.SMWU.toString())
                    || conn.type.equalsIgnoreCase(WorkspaceType.SXWU.toString())
                    || conn.type.equalsIgnoreCase(WorkspaceType.SXW.toString())
                    || conn.type.equalsIgnoreCase(WorkspaceType.SMW.toString())) {
                if(!util.checkFileExisted(workspacePath)) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                            resourceManager.getMessage("ProviderSettingResource.checkRequestEntityObjectValid.name.null"));
                }
            }
        }
    }

    @Override
    public final void create(Object obj) {
        ProviderSetting providerSetting = (ProviderSetting) obj;
        try {

            // Configuration errors become a 400 carrying the original message and cause, and no
            // success line is logged in that case.
            util.getConfiguration().addProviderSetting(providerSetting);
        } catch (InvalidConfigException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }

        logger.info(operationResourceManager.getMessage("ProviderSettingsResource.createChild.provider.add.success", providerSetting.name)
            + this.opLogBasicInfo);

    }

    @Override
    public final void doDelete() {
        // There is no existence check here; the call and the log line run for whatever name the
        // URL gave.
        util.getConfiguration().removeProviderSetting(providerName);

        logger.info(operationResourceManager.getMessage("ProviderSettingResource.delete.success", providerName) + this.opLogBasicInfo);
    }

    @Override
    public final Object getRequestEntityObject() {
        return util.getRequestEntityObject(this, ProviderSetting.class);
    }

    @Override
    public final RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
        if (method == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("ProviderSettingResource.getRequestEntityParamInfo..argument.null"));
        }
        // Only PUT supplies a field mapping for the request body; other methods return null.
        if (method.equals(Method.PUT)) {
            RequestEntityParamInfo p = new RequestEntityParamInfo();
            p.fieldMapping = getFieldMappingForClass(ProviderSetting.class);
            p.indiscerptible = false;

            return p;
        }

        return null;
    }

    @Override
    public final Object getResourceContent() {
        return findProviderSetting(providerName);
    }

    @Override
    public final boolean isResourceExist() {
        // Relies on the configuration lookup returning null for an unknown name.
        return findProviderSetting(providerName) != null;
    }

    @Override
    public final boolean isUpdate() {
        // True exactly when the URL name already exists, so a PUT on a new name is not treated as
        // an update.
        return isResourceExist();
    }

    @Override
    public final void update(Object obj) {
        ProviderSetting providerSetting = (ProviderSetting) obj;
        try {
            // 地址匹配服务正在更新索引时不允许修改其配置
            Object provider = util.getServerManager().getAllProviders().get(providerSetting.name);
            // 判断地址匹配服务状态是否正处于被更新中
            if (provider instanceof AddressMatchProvider
                    && ((AddressMatchProvider) provider).isUpdatingIndex()) {
                // This check runs before the configuration is touched, so a refused request leaves
                // the setting unchanged.
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage("ProviderSettingResource.updatingIndex.cannotUpdateProvider"));
            }
            // The stored setting under the URL name is replaced with the body's setting.
            util.getConfiguration().updateProviderSetting(providerName, providerSetting);
        } catch (InvalidConfigException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }

        logger.info(operationResourceManager.getMessage("ProviderSettingResource.update.success", providerSetting.name)
            + this.opLogBasicInfo);
    }

    @Override
    public final Map<String, Object> getCustomVariableMap() {
        // Builds on the content map, then adds the full provider list under "providers". If the
        // configuration returns no list, the value stored is null.
        Map<String, Object> map = getCustomVariableMapWithContent();

        JSONArray joProviderSearchResult = null;
        String sProviderSearchResult = null;
        List<ProviderSetting> providerList = util.getConfiguration().listProviderSettings();
        if (providerList != null) {
            JsonConverter jsonConverter = new JsonConverter();
            // The converter output is cast to JSONArray because the input is a List.
            joProviderSearchResult = (JSONArray) jsonConverter.toFormatedObject(providerList);
        }
        if (joProviderSearchResult != null) {
            sProviderSearchResult = joProviderSearchResult.toString();
        }
        map.put("providers", sProviderSearchResult);

        return map;
    }

    private void buildBaseVariableMap() {
        setSupportedOperations(util.supportedOperations(Method.GET.getName(),
                Method.HEAD.getName(), Method.PUT.getName(),
                Method.DELETE.getName()));

        // Resolved through util rather than read directly from an attribute, unlike the reference
        // resource.
        providerName = util.getProviderName(getRequest());

    }

    private ProviderSetting findProviderSetting(String name) {
        return util.getConfiguration().getProviderSetting(name);
    }

}
