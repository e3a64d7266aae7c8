/*
 * Serves a single global property named by the request's propName attribute, with GET reading it,
 * PUT setting it and DELETE removing it. Names listed in encryptedPropertyNames are encrypted by
 * DESUtil before being stored and decrypted again on read, so the configuration only holds
 * ciphertext for them. Changes to clusterSecurityToken and clusterSecurityEnabled are also written
 * to the operation log, together with basic request information that is captured when the resource
 * is constructed.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.util.ManagementUtil;
import com.torrerio.services.util.DESUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.HashMap;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * GET，获取指定的全局属性配置<br>
 * PUT，设置指定的全局属性。<br>
 * DELETE，删除指定的属性。
 */
public class PropertyResource extends ManagerResourceBase {

    private String propertyName;
    /**
     * Tool.isStrContainedInArray is checked against this array in both getResourceContent and
     * update, so adding a name here makes its reads and writes symmetric.
     */
    private static final String[] encryptedPropertyNames = new String[]{"clusterSecurityToken"};//如果有需要加密的属性，只需把新属性名写再这个常量数组中。
    private OperationResourceManager operationResourceManager = ManagementResourceUtil.getOperationResourceManager();
    /**
     * Operation log messages are looked up through operationResourceManager, and the request
     * details in opLogBasicInfo are appended to them.
     */
    private LocLogger operationLogger = LogUtil.getOperationLocLogger(PropertiesResource.class, this.operationResourceManager);
    private OperationLogBasicInfo opLogBasicInfo;

    /**
     * @param context  上下文
     * @param request  包含了属性名
     * @param response
     */
    public PropertyResource(Context context, Request request, Response response) {
        super(context, request, response);
        buildBaseVariableMap();
        String correctPropName = (String) request.getAttributes().get("propName");
        // Everything from the last dot onward is removed: "outputPath.json" becomes "outputPath",
        // "a.b.c" becomes "a.b", and a name with no dot, or a null name, is left unchanged.
        if ((correctPropName != null) && (correctPropName.indexOf('.') != -1)) {
            correctPropName = correctPropName.substring(0, correctPropName.lastIndexOf('.'));
        }
        this.propertyName = correctPropName;
        this.opLogBasicInfo = ManagementUtil.getOpLogBasicInfo(request);
    }

    private void buildBaseVariableMap() {
        setSupportedOperations(util.supportedOperations(Method.GET.getName(),
                Method.HEAD.getName(), Method.PUT.getName(),
                Method.DELETE.getName()));
    }

    @Override
    public final Object getResourceContent() {
        Map<String, String> allGlobalProperties = util.getConfiguration().getGlobalProperties();
        // A missing name yields an empty string instead of an error, which matches isResourceExist
        // always returning true.
        if (allGlobalProperties.containsKey(this.propertyName)) {
            String property = allGlobalProperties.get(this.propertyName);
            if (Tool.isStrContainedInArray(this.propertyName, encryptedPropertyNames)) {
                property = DESUtil.decryptString(property);
            }
            return property;
        }
        return "";
    }

    @Override
    public final Object getRequestEntityObject() {
        return util.getRequestEntityObject(this, String.class);
    }

    @Override
    public final void update(Object object) {
        String propertyValue = (String) object;
        Map<String, String> propertiesMap = new HashMap<String, String>();
        // The value is encrypted before it is stored, so the configuration never holds the plain
        // text of these properties.
        if (Tool.isStrContainedInArray(this.propertyName, encryptedPropertyNames)) {
            propertyValue = DESUtil.encryptString(propertyValue);
        }
        propertiesMap.put(this.propertyName, propertyValue);
        util.getConfiguration().setGlobalProperty(this.propertyName, propertyValue);

        // A token change is logged only as an event, and neither the plain nor the encrypted token
        // is included in the message.
        if (this.propertyName.equals("clusterSecurityToken")) {
            String mesToken = this.operationResourceManager.getMessage("PropertyResource.update.ClusterMember.token.Modify");
            operationLogger.info(mesToken + this.opLogBasicInfo);
        } else if (this.propertyName.equals("clusterSecurityEnabled")) {
            // The comparison is exact, so values such as "TRUE" or "yes" are still stored but
            // produce no log entry.
            if (propertyValue.equals("true")) {
                String mesToken = this.operationResourceManager.getMessage("PropertyResource.update.ClusterMember.token.enable");
                operationLogger.info(mesToken + this.opLogBasicInfo);
            } else if (propertyValue.equals("false")) {
                String mesToken = this.operationResourceManager.getMessage("PropertyResource.update.ClusterMember.token.disable");
                operationLogger.info(mesToken + this.opLogBasicInfo);
            }
        }
    }

    @Override
    public final void doDelete() {
        String[] deleteProperties = {this.propertyName};
        // removeGlobalProperties accepts an array, so this single name is wrapped in a one-element
        // array.
        util.getConfiguration().removeGlobalProperties(deleteProperties);
    }

    @Override
    public final boolean isResourceExist() {
        // Every name is treated as existing, so a GET for an unknown property returns "" instead
        // of a not-found response.
        return true;
    }

    public void checkRequestEntityObjectValid(Object requestEntity) {
        // A null or non-String body is rejected with 400, but an empty string passes and is stored
        // as the property's value.
        if (!(requestEntity instanceof String)) {
            HttpException e = new HttpException(ManagementResourceUtil.getResourceManager().getMessage("RequestEntity.null"));
            e.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw e;
        }
    }
}
