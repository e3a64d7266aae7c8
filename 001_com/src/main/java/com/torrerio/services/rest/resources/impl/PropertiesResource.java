/*
 * Exposes the server configuration's global property map as one REST resource: GET and HEAD return
 * the whole map, and PUT overwrites only outputPath and outputSite. Every read and write goes
 * through util.getConfiguration(), so this resource keeps no state of its own between requests.
 * update casts its argument without checking it, so it depends on checkRequestEntityObjectValid
 * having accepted a GlobalPropertySetting whose two fields are both non-empty.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.management.GlobalPropertySetting;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.springframework.util.StringUtils;

/**
 * GET，获取全局属性配置<br>
 * PUT，更新全局属性。目前支持的属性有：
 * <ul>
 * <li>outputPath</li>
 * <li>outputSite</li>
 * </ul>
 *
 */
public class PropertiesResource extends ManagerResourceBase {

    /**
     * Shared by all instances and used only to build localized error messages for rejected request
     * entities.
     */
    private static ResourceManager resourceManager = ManagementResourceUtil
            .getResourceManager();

    public PropertiesResource(Context context, Request request, Response response) {
        super(context, request, response);
        // Only GET, HEAD and PUT are declared, so DELETE and POST are not supported operations for
        // the property collection.
        buildBaseVariableMap();
    }

    private void buildBaseVariableMap() {

        setSupportedOperations(util.supportedOperations(Method.GET.getName(),
            Method.HEAD.getName(), Method.PUT.getName()));
    }

    @Override
    public final Object getResourceContent() {
        return util.getConfiguration().getGlobalProperties();
    }

    @Override
    public final boolean isResourceExist() {
        // The collection is always reported as existing because it is the configuration's global
        // map itself, which may be empty.
        return true;
    }

    public final List<ChildResourceInfo> getChildResourceInfos() {
        Map<String, String> properties = util.getConfiguration().getGlobalProperties();
        Map<String, String> allValidProperty = new HashMap<String, String>();
        // Child entries keep each key but replace its value with the fixed label "property". For
        // example, {outputPath=/data, outputSite=a} becomes two children, both labelled
        // "property", and no values are exposed.
        for (Map.Entry<String, String> property : properties.entrySet()) {
            allValidProperty.put(property.getKey(), "property");
        }
        return getChildResourceInfosForMap(allValidProperty);
    }

    @Override
    public final void update(Object object) {

        GlobalPropertySetting newProperties = (GlobalPropertySetting) object;
        ServerConfiguration config = util.getConfiguration();
        Map<String, String> currentProperties = config.getGlobalProperties();
        // Only these two keys are overwritten and every other key in the current map is kept, so a
        // PUT can never remove a property.
        currentProperties.put("outputPath", newProperties.outputPath);
        currentProperties.put("outputSite", newProperties.outputSite);
        config.updateGlobalProperties(currentProperties);
    }

    @Override
    public Object getRequestEntityObject() {
        return util.getRequestEntityObject(this, GlobalPropertySetting.class);
    }

    public void checkRequestEntityObjectValid(Object requestEntity) {
        if (!(requestEntity instanceof GlobalPropertySetting)) {
            // instanceof is false for null as well, so a missing body and a body of the wrong type
            // both get a 400 response with the same message.
            HttpException exe = new HttpException(this.resourceManager.getMessage("RequestEntity.null"));
            exe.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exe;
        }
        GlobalPropertySetting newGlobalProperties = (GlobalPropertySetting) requestEntity;
        // isEmpty rejects only null and zero length, so a value of " " passes this check.
        if (StringUtils.isEmpty(newGlobalProperties.outputPath)) {
            HttpException exe = new HttpException(this.resourceManager.getMessage("Argument.illegal.nullOrZeroLength", "outputPath"));
            exe.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exe;
        }
        if (StringUtils.isEmpty(newGlobalProperties.outputSite)) {
            HttpException exe = new HttpException(this.resourceManager.getMessage("Argument.illegal.nullOrZeroLength", "outputSite"));
            exe.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exe;
        }
    }

    @Override
    public Map<String, Object> getCustomVariableMap() {
        Map<String, Object> map = super.getCustomVariableMapWithContent();
        // The unchecked cast holds because getResourceContent returns the global properties map,
        // which is serialized to JSON under the key "properties".
        map.put("properties", JsonConverter.toJson((Map<String, String>) getResourceContent()));
        return map;
    }
}
