/*
 * Serves one named component setting set. GET and HEAD read the set through
 * util.getServerConfiguration, and PUT replaces it from a ComponentSettingSetRef. POST appends one
 * globally defined component setting, and DELETE revokes the set's interface instance
 * authorisations and then removes it. The set name comes from the decoded URL attribute with any
 * final extension stripped. getRequestEntityObject, checkRequestEntityObjectValid and
 * getRequestEntityParamInfo all pick the body type by request method, so they must stay in step.
 * Before writing, update compares the old and new set, so that renames, membership and interface
 * changes are logged and dropped interface instances are revoked.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.management.ComponentSettingRef;
import com.torrerio.services.rest.management.ComponentSettingSetRef;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.security.Manager;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * ComponentSettingSetResource提供了对资源 {componentSetName} 的控制功能。
 * 支持GET（获取资源）、HEAD（检查资源）、DELETE（删除资源）、PUT（更新资源）、POST（创建资源）操作。
 *
 */
public class ComponentSettingSetResource extends ManagerResourceBase {
    private ResourceManager           resourceManager                   = ManagementResourceUtil.getResourceManager();

    /**
     * Set name from the URL, decoded and without its last extension; every lookup and write on
     * this request uses it.
     */
    private String                    componentSetName;

    private static ResourceManager    sharedResourceManager             = ManagementResourceUtil.getResourceManager();
    private static OperationResourceManager  operationResourceManager   = ManagementResourceUtil.getOperationResourceManager();
    static LocLogger                  logger;
    static LocLogger                  operationLogger;
    /**
     * Caller details read from the request; they are appended to every operation log line.
     */
    private OperationLogBasicInfo      opLogInfo;

    static {
        logger = LogUtil.getLocLogger(ComponentSettingSetResource.class, sharedResourceManager);
        operationLogger = LogUtil.getOperationLocLogger(ComponentSettingSetResource.class, operationResourceManager);
    }

    public ComponentSettingSetResource(Context context, Request request, Response response) {
        super(context, request, response);
        // POST is supported here because a set accepts child entries through createChild.
        setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT", "POST", "DELETE"));

        componentSetName = (String) request.getAttributes().get("componentSetName");
        componentSetName = Reference.decode(componentSetName);
        // 去掉最后一个“.”及其后的扩展名
        if (componentSetName.indexOf('.') != -1) {
            int indexOf = componentSetName.lastIndexOf('.');
            // For example, "set1.json" becomes "set1", and "a.b.json" becomes "a.b"; a name like
            // "a.b" sent without an extension becomes "a".
            componentSetName = componentSetName.substring(0, indexOf);
        }
        opLogInfo = ManagementUtil.getOpLogBasicInfo(request);
    }

    @Override
    public final Object getResourceContent() {
        return findComponentSettingSet(componentSetName);
    }

    @Override
    public final void doDelete() {
        // 删除资源
        String[] interfaceNames = StringUtils
                .split(util.getConfiguration().getComponentSettingSet(componentSetName).interfaceNames, ',');
        for (int i = 0; i < interfaceNames.length; i++) {
            interfaceNames[i] = componentSetName + '/' + interfaceNames[i];
        }
        Manager.getInstance().deleteInstanceAuthorisation(interfaceNames);

        // The set is removed only after its instance authorisations have been revoked.
        util.getConfiguration().removeComponentSettingSet(componentSetName);
    }

