/*
 * Abstract base for REST list resources of security subjects, where getSubjectType decides whether
 * the subjects are users, user groups, roles or URL rules. A PUT body is decoded into a list of
 * strings, and update passes that list to removeResource. Other request bodies are decoded into
 * the class for the subject type, and a UrlRule that arrives without an id is given a generated
 * UUID. GET and POST both delegate to processRequest. getCustomVariableMap adds the names of
 * related subjects to the variable map. Any invalid body ends in a 400 HttpException.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.resources.SecurityResource;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.Role;
import com.torrerio.services.security.SubjectType;
import com.torrerio.services.security.UrlRule;
import com.torrerio.services.security.User;
import com.torrerio.services.security.UserGroup;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;

public abstract class SecurityListResourceBase extends SecurityResourceBase {
    /**
     * One message bundle, shared by all instances, supplies the text of every validation error.
     */
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.rest.SecurityResource");

    public SecurityListResourceBase(Context context, Request request, Response response) {
        super(context, request, response);

        // 只支持GET PUT POST
        supportedOperations(new String[]{"GET", "PUT", "POST"});
    }

    @Override
    public Object getRequestEntityObject() throws HttpException {
        Object result = null;
        // PUT 请求体解析为字符串列表
        if (this.getRequest().getMethod().equals(Method.PUT)) {
            // The decoder is chosen from the request entity's media type, so any format it
            // supports yields the same list of strings.
            Decoder decoder = this.getAdaptedDecoder(getRequestEntityVariant().getMediaType());
            String s = this.getRequest().getEntityAsText();

            try {
                // Malformed text and any other decoding failure become 400 Bad Request, keeping
                // the original message and cause.
                result = decoder.toList(s, String.class);
            } catch (Exception e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
            }

        } else {
            // For non-PUT requests, the target class comes from the subject type, so a user list
            // decodes into a User, a role list into a Role, and so on.
            result = getRequestEntityObject(resolveSubjectClass(getSubjectType()));
            if (result instanceof UrlRule) {
                UrlRule urlRule = (UrlRule) result;
                // A client-supplied id is kept. Only a missing id is replaced, so a new rule
                // always has an identifier before it is validated and created.
                if (urlRule.id == null) {
                    urlRule.id = getSecurityManager().generateUUID();
                }
            }
        }
        return result;
    }

    public void checkRequestEntityObjectValid(Object value) {
        String errormsg = null;
        // Null is rejected first. For PUT, only the List type is checked, not the element types.
        // For other methods, a subject type outside the four listed passes without a class check.
        if (null == value) {
            errormsg = resourceManager.getMessage(SecurityResource.SECURITYLISTRESOURCEBASE_ERRORMSG5);
        } else {
            // PUT
            if (this.getRequest().getMethod().equals(Method.PUT)) {
                if (!(value instanceof List)) {
                    errormsg = resourceManager.getMessage(SecurityResource.SECURITYLISTRESOURCEBASE_ERRORMSG1);
                }
            } else {
                SubjectType sType = getSubjectType();
                if (SubjectType.ROLE.equals(sType) && !(value instanceof Role)) {
                    errormsg = resourceManager.getMessage(SecurityResource.SECURITYLISTRESOURCEBASE_ERRORMSG2);
                } else if (SubjectType.USER.equals(sType) && !(value instanceof User)) {
                    errormsg = resourceManager.getMessage(SecurityResource.SECURITYLISTRESOURCEBASE_ERRORMSG3);
                } else if (SubjectType.USERGROUP.equals(sType) && !(value instanceof UserGroup)) {
                    errormsg = resourceManager.getMessage(SecurityResource.SECURITYLISTRESOURCEBASE_ERRORMSG_USREGROUP);
                } else if (SubjectType.URLRULE.equals(sType) && !(value instanceof UrlRule)) {
                    errormsg = resourceManager.getMessage(SecurityResource.SECURITYLISTRESOURCEBASE_ERRORMSG4);
                }
            }
        }

        // All failures meet at this single throw, which always reports 400 Bad Request.
        if (errormsg != null) {
            HttpException exception = new HttpException(errormsg);
            exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exception;
        }
    }

    @Override
    public PostResult createChild(Object object) throws HttpException {
        // The decoded object argument is not used. processRequest handles the POST itself, and its
        // result is cast to PostResult.
        return (PostResult) processRequest(Method.POST, true);
    }

    @Override
    public Object getResourceContent() {
        return processRequest(Method.GET, true);
    }

    @Override
    public boolean isUpdate() {
        // Whether a PUT counts as an update follows isResourceExist.
        return isResourceExist();
    }

    @Override
    public void update(Object arg) {
        // The PUT list goes to removeResource, so a PUT removes the listed entries rather than
        // storing them.
        removeResource(arg);
    }

    @Override
    public Map<String, Object> getCustomVariableMap() {
        Map<String, Object> vm = super.getCustomVariableMap();

        Manager securityManager = getSecurityManager();

        // Without a security manager, the base map is returned with no subject lists added.
        if (securityManager == null) {
            return vm;
        }

        SubjectType sType = getSubjectType();
        // Each subject type gets the names of the other kinds it can be linked to: users get
        // groups and roles, groups get users and roles, and roles get users and groups. URL rules
        // get nothing extra.
        if (SubjectType.USER.equals(sType)) {
            vm.put("usergroups", getJsonValue(securityManager.getAllUserGroup()));
            vm.put("roles", getJsonValue(securityManager.listRoles()));
        } else if (SubjectType.USERGROUP.equals(sType)) {
            vm.put("users", getJsonValue(securityManager.listUsers()));
            vm.put("roles", getJsonValue(securityManager.listRoles()));
        } else if (SubjectType.ROLE.equals(sType)) {
            List<String> users = securityManager.listUsers();
            // On a portal product, the full user list is replaced by the filtered list from
            // listPortalUsers.
            if (ProductTypeUtil.isPortal()) {
                users = listPortalUsers(securityManager);
            }
            vm.put("users", getJsonValue(users));
            vm.put("usergroups", getJsonValue(securityManager.listUserGroups()));
        }

        return vm;

    }

    private List<String> listPortalUsers(Manager manager) {
        List<String> usernames = null;
        // Passes null for the first two arguments and the two role names ADMIN and PORTAL_VIEWER
        // as the third.
        usernames = manager.listUsers(null, null, Arrays.asList(new String[]{"ADMIN", "PORTAL_VIEWER"}));
        return usernames;
    }

}
