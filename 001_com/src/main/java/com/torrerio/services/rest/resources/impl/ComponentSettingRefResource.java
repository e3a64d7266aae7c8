/*
 * Exposes one entry of a named component setting set as a REST resource. The set name comes from
 * the decoded componentSetName URL attribute, and the entry name comes from util.getComponentName.
 * Reads go through getServerConfig and return a ComponentSettingRef that holds only the name and
 * the enabled flag, while writes go through the ServerConfiguration from util.getConfiguration.
 * Create, update and delete all funnel into applySettingChange, which rebuilds the whole set from
 * copies and replaces it with a single updateComponentSettingSet call. A PUT body is decoded by a
 * decoder chosen from the request media type, and it must keep the name given in the URL.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.management.ComponentSettingRef;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.representation.Variant;

/**
 * ComponentSettingRefResource提供了组件单项配置集中单个引用的控制功能，支持GET（获取引用）、HEAD（检查引用）、DELETE（删除引用）、PUT（更新引用）操作。
 *
 */
public class ComponentSettingRefResource extends ManagerResourceBase {
    /**
     * Supplies localized messages, keyed as class.method.reason, for every error this resource
     * raises.
     */
    private ResourceManager           resourceManager = ManagementResourceUtil.getResourceManager();

    /**
     * The set name, entry name and writable configuration are filled once per request by
     * buildBaseVariableMap and are not changed afterwards.
     */
    private String                    componentSetName;
    private String                    componentName;
    private ServerConfiguration       serverConfiguration;

    public ComponentSettingRefResource(Context context, Request request, Response response) {
        super(context, request, response);
        serverConfiguration = null;
        buildBaseVariableMap();
    }

    /**
     * Called only from the constructor, so every later handler on this request sees the same set
     * name, component name and configuration.
     */
    private void buildBaseVariableMap() {
        setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT", "DELETE"));

        componentSetName = (String) getRequest().getAttributes().get("componentSetName");
        // The attribute arrives percent-encoded, so it is decoded before use; for example
        // "my%20set" becomes "my set" and can then match the configured set name.
        componentSetName = Reference.decode(componentSetName);
        componentName = util.getComponentName(getRequest());
        serverConfiguration = util.getConfiguration();
    }

    @Override
    public final boolean isResourceExist() {
        // True only when the set exists and holds an entry whose name equals componentName.
        return getComponentSettingRef() != null;
    }

    @Override
    public final Object getResourceContent() {
        return getComponentSettingRef();
    }

