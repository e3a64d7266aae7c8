/*
 * Validates edits to one role, named by the "roleName" path segment. Beyond the base class checks,
 * a caller without the ADMIN role may not submit a role named ADMIN. On Portal products the
 * requested user list is also checked against the users who may not receive that role.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.SecurityResource;
import com.torrerio.services.security.Role;
import com.torrerio.services.security.SubjectType;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.shiro.util.ThreadContext;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class RoleResource extends SecuritySubjectResourceBase {
	private static final ResourceManager resourceManager = new ResourceManager(SecurityResource.class);
    private String roleName;

    public RoleResource(Context context, Request request, Response response) {
        super(context, request, response);
        // roleName is taken from the request path and is the key for existence checks.
        roleName = getResourceName(request, "roleName");
    }

    @Override
    SubjectType getSubjectType() {
        return SubjectType.ROLE;
    }

    @Override
    public final boolean isResourceExist() {
        // The role exists when the security manager returns a role for this name.
        return getSecurityManager().getRole(roleName) != null;
    }

    @Override
    public void checkRequestEntityObjectValid(Object object) {
        super.checkRequestEntityObjectValid(object);
        Role role = (Role) object;
        // A null role.name skips this check.
        if (!ThreadContext.getSubject().hasRole("ADMIN") && role.name != null && role.name
                .equals("ADMIN")) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(SecurityResource.ROLERESOURCE_NONADMIN_CANNOTEDIT_ADMIN));
        }

        // Portal的某种系统角色只允许给有限个数的用户
        if (ProductTypeUtil.isPortal()) {
            checkPortalRoleUsers(role);
        }
    }

    private void checkPortalRoleUsers(Role role) {
        // first from the newly specified, should not be assigned to user other than: users.
        if (role.users != null && role.users.length > 0) {
            // A requested user on the excluded list is rejected unless the user already holds the
            // role. Example: excluded [a,b], current [b], requested [a,b,c]; removing the current
            // users leaves [a], retaining the requested users leaves [a], so "a" is reported.
            List<String> excludedUsers = getPortalRoleExcludedUsers(role.name);
            if (CollectionUtils.isNotEmpty(excludedUsers)) {
                // then removed the role's current assigned users
                Role currentRole = (Role) getResourceContent();
                if (currentRole.users != null && currentRole.users.length > 0) {
                    excludedUsers.removeAll(Arrays.asList(currentRole.users));
                }

                // check is there any excluded user left after all above.
                excludedUsers.retainAll(Arrays.asList(role.users));
                if (excludedUsers.size() > 0) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(SecurityResource.ROLERESOURCE_NOT_ALLOWED_GIVE_THIS_ROLE,excludedUsers));
                }
            }
        }
    }
}
