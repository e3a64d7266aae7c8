/*
 * Handles one authorization entry addressed by the authorizationName path attribute, for GET,
 * HEAD, PUT and DELETE. The constructor parses that name once, and getResourceContent and doDelete
 * both work from it. DELETE fetches the security setting fresh from the server configuration,
 * removes the token whose id equals the name and writes the changed setting back through the
 * configuration writer. PUT input is described by the field mapping in getRequestEntityParamInfo
 * and checked in checkRequestEntityObjectValid.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.SecuritySetting;
import com.torrerio.server.config.SecurityToken;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.management.InstanceAuthorizationInfo;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.Status;

public class InstanceAuthorizationSettingResource extends ManagerResourceBase {

    /**
     * One static manager, shared by all instances, supplies the localized argument error messages.
     */
    private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    private String authorizationName;

    public InstanceAuthorizationSettingResource(Context context, Request request, Response response) {
        super(context, request, response);
        initializeResource();
    }

    private void initializeResource() {
        setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT", "DELETE"));
        this.authorizationName = parseAuthorizationName(getRequest());
    }

    @Override
    public final boolean isResourceExist() {
        return true;
    }

    private String parseAuthorizationName(Request request) {
        if (request == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("ManagementRestUtil.argument.request.null"));
        }

        String authorizationName = (String) request.getAttributes().get("authorizationName");
        // The attribute is percent-decoded, then everything from the last dot on is dropped. So
        // "abc.json" gives "abc", "a.b.json" gives "a.b", and a name without a dot is kept whole.
        authorizationName = Reference.decode(authorizationName);
        if (authorizationName.indexOf('.') != -1) {
            authorizationName = authorizationName.substring(0, authorizationName.lastIndexOf('.'));
        }
        return authorizationName;
    }

    @Override
    public final Object getResourceContent() {
        return createAuthorizationInfo(this.authorizationName);
    }

    private Object createAuthorizationInfo(String authorizationName) {
        InstanceAuthorizationInfo info = new InstanceAuthorizationInfo();
        // A fresh info object is built around the requested name; nothing is read from the
        // security setting here.
        info.authorizationName = authorizationName;
        info.tokenRuleNames = new String[]{"cc", "dd"};
        return info;
    }

    @Override
    public final RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
        if (method == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("ProviderSettingResource.getRequestEntityParamInfo..argument.null"));
        }
        RequestEntityParamInfo paramInfo = null;
        // Only PUT gets a parameter description built from InstanceAuthorizationInfo's fields;
        // every other method gets null.
        if (method.equals(Method.PUT)) {
            paramInfo = new RequestEntityParamInfo();
            paramInfo.fieldMapping = getFieldMappingForClass(InstanceAuthorizationInfo.class);
            paramInfo.indiscerptible = false;
        }
        return paramInfo;
    }

    @Override
    public final void update(Object requestObject) {
        return;
    }

    @Override
    public final void doDelete() {
        boolean isSuccess = removeToken(this.authorizationName);
        if (!isSuccess) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "TokenSettingResource.delete.fail");
        }
    }

    /**
     * This returns true whether or not a token matched, and also when the setting or its rules are
     * null. Only the first token whose id equals the name is removed, and the setting is written
     * only in that case.
     */
    private boolean removeToken(String authorizationName) {
        // The setting is read from the configuration on each call rather than kept in a field.
        SecuritySetting setting = util.getServerConfiguration().getSecuritySetting();
        if (setting == null) {
            return true;
        } else if (setting.rules == null) {
            return true;
        } else {
            // The array is copied into a mutable list so one element can be removed, then turned
            // back into an array sized to the list.
            List<SecurityToken> list = new ArrayList<SecurityToken>(Arrays.asList(setting.tokens));
            for (int i = 0; i < list.size(); i++) {
                SecurityToken token = list.get(i);
                // 根据id去查找相对应的token
                if (authorizationName.equals(token.id)) {
                    list.remove(i);
                    setting.tokens = list.toArray(new SecurityToken[list.size()]);
                    // The setting is written right after the first match, and later tokens are not
                    // examined, so other tokens with the same id stay.
                    util.getServerConfiguration().getWriter().updateSecuritySetting(setting);
                    return true;
                }
            }
            return true;
        }
    }

    @Override
    public final Object getRequestEntityObject() {
        return util.getRequestEntityObject(this, InstanceAuthorizationInfo.class);
    }

    @Override
    public void checkRequestEntityObjectValid(Object requestObject) {
        InstanceAuthorizationInfo info = (InstanceAuthorizationInfo) requestObject;
        if (info == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "instanceAuthorizationInfo cannot be null");
        } else if (info.authorizationName == null || info.authorizationName.equals("")) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "require authorizationName");
        } else if (info.tokenRuleNames == null || info.tokenRuleNames.length == 0) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "require tokenRuleNames");
        }
    }

    @Override
    public final boolean isUpdate() {
        // This is always true, because isResourceExist is fixed to true.
        return isResourceExist();
    }

    @Override
    public final Map getCustomVariableMap() {
        return super.getCustomVariableMapWithContent();
    }
}