    @Override
    public final void update(Object obj) {
        ComponentSettingSetRef setSettingRef = (ComponentSettingSetRef) obj;
        // The body holds names and enabled flags; util converts it into the ComponentSettingSet
        // that is stored.
        ComponentSettingSet componentSettingSet = util.getComponentSettingSetByRef(setSettingRef);
        List<ComponentSettingSet> list = util.getConfiguration().listComponentSettingSets();

        boolean nameChange = false;
        boolean componentListChange = false;
        boolean interfaceNamesChange = false;
        Set<String> set = new HashSet<String>();
        Set<String> oldset = new HashSet<String>();
        List<String> oldInterfaceInst = new LinkedList<String>();
        for (ComponentSettingSet comSettingSet : list) {
            // Only the stored set whose name equals the URL name is compared; if none matches,
            // every flag stays false and nothing is revoked.
            if (componentSetName.equals(comSettingSet.name)) {
                nameChange = !comSettingSet.name.equals(componentSettingSet.name);
                interfaceNamesChange = !comSettingSet.interfaceNames.equals(componentSettingSet.interfaceNames);
                
                // Each old interface name not found in the new comma list is queued as a
                // set/interface instance id; for example, old "rest,wms" and new "rest" queue
                // "s1/wms". Nothing is queued when the new list is null.
                if (interfaceNamesChange) {
                    String[] oldSplit = comSettingSet.interfaceNames.split(",");
                    for (String i : oldSplit) {
                        if (componentSettingSet.interfaceNames != null && !componentSettingSet.interfaceNames.contains(i)) {
                            oldInterfaceInst.add(componentSetName + '/' + i);
                        }
                    }
                }
                
                List<ComponentSetting> csr = componentSettingSet.settings;
                List<ComponentSetting> ocsr = comSettingSet.settings;
                // Membership is compared as sets of names, ignoring order, duplicates and enabled
                // flags. For example, [a, b] against [b, a] is no change, while [a, b] against [a]
                // is a change.
                for (ComponentSetting name : csr) {
                    set.add(name.name);
                }
                for (ComponentSetting name : ocsr) {
                    oldset.add(name.name);
                }
                componentListChange = !set.equals(oldset);
            }
        }

        // The instance ids are captured before the write; they are revoked only after the update
        // and the change log lines.
        String[] instIds = oldInterfaceInst.toArray(new String[oldInterfaceInst.size()]);
        util.getConfiguration().updateComponentSettingSet(componentSetName, componentSettingSet);

        if (nameChange) {
            operationLogger.info(operationResourceManager.getMessage("ComponentSettingSetResource.update.nameChange",
                    new String[] { componentSetName, componentSettingSet.name }) + opLogInfo);
        }
        if (componentListChange) {
            operationLogger.info(operationResourceManager.getMessage("ComponentSettingSetResource.update.componentChange",
                    new String[] { componentSettingSet.name, org.apache.commons.lang.StringUtils.join(set, ',') }) + opLogInfo);
        }
        if (interfaceNamesChange) {
            operationLogger.info(operationResourceManager.getMessage("ComponentSettingSetResource.update.interfaceChange",
                    new String[] { componentSettingSet.name, componentSettingSet.interfaceNames }) + opLogInfo);
        }
        
        // Each queued instance is logged together and then revoked one by one.
        if (instIds.length != 0) {
            operationLogger.info(operationResourceManager.getMessage("ComponentSettingSetResource.update.instanceChange",
                    org.apache.commons.lang.StringUtils.join(instIds, ',')) + opLogInfo);
            for (String ins : instIds) {
                Manager.getInstance().deleteInstanceAuthorisation(ins);
            }
        }
        // One generic change line is logged on every update, after any specific lines.
        operationLogger.info(operationResourceManager.getMessage("ComponentSettingSetResource.update.Change", componentSetName) + opLogInfo);
    }

    @Override
    public final boolean isResourceExist() {
        return util.getServerConfiguration().getComponentSettingSet(componentSetName) != null;
    }

