/*
 * Serves a single security user named by a URL segment. The constructor decodes the name and loads
 * the user once, and the later GET, validation and template-variable calls all read that loaded
 * user. An incoming user entity may carry the ADMIN role only when the caller already holds ADMIN.
 * On portal products an extra role-combination check also runs.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.SecurityResource;
import com.torrerio.services.security.SubjectType;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class UserResource extends SecuritySubjectResourceBase {
   
    private static final ResourceManager resourceManager = new ResourceManager(SecurityResource.class);
    private String userName;
    private User user;

    public UserResource(Context context, Request request, Response response) {
        super(context, request, response);
        this.userName = getResourceName(request, "userName");
        try {
            // The raw segment is percent-encoded, so "a%20b" becomes "a b". If decoding throws,
            // the undecoded name is kept and used for the lookup below.
            this.userName = URLDecoder.decode(userName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        // Null when no user has this name, which makes isResourceExist return false.
        this.user = getSecurityManager().getUser(userName);
    }

    @Override
    SubjectType getSubjectType() {
        return SubjectType.USER;
    }

    @Override
    public Object getResourceContent() {
        // Removes the first "LDAP_AUTHORIZED" entry by reassigning the field on the loaded user
        // object, so later reads through this instance also see it removed.
        if (user != null && ArrayUtils.isNotEmpty(user.userGroups)) {
            user.userGroups = ArrayUtils.removeElement(user.userGroups, "LDAP_AUTHORIZED");
        }
        return user;
    }

    @Override
    public void checkRequestEntityObjectValid(Object entityObj) {
        super.checkRequestEntityObjectValid(entityObj);
        User user = (User) entityObj;
        Subject subject = ThreadContext.getSubject();
        // The caller comes from the thread-bound Shiro subject. The roles null check
        // short-circuits, so isRole is only asked about a user that has a roles array.
        if (!subject.hasRole("ADMIN") && user.roles != null && user.isRole("ADMIN")) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(SecurityResource.USERRESOURCE_NONADMIN_CANNOT_ADDADMINROLE));
        }
        
        if (ProductTypeUtil.isPortal()) {
            validateRoles(user);
        }
    }
    
    private void validateRoles(User user) {
        // Fewer than two roles cannot form a conflicting combination, so nothing is checked.
        if (user.roles == null || user.roles.length < 2) {
            return;
        }
        List<String> roleLists = Arrays.asList(user.roles);
        //只包含 默认的定义的NO_PASSWORD角色，也是合理的
        if (roleLists.size() == 2 && roleLists.contains("NOPASSWORD")) {
            return;
        }
        //粗略地认为合理的边界条件如下
        boolean valid = roleLists.contains("ADMIN") || roleLists.contains("PORTAL_USER");
        //如果包含 portal_viewer 认为不合理
        if (!valid && roleLists.contains("PORTAL_VIEWER")) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(SecurityResource.USERRESOURCE_ROLES_UNREASONABLE));
        }
    }

    @Override
    public Map<String, Object> getCustomVariableMap() {
        Map<String, Object> customMap = null;
        customMap = super.getCustomVariableMap();
        // True when the user exists and has no NOPASSWORD role. ArrayUtils.contains returns false
        // for a null roles array, so a user with no roles still gets true.
        customMap.put("password",
                (user != null && !ArrayUtils.contains(user.roles, "NOPASSWORD")));
        return customMap;
    }

    @Override
    public final boolean isResourceExist() {
        return user != null;
    }

}