    @Override
    public final Object getRequestEntityObject() {
        // A missing body yields null here rather than an error; checkRequestEntityObjectValid
        // turns a null object into a 400.
        String entity = getRequest().getEntityAsText();
        if (entity == null) {
            return null;
        }
        Variant variant = getRequestEntityVariant();
        // The decoder depends on the body's media type; if no decoder fits that type, the request
        // fails with 406 Not Acceptable.
        Decoder decoder = getAdaptedDecoder(variant.getMediaType());
        Object object = null;

        if (decoder == null) {
            String errMsg = resourceManager.getMessage("ComponentSettingRefResource.getRequestEntityObject.decoder.null",
                    variant.getMediaType().toString());
            throw new HttpException(Status.CLIENT_ERROR_NOT_ACCEPTABLE, errMsg);
        }
        try {
            // Any decoding failure becomes a 400 whose message quotes the raw entity, and the
            // original exception is kept as the cause.
            object = decoder.toObject(entity, ComponentSettingRef.class);
        } catch (Exception e) {
            String errMsg = resourceManager.getMessage("ComponentSettingRefResource.getRequestEntityObject.decoder.fail", entity);
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, errMsg, e);
        }
        return object;
    }

    public final void checkRequestEntityObjectValid(Object obj) {
        if (obj == null) {
            String errMsg = resourceManager.getMessage("ComponentSettingRefResource.checkRequestEntityObjectValid.argument.null");
            HttpException exception = new HttpException(errMsg);
            exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exception;
        }

        // The cast relies on getRequestEntityObject having produced a ComponentSettingRef.
        String id = ((ComponentSettingRef) obj).name;

        if (id == null) {
            String msg = resourceManager.getMessage("ComponentSettingRefResource.checkRequestEntityObjectValid.name.null");
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, msg);
        }

        // Renaming through this resource is refused. The body name must equal the URL name
        // exactly, so body "b" sent to entry "a" gives a 400.
        if (!id.equals(componentName)) {
            String msg = resourceManager.getMessage("ComponentSettingRefResource.checkRequestEntityObjectValid.name.changed");
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, msg);
        }
    }

    @Override
    public final void update(Object obj) {
        // Only the enabled flag of the matching entry changes; the other fields of the stored
        // setting are carried over by copy.
        ComponentSettingRef settingRef = (ComponentSettingRef) obj;
        applySettingChange("update", settingRef);
    }

    @Override
    public final RequestEntityParamInfo getRequestEntityParamInfo(Method mehod) {
        if (mehod == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("ComponentSettingRefResource.getRequestEntityParamInfo.argument.null"));
        }
        // Only PUT has a described body, mapped from ComponentSettingRef's fields; every other
        // method returns null.
        if (mehod.equals(Method.PUT)) {
            RequestEntityParamInfo paramInfo = new RequestEntityParamInfo();
            paramInfo.indiscerptible = false;
            paramInfo.fieldMapping = getFieldMappingForClass(ComponentSettingRef.class);
            return paramInfo;
        }
        return null;
    }

    /**
     * Runs a linear search over the set's settings, and the first entry with a non-null name equal
     * to componentName wins. The result is null when the set, its list or a match is missing.
     */
    private ComponentSettingRef getComponentSettingRef() {
        ComponentSetting setting = null;
        ComponentSettingRef settingRef = null;

        List<ComponentSetting> list = null;
        ComponentSettingSet settingSet = getServerConfig().getComponentSettingSet(componentSetName);
        if (settingSet != null) {
            list = settingSet.settings;
        }

        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.size(); i++) {
            setting = list.get(i);
            if (setting != null && setting.name != null && setting.name.equals(componentName)) {
                settingRef = new ComponentSettingRef();
                settingRef.name = setting.name;
                settingRef.enabled = setting.enabled;
                break;
            }
        }
        return settingRef;
    }

    @Override
    public final void doDelete() {
        // Looks up the current entry first so that applySettingChange knows which name to leave
        // out.
        ComponentSettingRef settingRef = getComponentSettingRef();
        applySettingChange("delete", settingRef);
    }

    /**
     * Builds a new set with the same name and interface names and a fresh list of copies, so the
     * stored objects are never edited in place. Unnamed entries are copied, and under "add" every
     * entry is copied. The entry whose name matches settingRef.name is copied with the new enabled
     * flag for "update" and omitted for "delete". All other entries are copied. For example,
     * settings [a, b, c] with delete b become [a, c].
     */
    private boolean applySettingChange(String operation, ComponentSettingRef settingRef) {
        ComponentSettingSet oldSettingSet = getServerConfig().getComponentSettingSet(componentSetName);
        ComponentSettingSet newSettingSet = new ComponentSettingSet();
        newSettingSet.name = oldSettingSet.name;
        newSettingSet.interfaceNames = oldSettingSet.interfaceNames;
        newSettingSet.settings = new ArrayList<ComponentSetting>();

        for (ComponentSetting setting : oldSettingSet.settings) {
            if (setting.name == null) {
                newSettingSet.settings.add(setting.copy());
            }
            else if (operation.equals("add")) {
                newSettingSet.settings.add(setting.copy());
            }
            else if (setting.name.equals(settingRef.name)) {
                if (operation.equals("update")) {
                    ComponentSetting newSetting = setting.copy();
                    newSetting.enabled = settingRef.enabled;
                    newSettingSet.settings.add(newSetting);
                }
                else if (operation.equals("delete")) {

                }
            }
            else {
                newSettingSet.settings.add(setting.copy());
            }
        }

        // For "add", a copy of the global setting with that name is appended at the end and given
        // the requested enabled flag.
        if (operation.equals("add") && settingRef != null) {
            ComponentSetting addedSetting = getServerConfig().getComponentSetting(settingRef.name).copy();
            // The object returned by getComponentSetting is copied before its enabled value is
            // changed and stored.
            addedSetting.enabled = settingRef.enabled;
            newSettingSet.settings.add(addedSetting);
        }
        // Replaces the whole set under its URL name through the writable configuration, while the
        // reads above went through getServerConfig.
        serverConfiguration.updateComponentSettingSet(componentSetName, newSettingSet);
        return true;
    }

    @Override
    public final void create(Object obj) {
        ComponentSettingRef settingRef = (ComponentSettingRef) obj;
        applySettingChange("add", settingRef);
    }

    /**
     * Read-side configuration view, kept separate from the serverConfiguration field used for
     * writes.
     */
    private Config getServerConfig() {
        return util.getServerConfiguration();
    }

}
