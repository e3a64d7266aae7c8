/*
 * Manages the LDAP settings of the Shiro LDAP realm, which is fetched once in the constructor. GET
 * returns a copy with the system password blanked. PUT decodes an LdapConfig, requires url,
 * systemUsername and rootDN when it is enabled, and keeps the stored password if the submitted one
 * is empty. POST carries no entity and asks the realm to update its LDAP users. Without a realm
 * the resource reports that it does not exist, reads give an empty config and writes do nothing.
 * getCustomVariableMap feeds the HTML page.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.LdapConfig;
import com.torrerio.services.security.LdapRealm;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.security.SubjectType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class LdapConfigResource extends SecurityResourceBase {

    private static final ResourceManager resourceManager = new ResourceManager("resource.securityManageResources");
    private final static LocLogger logger = LogUtil.getLocLogger(LdapConfigResource.class, resourceManager);

    private LdapRealm ldapRealm = null;
    /**
     * Set from the request method in the constructor, and used only to skip entity validation for
     * POST.
     */
    private boolean isPostMethod = false;

    public LdapConfigResource(Context context, Request request, Response response) {
        super(context, request, response);
        List<String> options = Arrays.asList("GET", "PUT", "POST");
        setSupportedOperations(options);
        isPostMethod = Method.POST.equals(request.getMethod());
        // May be null. Every method checks it before use.
        ldapRealm = ShiroUtil.getLdapRealm();
    }

    @Override
    public Object getResourceContent() {
        if (ldapRealm != null) {
            return withoutPassword(ldapRealm.getLdapConfig());
        } else {
            return new LdapConfig();
        }

    }

    /**
     * Copies the fields one by one but sets systemPassword to "", so a response never carries the
     * stored password. roleMapping is assigned, not cloned. A null source gives null.
     */
    private static LdapConfig withoutPassword(LdapConfig source) {
        if (source == null) {
            return null;
        }
        LdapConfig copy = new LdapConfig();
        copy.enabled = source.enabled;
        copy.url = source.url;
        copy.protocol = source.protocol;
        copy.systemUsername = source.systemUsername;
        copy.systemPassword = "";
        copy.rootDN = source.rootDN;
        copy.roleMapping = source.roleMapping;
        copy.restrictedLogin = source.restrictedLogin;
        return copy;
    }

    @Override
    public Object getRequestEntityObject() {
        // The decoder follows the request media type. Any failure, including an unparsable body,
        // is logged at debug and becomes a 400.
        Decoder decoder = getAdaptedDecoder(getRequestEntityVariant().getMediaType());
        try {
            String entityData = getRequest().getEntityAsText();
            return decoder.toObject(entityData, LdapConfig.class);
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(),
                    e);
        }
    }

    @Override
    public void checkRequestEntityObjectValid(Object entityObject) {
        // POST only triggers a user update, so its body is never checked.
        if (isPostMethod) {
            // POST 方法无 entity
            return;
        }
        if (entityObject == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("SERVICES_IMPL_POSTPARAMETER_NULL"));
        }
        if (!(entityObject instanceof LdapConfig)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("SERVICES_IMPL_POSTPARAMETER_INVALID"));
        }
        LdapConfig ldapConfig = (LdapConfig) entityObject;
        // StringUtils.isBlank also treats whitespace-only values as missing. A disabled config
        // passes with any values, and protocol is never checked.
        if (ldapConfig.enabled) {
            if (StringUtils.isBlank(ldapConfig.url)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage("MANAGER_ASSERTNOTNULL_PARAM_NULL", "url"));
            }
            if (StringUtils.isBlank(ldapConfig.systemUsername)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage("MANAGER_ASSERTNOTNULL_PARAM_NULL", "systemUsername"));
            }
            if (StringUtils.isBlank(ldapConfig.rootDN)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage("MANAGER_ASSERTNOTNULL_PARAM_NULL", "rootDN"));
            }
        }
    }

    @Override
    public boolean isUpdate() {
        // PUT is allowed only while an LDAP realm is present.
        return isResourceExist();
    }


    @Override
    public void update(Object entity) {
        if (ldapRealm != null) {
            LdapConfig config = (LdapConfig) entity;
            // GET sends systemPassword as "", so a client that posts back the same form sends ""
            // too. In that case the stored password is copied in, so it survives. A
            // whitespace-only password is not treated as empty here.
            if (config != null && (config.systemPassword == null || "".equals(config.systemPassword))) {
                LdapConfig currentConfig = ldapRealm.getLdapConfig();
                if (currentConfig != null) {
                    config.systemPassword = currentConfig.systemPassword;
                }
            }
            ldapRealm.updateLdapConfig(config);
        }
    }

    @Override
    public PostResult createChild(Object requestData) throws HttpException {
        // Returns an empty PostResult whether or not a realm was there to update users.
        PostResult postResult = new PostResult();
        if (ldapRealm != null) {
            ldapRealm.updateLdapUser();
        }
        return postResult;
    }

    @Override
    public boolean isResourceExist() {
        return ldapRealm != null;
    }

    @Override
    public Map<String, Object> getCustomVariableMap() {
        Map<String, Object> variableMap = super.getCustomVariableMap();
        // rootUrl is the remaining URL cut just after rootPath, e.g. rootPath "/services" and
        // ".../iserver/services/security/ldap" give ".../iserver/services".
        String rootPath = this.getRestContext().getRestConfig().getRootPath();
        String url = this.getRemainingURL();
        String urlPrefix = url.substring(0, url.indexOf(rootPath) + rootPath.length());
        variableMap.put("rootUrl", urlPrefix);
        
        // The leading character of a non-empty context path is dropped, e.g. "/iserver" gives
        // "iserver". When the property is unset, no contextName key is added.
        if (System.getProperty("iserver.contextpath") != null) {
            String contextName = System.getProperty("iserver.contextpath");
            if (!"".equals(contextName)) {
                contextName = contextName.substring(1);
            }
            variableMap.put("contextName", contextName);
        }

        LdapConfig ldapConfig = null;
        if (ldapRealm != null) {
            ldapConfig = ldapRealm.getLdapConfig();
        }
        if (ldapConfig != null) {
            // The page always gets an empty password. Without a stored config, defaults are filled
            // in with a placeholder URL.
            variableMap.put("enabled", String.valueOf(ldapConfig.enabled));
            variableMap.put("url", ldapConfig.url);
            variableMap.put("protocol", ldapConfig.protocol);
            variableMap.put("systemUsername", ldapConfig.systemUsername);
            variableMap.put("systemPassword", "");
            variableMap.put("rootDN", ldapConfig.rootDN);
            variableMap.put("roleMapping", ldapConfig.roleMapping);
        } else {
            variableMap.put("enabled", "false");
            variableMap.put("url", "ldap://{ip}:{port}");
            variableMap.put("protocol", "");
            variableMap.put("systemUsername", "");
            variableMap.put("systemPassword", "");
            variableMap.put("rootDN", "");
            variableMap.put("roleMapping", "");
        }
        // Every role from the security Manager is passed to the page as a JSON string.
        variableMap.put("allroles", getJsonValue(Manager.getInstance().listRoles()));
        return variableMap;
    }
    
    @Override
    protected String getJsonValue(Object fromValue) {
        String jsonString = null;
        JsonConverter jsonConverter = new JsonConverter();
        Object jsonObj = null;
        if (fromValue != null) {
            jsonObj = jsonConverter.toFormatedObject(fromValue);
            if (jsonObj != null) {
                jsonString = jsonObj.toString();
            }
        }
        return jsonString;
    }

    @Override
    SubjectType getSubjectType() {
        return null;
    }

}
