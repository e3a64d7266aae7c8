/*
 * Exposes the collection of providers: GET lists them, POST adds one, and PUT takes a list of
 * provider names and removes them in bulk. The constructor loads the provider list once through
 * buildBaseVariableMap and caches it. checkRequestEntityObjectValid uses that cache to reject a
 * POST whose name is already taken, before createChild writes it. GET returns a sorted copy,
 * leaving the cached order untouched, and isResourceExist always answers true.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.commontypes.ResourceConfig;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.rest.management.util.ProviderSettingComparator;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class ProviderSettingsResource extends ManagerResourceBase {

    private ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

    private OperationResourceManager operationResourceManager = ManagementResourceUtil.getOperationResourceManager();

    private ResourceUtil resourceUtil = new ResourceUtil();

    /**
     * Each line this logger writes has operationLogInfo appended.
     */
    private LocLogger logger = LogUtil.getLocLogger(ProviderSettingResource.class, operationResourceManager);

    private OperationLogBasicInfo operationLogInfo;

    /**
     * Provider list cached per request; GET, the template variables, the child list and the
     * duplicate-name check all read it.
     */
    private List<ProviderSetting> providerSettings;


    public ProviderSettingsResource(Context context, Request request,
            Response response) {
        super(context, request, response);
        this.operationLogInfo = ManagementUtil.getOpLogBasicInfo(request);
        // Sets the allowed methods and loads the provider list; both must be in place before any
        // handler runs.
        buildBaseVariableMap();

    }

    private void buildBaseVariableMap() {
        setSupportedOperations(util.supportedOperations("GET","HEAD","PUT","POST"));
        providerSettings = util.getConfiguration().listProviderSettings();
    }

    @Override
    public final PostResult createChild(Object requestEntityObject) {
        ProviderSetting addSetting = (ProviderSetting) requestEntityObject;
        // A name that hasSpecialSymbols flags is rejected with 400 before the configuration is
        // touched.
        if (hasSpecialSymbols(addSetting.name)) {
            throw new HttpException(400, "providerName has special symbols.");
        }
        try {
            // A configuration rejection is rethrown unchecked as IllegalArgumentException, with
            // the original exception as its cause.
            util.getConfiguration().addProviderSetting(addSetting);
        } catch (InvalidConfigException e) {
            throw new IllegalArgumentException(e);
        }
        logger.info(operationResourceManager.getMessage(
                "ProviderSettingsResource.createChild.provider.add.success", addSetting.name)
                + operationLogInfo);
        PostResult result = new PostResult();
        result.childContent = addSetting;

        // The child URL is the collection URL plus the new provider's name.
        result.childUrl = getRemainingURL() + "/" + addSetting.name;
        return result;
    }

    @Override
    public void update(Object requestEntityObject) {
        // The PUT body is expected to be a list of provider names; after the bulk removal, one
        // delete line is logged per name.
        @SuppressWarnings("unchecked")
        List<String> delProviders = (List<String>) requestEntityObject;
        util.getConfiguration().removeProviders(delProviders);
        for (String name : delProviders) {
            logger.info(operationResourceManager.getMessage("ProviderSettingResource.delete.success", name)
                    + operationLogInfo);
        }
    }

    @Override
    public final Object getRequestEntityObject() {
        // Decodes the body as a ProviderSetting whatever the method, with the decoder chosen by
        // the entity's media type.
        return resourceUtil.getRequestEntityObject(getAdaptedDecoder(getRequestEntityVariant().getMediaType()),
                getRequest().getEntityAsText(), getRequest().getMethod(), util, this, ProviderSetting.class);
    }

    @Override
    public final RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
        if (method == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("ProviderSettingsResource.getRequestEntityParamInfo.argument.null"));
        }
        // POST bodies map onto ProviderSetting fields, PUT info comes from resourceUtil under the
        // "providerSetting" key, and any other method has no entity and gets null.
        if (method.equals(Method.POST)) {
            RequestEntityParamInfo paramInfo = new RequestEntityParamInfo();
            paramInfo.indiscerptible = false;
            paramInfo.fieldMapping = getFieldMappingForClass(ProviderSetting.class);
            return paramInfo;
        } else if (method.equals(Method.PUT)) {
            return resourceUtil.getPutRequestEntityParamInfo("providerSetting");
        } else {
            return null;
        }
    }

    @Override
    public final Object getResourceContent() {
        // Copies before sorting so the cached providerSettings keeps the order it had in the
        // configuration.
        List<ProviderSetting> rep = new ArrayList<ProviderSetting>();
        rep.addAll(providerSettings);
        Collections.sort(rep, new ProviderSettingComparator());
        return rep;
    }

    @Override
    public Map getCustomVariableMap() {
        Map<String, Object> map = super.getCustomVariableMap();
        JSONArray jsonResult = null;
        String result = null;
        // Builds the "providers" JSON variable from the cached list; it stays null if the list is
        // null.
        List<ProviderSetting> rep = providerSettings;
        if (null != rep) {
            JsonConverter converter = new JsonConverter();
            jsonResult = (JSONArray) converter.toFormatedObject(rep);
        }
        if (null != jsonResult) {
            result = jsonResult.toString();
        }
        map.put("providers", result);
        return map;
    }

    @Override
    public final boolean isResourceExist() {
        // 该资源(providers)保证一定存在
        return true;
    }

    public final List<ChildResourceInfo> getChildResourceInfos() {
        if (providerSettings == null) {
            return null;
        }
        List<ChildResourceInfo> childResourceInfos = new ArrayList<ChildResourceInfo>();
        for (ProviderSetting setting : providerSettings) {
            // The "provider" resource config is looked up inside the loop, once per provider, and
            // used both for the child info and for its media types.
            ResourceConfig resourceConfig = getRestContext().getResourceManager().getAllResourceConfigs()
                    .findResourceConfigByID("provider");
            // The message passed is the text used when a child's name is inconsistent with its
            // resource.
            ChildResourceInfo childResourceInfo = resourceUtil.getChildResourceInfo(setting.name, getRemainingURL(),
                    "provider", resourceConfig, resourceManager
                            .getMessage("ProviderSettingsResource.getChildResourceInfos.providerSettingResource.name.inconsistent"));
            childResourceInfo.supportedMediaTypes = getSupportedMediaTypes(resourceConfig);
            childResourceInfos.add(childResourceInfo);
        }
        return childResourceInfos;
    }


    public final void checkRequestEntityObjectValid(Object requestEntityObject) {
        if (requestEntityObject == null) {
            HttpException ex = new HttpException(
                    resourceManager.getMessage("ProviderSettingsResource.checkRequestEntityObjectValid.null"));
            ex.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw ex;
        }
        // Only ProviderSetting bodies get the name checks: the name must be non-empty and must not
        // exactly equal any cached provider's name; null entries and unnamed providers in the
        // cache are skipped.
        if (requestEntityObject instanceof ProviderSetting) {
            ProviderSetting postProvider = (ProviderSetting) requestEntityObject;
            String name = postProvider.name;
            if (name == null || name.equals("")) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
                        "ProviderSettingsResource.checkRequestEntityObjectValid.name.null"));
            }
            for (ProviderSetting exist : providerSettings) {
                if (exist == null || exist.name == null) {
                    continue;
                }
                if (exist.name.equals(name)) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
                            "ProviderSettingsResource.checkRequestEntityObjectValid.name.exist", name));
                }
            }
        }
    }


}
