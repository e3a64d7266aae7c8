/*
 * REST resource for one provider reference inside a named provider set. The constructor reads the
 * set name and provider name from the request attributes and URL-decodes both. GET and HEAD
 * rebuild a ProviderSettingRef (name and enabled flag) by scanning the set's settings. PUT first
 * passes checkRequestEntityObjectValid, which forbids changing the name, and then goes to
 * util.updateProviderSettingRef. DELETE and create go to the matching util add or remove calls.
 * Every refusal or false result is turned into a 400 HttpException.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.management.ProviderSettingRef;
import com.torrerio.services.util.ResourceManager;

import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.Status;

/**
 * 服务提供者集合中的服务提供者引用
 * <ul>
 * <li>GET，查询引用</li>
 * <li>PUT，更新引用</li>
 * <li>DELETE，删除引用</li>
 * </ul>
 */
public class ProviderSettingRefResource extends ManagerResourceBase {
    /**
     * Shared lookup for the localized error texts used by every check and failure path below.
     */
    private static ResourceManager resourceManager = ManagementResourceUtil
            .getResourceManager();

    /**
     * Set name taken from the URL; it selects which ProviderSettingSet every lookup and util call
     * works on.
     */
    private String providerSetName;
    /**
     * Provider name from the URL with any trailing extension removed; it is compared against
     * setting names and reference names.
     */
    private String providerName;

    /**
     * @param context  上下文
     * @param request  包含服务提供者集合名和服务提供者名
     * @param response
     */
    public ProviderSettingRefResource(Context context, Request request, Response response) {
        super(context, request, response);
        buildBaseVariableMap();
    }

    /**
     * Declares GET, HEAD, PUT and DELETE as supported, then fills both name fields from the
     * request attributes.
     */
    private void buildBaseVariableMap() {
        setSupportedOperations(util.supportedOperations(Method.GET.getName(),
                Method.HEAD.getName(), Method.PUT.getName(),
                Method.DELETE.getName()));

        providerSetName = (String) getRequest().getAttributes().get("providerSetName");
        providerSetName = Reference.decode(providerSetName);

        providerName = (String) getRequest().getAttributes().get("providerName");
        providerName = Reference.decode(providerName);
        // Only the text after the last dot is dropped, so "roads.json" becomes "roads", "a.b.json"
        // becomes "a.b", and a name without a dot is kept unchanged.
        if (providerName.indexOf('.') != -1) {
            providerName = providerName.substring(0, providerName.lastIndexOf('.'));
        }
    }

    @Override
    public final boolean isResourceExist() {
        // Existence is recomputed by a fresh scan on every call, so it always reflects the current
        // configuration.
        return findProviderSettingRef() != null;
    }

    @Override
    public final Object getResourceContent() {
        return findProviderSettingRef();
    }

    @Override
    public final Object getRequestEntityObject() {
        return util.getRequestEntityObject(this, ProviderSettingRef.class);
    }

    /**
     * Rejects with 400 a null entity, a reference without a name, or a name that differs from the
     * URL name.
     */
    public final void checkRequestEntityObjectValid(Object requestEntity) {
        if (requestEntity == null) {
            HttpException exe = new HttpException(resourceManager
                    .getMessage("ProviderSettingRefResource.checkRequestEntityObjectValid.argument.null"));
            exe.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exe;
        }
        ProviderSettingRef ref = (ProviderSettingRef) requestEntity;
        String refName = ref.name;
        if (refName == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("ProviderSettingRefResource.checkRequestEntityObjectValid.providerSettingRef.name.null"));
        }

        // For a URL ending in "map.json" the field holds "map", so a body named "map" passes and a
        // body named "map2" is refused.
        if (!refName.equals(providerName)) // 不能更改服务名称
        {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("ProviderSettingRefResource.checkRequestEntityObjectValid.providerSettingRef.name.changed"));
        }
    }

    @Override
    public final void update(Object obj) {
        ProviderSettingRef ref = (ProviderSettingRef) obj;
        // util reports failure as false rather than throwing, so the provider name goes into the
        // 400 message here.
        if (!util.updateProviderSettingRef(providerSetName, ref)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("ProviderSettingRefResource.update.fail", providerName));
        }
    }

    /**
     * Only PUT declares a field mapping for the body; every other method gets null.
     */
    @Override
    public final RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
        if (method == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("ProviderSettingRefResource.getRequestEntityParamInfo.argument.null"));
        }
        if (method.equals(Method.PUT)) {
            RequestEntityParamInfo p = new RequestEntityParamInfo();
            p.indiscerptible = false;
            p.fieldMapping = getFieldMappingForClass(ProviderSettingRef.class);
            return p;
        }
        return null;
    }

    /**
     * Returns null when the set is missing or no entry matches. It skips null entries and null
     * names, and the first match wins. A new ProviderSettingRef is built, so the caller never
     * holds the set's own entry.
     */
    private ProviderSettingRef findProviderSettingRef() {
        ProviderSettingSet set = util.getServerConfiguration().getProviderSettingSet(providerSetName);
        if (set == null) {
            return null;
        }

        ProviderSettingRef ref = null;
        // The double cast through the raw List lets set.settings be iterated as ProviderSetting
        // elements.
        List<ProviderSetting> settings = (List<ProviderSetting>) (List) set.settings;
        for (ProviderSetting setting : settings) {
            if (setting == null) {
                continue;
            }

            if (setting.name != null && setting.name.equals(providerName)) {
                ref = new ProviderSettingRef();
                ref.name = setting.name;
                ref.enabled = setting.enabled;
                break;
            }
        }
        return ref;
    }

    @Override
    public final void doDelete() {
        // A false result, for example when there is nothing to remove, becomes a 400 that names
        // the provider.
        if (!util.removeProviderSettingRef(providerSetName, providerName)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("ProviderSettingRefResource.delete.fail", providerName));
        }

    }

    @Override
    public final void create(Object obj) {
        ProviderSettingRef ref = (ProviderSettingRef) obj;
        // Same pattern as update: a false result from util.addProviderSettingRef becomes a 400.
        if (!util.addProviderSettingRef(providerSetName, ref)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("ProviderSettingRefResource.create.fail", providerName));
        }
    }
}
