/*
 * Exposes one named provider setting set from the configuration as a REST resource: GET returns
 * it, PUT replaces it, POST adds one existing provider to it, and DELETE removes it. The
 * constructor takes the set name from the request path, and every handler looks the set up by that
 * name in the configuration reached through util. For PUT and POST, getRequestEntityObject picks
 * the entity type by method, checkRequestEntityObjectValid validates it, and then update or
 * createChild applies it. Update compares the old and new state only to choose which operation log
 * lines to write.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.management.ProviderSettingRef;
import com.torrerio.services.rest.management.ProviderSettingSetRef;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class ProviderSettingSetResource extends ManagerResourceBase {
    /**
     * Static message sources shared by every instance: resourceManager supplies error texts for
     * HttpException, and operationResourceManager supplies operation-log texts.
     */
    private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    private static OperationResourceManager operationResourceManager = ManagementResourceUtil
            .getOperationResourceManager();

    /**
     * Set name taken from the URL, decoded and stripped of any trailing dot suffix; every handler
     * keys off this value.
     */
    private String providerSetName;

    /**
     * Operation logger; each entry has operationLogInfo appended so the log line carries the
     * request's basic info.
     */
    private static LocLogger logger = LogUtil.getOperationLocLogger(ProviderSettingSetResource.class,
            operationResourceManager);

    private OperationLogBasicInfo operationLogInfo;


    public ProviderSettingSetResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT", "POST", "DELETE"));
        // The "providerSetName" path attribute is percent-decoded before any other use.
        providerSetName = (String) request.getAttributes().get("providerSetName");
        providerSetName = Reference.decode(providerSetName);
        // Only the part after the last dot is dropped, so a format suffix like "groupA.json"
        // becomes "groupA" and "a.b.c" becomes "a.b"; a set name that itself contains a dot loses
        // its last segment.
        if (providerSetName.indexOf('.') != -1) {
            int last = providerSetName.lastIndexOf('.');
            providerSetName = providerSetName.substring(0, last);
        }
        operationLogInfo = ManagementUtil.getOpLogBasicInfo(request);
    }

    @Override
    public final Object getResourceContent() {
        // Returns null when no set has this name, and isResourceExist relies on that.
        return loadProviderSettingSet(providerSetName);
    }


    @Override
    public final void doDelete() {
        // Removes the set by its URL name; the success line is logged only after the call returns.
        util.getConfiguration().removeProviderSettingSet(providerSetName);
        logger.info(operationResourceManager.getMessage("ProviderSettingSetResource.delete.success",
                providerSetName) + operationLogInfo);
    }

    @Override
    public final void update(Object requestEntityObject) {
        ProviderSettingSetRef updateProviderSetting = (ProviderSettingSetRef) requestEntityObject;
        // The incoming reference is converted to a configuration set before the comparison, so the
        // names compared below are those of the converted set.
        ProviderSettingSet updatedProviderSetting = util.getProviderSettingSet(updateProviderSetting);
        List<ProviderSettingSet> providerSets = util.getConfiguration().listProviderSettingSets();

        boolean isNameChanged = false;
        boolean isProviderChanged = false;
        StringBuilder updateProviders = new StringBuilder();

        // Scans the current sets for the one named in the URL only to detect what changes; the
        // actual write happens after the loop.
        for (int i = 0; i < providerSets.size(); i++) {
            ProviderSettingSet set = providerSets.get(i);
            if (set != null) {
                if (set.name.equals(providerSetName)) {
                    // A rename is when the body's name differs from the URL name, for example URL
                    // "g1" with body name "g2".
                    if (!set.name.equals(updatedProviderSetting.name)) {
                        isNameChanged = true;
                    }
                    List<ProviderSetting> oldProviders = (List) set.settings;
                    List<ProviderSetting> newProviders = (List) updatedProviderSetting.settings;
                    StringBuilder oldProviderNames = new StringBuilder();
                    // Old and new provider lists are each flattened to a comma-terminated name
                    // string such as "p1,p2,"; the comparison is order-sensitive, so reordering
                    // ["p1","p2"] to ["p2","p1"] counts as a change.
                    for (ProviderSetting setting : oldProviders) {
                        oldProviderNames.append(setting.name).append(",");
                    }
                    for (ProviderSetting setting : newProviders) {
                        updateProviders.append(setting.name).append(",");
                    }
                    // 服务组下的服务提供类进行修改
                    if (!updateProviders.toString().equals(oldProviderNames.toString())) {
                        isProviderChanged = true;
                    }
                }
            }
        }
        // Writes the new content under the old URL name whether or not any change was detected.
        util.getConfiguration().updateProviderSettingSet(providerSetName, updatedProviderSetting);
        if (isNameChanged) {
            logger.info(operationResourceManager.getMessage(
                    "ProviderSettingSetResource.update.prvoviderSet.name.success", new String[]{providerSetName,
                            updatedProviderSetting.name}) + operationLogInfo);
        }
        if (isProviderChanged) {
            logger.info(operationResourceManager.getMessage(
                    "ProviderSettingSetResource.update.prvoviderSet.providers.success", new String[]{
                            updatedProviderSetting.name,
                            updateProviders.length() > 0
                                    ? updateProviders.deleteCharAt(updateProviders.length() - 1).toString()
                                    : ""
                    }) + operationLogInfo);
        }

    }

    @Override
    public final void create(Object requestEntityObject) {
        // Adds the set converted from the body; no operation log line is written here, unlike
        // update and delete.
        ProviderSettingSetRef createProvider = (ProviderSettingSetRef) requestEntityObject;
        ProviderSettingSet providerSet = util.getProviderSettingSet(createProvider);
        util.getConfiguration().addProviderSettingSet(providerSet);
    }

    @Override
    public final PostResult createChild(Object requestEntityObject) {
        ProviderSettingRef provider = (ProviderSettingRef) requestEntityObject;
        // util reports failure as false, which becomes a 400 naming the provider.
        boolean result = util.addProviderSettingRef(providerSetName, provider);
        if (!result) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("ProviderSettingSetResource.createChild.fail", provider.name));
        }
        PostResult postResult = new PostResult();
        postResult.childID = provider.name;
        postResult.childContent = provider;
        // The child URL is this resource's URL plus the provider name, for example ".../g1" +
        // "/p1".
        postResult.childUrl = getRemainingURL() + "/" + provider.name;
        return postResult;
    }




    @Override
    public final boolean isResourceExist() {
        return loadProviderSettingSet(providerSetName) != null;
    }

    /**
     * Runs before the write. PUT bodies go through checkProviderSettingSet, and POST bodies must
     * name a provider that exists in the configuration and is not yet in this set; any other
     * method gets only the null check.
     */
    public final void checkRequestEntityObjectValid(Object requestEntityObject) {
        if (requestEntityObject == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("ProviderSettingSetResource.checkRequestEntityObjectValid.argument.null"));
        }
        if (getRequest().getMethod().equals(Method.PUT)) {
            ProviderSettingSetRef putProvider = (ProviderSettingSetRef) requestEntityObject;
            checkProviderSettingSet(putProvider);
        }
        // add providerSetting to providerSettingSet.
        else if (getRequest().getMethod().equals(Method.POST)) {
            ProviderSettingRef postProviderRef = (ProviderSettingRef) requestEntityObject;
            if (postProviderRef.name == null || postProviderRef.name.equals("")) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager
                                .getMessage("ProviderSettingSetResource.checkRequestEntityObjectValid.providerSettingSet.name.null"));
            }
            // 判断该provider是否已经存在了
            boolean isExist = util.isProviderSettingExist(postProviderRef.name);
            if (!isExist) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
                        "ProviderSettingSetResource.checkRequestEntityObjectValid.providerSetting.notexist",
                        postProviderRef.name));
            }
            // 判断该provider是否已经添加过该providerSettingSet中了
            String providerName = postProviderRef.name;
            ProviderSettingSet providerSettingSet = util.getServerConfiguration().getProviderSettingSet(
                    providerSetName);
            // A set without a settings list cannot hold a duplicate, so the POST is accepted at
            // once.
            if (providerSettingSet.settings == null) {
                return;
            }
            // Names are compared exactly, so "P1" and "p1" count as different providers.
            for (ProviderSetting orig : (List<ProviderSetting>) (List) providerSettingSet.settings) {
                if (orig.name != null && orig.name.equals(providerName)) {
                    String msg = resourceManager.getMessage(
                            "ProviderSettingSetResource.checkRequestEntityObjectValid.providerSetting.existyet",
                            providerSetName, providerName);
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, msg);
                }
            }

        }
    }


    /**
     * Rejects a PUT body with an empty name, a null settings array, a null element, or an element
     * whose name matches no configured provider; the first failure found throws a 400.
     */
    private void checkProviderSettingSet(ProviderSettingSetRef psSet) {
        if (psSet.name == null || psSet.name.equals("")) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager
                            .getMessage("ProviderSettingSetResource.checkProviderSettingSet.settingSet.name.null"));
        }
        if (psSet.settings == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager
                            .getMessage("ProviderSettingSetResource.checkProviderSettingSet.settingSet.settings.null"));
        } else {
            for (ProviderSettingRef providerSet : psSet.settings) {
                if (providerSet == null) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                            resourceManager
                                    .getMessage("ProviderSettingSetResource.checkProviderSettingSet.settingSet.element.null"));
                } else {
                    ProviderSetting orig = loadProviderSetting(providerSet.name);
                    if (orig == null) {
                        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
                                "ProviderSettingSetResource.checkProviderSettingSet.settingSet.element.notexist",
                                providerSet.name));
                    }
                }
            }
        }

    }



    @Override
    public final RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
        // A null method is treated as a programming error, not a client error, so it throws
        // IllegalArgumentException rather than HttpException.
        if (method == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("ProviderSettingSetResource.getRequestEntityParamInfo.argument.null"));
        }
        // PUT bodies map onto ProviderSettingSetRef and POST bodies onto ProviderSettingRef,
        // mirroring getRequestEntityObject; any other method has no entity and gets null.
        if (method.equals(Method.PUT)) {
            RequestEntityParamInfo paramInfo = new RequestEntityParamInfo();
            paramInfo.fieldMapping = getFieldMappingForClass(ProviderSettingSetRef.class);
            paramInfo.indiscerptible = false;
            return paramInfo;
        }
        if (method.equals(Method.POST)) {
            RequestEntityParamInfo paramInfo = new RequestEntityParamInfo();
            paramInfo.fieldMapping = getFieldMappingForClass(ProviderSettingRef.class);
            paramInfo.indiscerptible = false;
            return paramInfo;
        }
        return null;
    }





    @Override
    public final Object getRequestEntityObject() {
        if (getRequest().getMethod().equals(Method.PUT)) {
            return util.getRequestEntityObject(this, ProviderSettingSetRef.class);
        } else if (getRequest().getMethod().equals(Method.POST)) {
            return util.getRequestEntityObject(this, ProviderSettingRef.class);
        } else {
            return null;
        }
    }

    /**
     * Each provider in the set is listed as a child with resource ID "providerRef"; null entries
     * and unnamed providers are skipped, and duplicate names collapse to one map entry. Returns
     * null if the set or its list is missing.
     */
    public final List<ChildResourceInfo> getChildResourceInfos() {
        ProviderSettingSet rep = (ProviderSettingSet) getResourceContent();
        if (rep == null || rep.settings == null) {
            return null;
        }
        Map<String, String> resourceNameResourceIDMap = new HashMap<String, String>();
        for (ProviderSetting providerSetting : (List<ProviderSetting>) (List) rep.settings) {
            if (providerSetting != null && providerSetting.name != null) {
                resourceNameResourceIDMap.put(providerSetting.name, "providerRef");
            }
        }

        return getChildResourceInfosForMap(resourceNameResourceIDMap);
    }

    /**
     * Builds the content shown for editing: a ProviderSettingSetRef with the set's name and, for
     * each provider, only its name and enabled flag.
     */
    public final Object getUpdatingContent() {

        ProviderSettingSet originalSettingSet = loadProviderSettingSet(providerSetName);
        if (originalSettingSet == null) {
            return null;
        }
        ProviderSettingSetRef updatingContent = new ProviderSettingSetRef();
        updatingContent.name = originalSettingSet.name;

        if (originalSettingSet.settings != null) {
            // The array keeps the original size and positions, so a null provider at index i
            // leaves slot i null.
            ProviderSettingRef[] providerSets = new ProviderSettingRef[originalSettingSet.settings.size()];
            for (int i = 0; i < originalSettingSet.settings.size(); i++) {
                if (originalSettingSet.settings.get(i) != null) {
                    ProviderSettingRef putProviderSet = new ProviderSettingRef();
                    putProviderSet.name = originalSettingSet.settings.get(i).name;
                    putProviderSet.enabled = originalSettingSet.settings.get(i).enabled;
                    providerSets[i] = putProviderSet;
                }
            }
            updatingContent.settings = providerSets;
        }
        return updatingContent;
    }

    private ProviderSettingSet loadProviderSettingSet(String providerSettingName) {
        return util.getConfiguration().getProviderSettingSet(providerSettingName);
    }


    /**
     * Looks a single provider up by name across the whole configuration; used to check that PUT
     * elements exist.
     */
    private ProviderSetting loadProviderSetting(String providerSettingName) {
        return util.getConfiguration().getProviderSetting(providerSettingName);
    }

    @Override
    public final Map<String, Object> getCustomVariableMap() {
        // Uses the base-class variant that also puts the resource content into the template
        // variables.
        return super.getCustomVariableMapWithContent();
    }
}
