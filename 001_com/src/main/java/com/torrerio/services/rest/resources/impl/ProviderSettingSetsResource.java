/*
 * Exposes the collection of provider setting sets: GET lists them sorted, POST creates a new set,
 * and PUT takes a list of set names and removes them in bulk. The constructor reads the list from
 * the configuration once and caches it in providerSettingSets; GET sorts that list in place and
 * POST appends to it. The template variables also carry every provider setting as a JSON string,
 * for forms that pick providers into a set.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.management.ProviderSettingSetRef;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.rest.management.util.ProviderSettingSetComparator;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class ProviderSettingSetsResource extends ManagerResourceBase {
    private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    private static OperationResourceManager operationResourceManager = ManagementResourceUtil
            .getOperationResourceManager();

    /**
     * Two loggers: logger for ordinary messages, and operationLogger for operation entries that
     * get operationLogInfo appended.
     */
    private static LocLogger logger = LogUtil.getLocLogger(ProviderSettingSetsResource.class, resourceManager);

    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(ProviderSettingSetsResource.class,
            operationResourceManager);

    private OperationLogBasicInfo operationLogInfo;

    /**
     * Snapshot of the configured sets, taken once per request in the constructor.
     */
    private List<ProviderSettingSet> providerSettingSets;


    public ProviderSettingSetsResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT", "POST"));
        providerSettingSets = util.getConfiguration().listProviderSettingSets();
        operationLogInfo = ManagementUtil.getOpLogBasicInfo(request);
    }

    @Override
    public final Object getResourceContent() {
        // Sorts the cached list itself, so later reads on this instance see the sorted order.
        Collections.sort(providerSettingSets, new ProviderSettingSetComparator());
        return providerSettingSets;
    }

    @Override
    public Map getCustomVariableMap() {
        Map<String, Object> map = super.getCustomVariableMap();
        JSONArray jsonResult = null;
        String result = null;
        // Lists providers, not sets; a null list leaves "providers" mapped to null.
        List rep = util.getConfiguration().listProviderSettings();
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

    public final List<ChildResourceInfo> getChildResourceInfos() {
        if (providerSettingSets == null) {
            return null;
        }
        Map<String, String> resourceNameResourceIDMap = new HashMap<String, String>();
        for (ProviderSettingSet set : providerSettingSets) {
            if (set != null && set.name != null) {
                // Each named set becomes a child with resource ID "providerSet"; duplicate names
                // collapse to one entry.
                resourceNameResourceIDMap.put(set.name, "providerSet");
            }
        }
        return getChildResourceInfosForMap(resourceNameResourceIDMap);
    }

    @Override
    public final RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
        // Only POST has a described body; PUT and every other method return null here.
        if (method.equals(Method.POST)) {
            RequestEntityParamInfo paramInfo = new RequestEntityParamInfo();
            paramInfo.indiscerptible = false;
            paramInfo.fieldMapping = getFieldMappingForClass(ProviderSettingSetRef.class);
            return paramInfo;
        } else {
            return null;
        }
    }

    @Override
    public final Object getRequestEntityObject() {
        // The body is decoded as ProviderSettingSetRef for any method, using the decoder that
        // matches the request entity's media type.
        Class<?> requestedType = ProviderSettingSetRef.class;
        return new ResourceUtil().getRequestEntityObject(getAdaptedDecoder(getRequestEntityVariant().getMediaType()),
                getRequest().getEntityAsText(), getRequest().getMethod(), util, this, requestedType);
    }


    public final void checkRequestEntityObjectValid(Object requestEntityObject) {
        if (requestEntityObject == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("ProviderSettingSetsResource.checkRequestEntityObjectValid.argument.null"));
        }
        // Only set references are checked, by util against the POST rules; a body of any other
        // type passes unchecked after the null test.
        if (requestEntityObject instanceof ProviderSettingSetRef) {
            ProviderSettingSetRef postProviderSet = (ProviderSettingSetRef) requestEntityObject;
            util.checkProviderSettingSetRef(postProviderSet, Method.POST);
        }
    }

    @Override
    public final PostResult createChild(Object requestEntityObject) {
        ProviderSettingSetRef createProviderSettingSetRef = (ProviderSettingSetRef) requestEntityObject;
        ProviderSettingSet createProviderSettingSet = util.getProviderSettingSet(createProviderSettingSetRef);
        // A name that hasSpecialSymbols flags is rejected with 400 before anything is written.
        if (hasSpecialSymbols(createProviderSettingSet.name)) {
            throw new HttpException(400, "providerSetName has special symbols.");
        }
        util.getConfiguration().addProviderSettingSet(createProviderSettingSet);
        operationLogger.info(operationResourceManager.getMessage(
                "ProviderSettingSetsResource.createChild.success", createProviderSettingSet.name) + operationLogInfo);
        // Keeps the cached list in step with the configuration, so a later getResourceContent or
        // getChildResourceInfos on this instance includes the new set.
        providerSettingSets.add(createProviderSettingSet);
        PostResult postResult = new PostResult();
        // The child URL is the collection URL plus the new set's name.
        postResult.childUrl = getRemainingURL() + "/" + createProviderSettingSet.name;
        postResult.childContent = createProviderSettingSet;
        return postResult;
    }

    @Override
    public void update(Object requestEntityObject) {
        // The PUT body is expected to be a list of set names; removeProviderSets deletes them in
        // one call, and then one line per name is logged with the same message key as a single-set
        // delete.
        @SuppressWarnings("unchecked")
        List<String> delProviders = (List<String>) requestEntityObject;
        // 批量删除服务组
        util.getConfiguration().removeProviderSets(delProviders);
        for (String name : delProviders) {
            operationLogger.info(operationResourceManager.getMessage(
                    "ProviderSettingSetResource.delete.success", name) + operationLogInfo);
        }
    }

}