    public final void checkRequestEntityObjectValid(Object obj) {
        // A POST body is a single ComponentSettingRef that must name a setting already defined
        // globally, because createChild copies that global setting. PUT bodies are checked by
        // util, and other methods pass unchecked.
        if (getRequest().getMethod().equals(Method.POST)) {
            if (obj == null) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage("ComponentSettingSetResource.checkRequestEntityObjectValid.argument.null"));
            }
            ComponentSettingRef componentSettingRef = (ComponentSettingRef) obj;
            if (componentSettingRef.name == null) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage("ComponentSettingSetResource.checkRequestEntityObjectValid.name.null"));
            }
            // A name unknown to the global configuration gives a 400 whose message includes that
            // name.
            if (util.getServerConfiguration().getComponentSetting(componentSettingRef.name) == null) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage("ComponentSettingSetResource.checkRequestEntityObjectValid.name.notExist",
                                componentSettingRef.name));
            }

        }
        else if (getRequest().getMethod().equals(Method.PUT)) {
            util.checkComponentSettingSetRef(obj, Method.PUT);
        }
    }

    @Override
    public final RequestEntityParamInfo getRequestEntityParamInfo(Method mehod) {
        if (mehod == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("ComponentSettingSetResource.getRequestEntityParamInfo.argument.null"));
        }
        // PUT describes ComponentSettingSetRef fields and POST describes ComponentSettingRef
        // fields; every other method returns null.
        if (mehod.equals(Method.PUT)) {
            RequestEntityParamInfo paramInfo = new RequestEntityParamInfo();
            paramInfo.fieldMapping = getFieldMappingForClass(ComponentSettingSetRef.class);
            paramInfo.indiscerptible = false;
            return paramInfo;
        }
        if (mehod.equals(Method.POST)) {
            RequestEntityParamInfo paramInfo = new RequestEntityParamInfo();
            paramInfo.fieldMapping = getFieldMappingForClass(ComponentSettingRef.class);
            paramInfo.indiscerptible = false;
            return paramInfo;
        }

        return null;
    }

    @Override
    public final Object getRequestEntityObject() {
        // The body type follows the method, matching checkRequestEntityObjectValid; other methods
        // yield null.
        if (getRequest().getMethod().equals(Method.PUT)) {
            return util.getRequestEntityObject(this, ComponentSettingSetRef.class);
        }
        if (getRequest().getMethod().equals(Method.POST)) {
            return util.getRequestEntityObject(this, ComponentSettingRef.class);
        }
        return null;
    }

    public final List<ChildResourceInfo> getChildResourceInfos() {
        // Returns null when the set or its list is missing.
        ComponentSettingSet componentSettingSet = (ComponentSettingSet) getResourceContent();
        if (componentSettingSet == null || componentSettingSet.settings == null) {
            return null;
        }
        Map<String, String> childResourceMap = new HashMap<String, String>();
        // 向map中添加可能成为其若资源id的字符串和对应的资源名称
        ComponentSetting componentSetting = null;
        for (int i = 0; i < componentSettingSet.settings.size(); i++) {
            componentSetting = componentSettingSet.settings.get(i);
            // Each named entry becomes a child of type "componentRef". Null or empty names are
            // skipped, and the map keeps one child per distinct name.
            if (componentSetting != null && componentSetting.name != null && !componentSetting.name.equals("")) {
                childResourceMap.put(componentSetting.name, "componentRef");
            }
        }
        return getChildResourceInfosForMap(childResourceMap);
    }

    /**
     * Builds the PUT-shaped view of the set, holding only the set name and each entry's name and
     * enabled flag; interfaceNames is not included.
     */
    public final Object getUpdatingContent() {
        ComponentSettingSet settingSet = findComponentSettingSet(componentSetName);
        if (settingSet == null) {
            return null;
        }
        ComponentSettingSetRef setRef = new ComponentSettingSetRef();
        setRef.name = settingSet.name;
        if (settingSet.settings != null) {
            // Array positions mirror list positions, so a null entry leaves a null slot at the
            // same index.
            setRef.settings = new ComponentSettingRef[settingSet.settings.size()];
            for (int i = 0; i < settingSet.settings.size(); i++) {
                if (settingSet.settings.get(i) != null) {
                    ComponentSettingRef settingRef = new ComponentSettingRef();
                    settingRef.name = settingSet.settings.get(i).name;
                    settingRef.enabled = settingSet.settings.get(i).enabled;
                    setRef.settings[i] = settingRef;
                }
            }
        }
        return setRef;
    }

    private ComponentSettingSet findComponentSettingSet(String name) {
        return util.getServerConfiguration().getComponentSettingSet(name);
    }

    @Override
    public final void create(Object obj) {
        ComponentSettingSetRef componentSettingSetRef = (ComponentSettingSetRef) obj;
        // The ref is converted by util into a full set, which is added as a new set.
        ComponentSettingSet newSet = util.getComponentSettingSetByRef(componentSettingSetRef);
        util.getConfiguration().addComponentSettingSet(newSet);
    }

    @Override
    public final PostResult createChild(Object obj) {
        // Rebuilds the set from copies so the stored list is not edited in place, and then appends
        // a copy of the global setting named in the body. The set must exist, and
        // checkRequestEntityObjectValid has already confirmed that the global setting does.
        ComponentSettingRef componentSettingRef = (ComponentSettingRef) obj;
        ComponentSettingSet oldSet = util.getServerConfiguration().getComponentSettingSet(componentSetName);
        ComponentSettingSet newSet = new ComponentSettingSet();
        newSet.name = oldSet.name;
        newSet.interfaceNames = oldSet.interfaceNames;
        newSet.settings = new ArrayList<ComponentSetting>();
        for (ComponentSetting setting : oldSet.settings) {
            newSet.settings.add(setting.copy());
        }

        ComponentSetting addedSetting = util.getServerConfiguration().getComponentSetting(componentSettingRef.name).copy();
        // The setting returned by the configuration is copied before its enabled value is changed
        // and stored.
        addedSetting.enabled = componentSettingRef.enabled;
        newSet.settings.add(addedSetting);
        util.getConfiguration().updateComponentSettingSet(componentSetName, newSet);

        // The child id is the setting name, and its URL is the remaining URL with "/" and that
        // name appended.
        PostResult result = new PostResult();
        result.childID = componentSettingRef.name;
        result.childContent = componentSettingRef;
        result.childUrl = getRemainingURL() + "/" + componentSettingRef.name;
        return result;
    }

    @Override
    public final Map getCustomVariableMap() {
        // Adds nothing beyond the base class's content variables.
        return super.getCustomVariableMapWithContent();
    }

}
