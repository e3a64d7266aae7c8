/*
 * Represents a single user group as a security subject. Its name comes from the userGroupName
 * request segment, and it exists only when the security manager returns a group for that name.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.security.SubjectType;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class UserGroupResource extends SecuritySubjectResourceBase {
    private String userGroupName;

    public UserGroupResource(Context context, Request request,
                                Response response) {
        super(context, request, response);
        userGroupName = getResourceName(request, "userGroupName");
    }

    @Override
    SubjectType getSubjectType() {
        return SubjectType.USERGROUP;
    }

    @Override
    public final boolean isResourceExist() {
        return getSecurityManager().getUserGroup(userGroupName) != null;

    }

}
