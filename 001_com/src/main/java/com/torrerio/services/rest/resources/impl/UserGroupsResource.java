/*
 * Lists security subjects of the user group type. All listing behaviour comes from
 * SecurityListResourceBase, and getSubjectType selects groups.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.security.SubjectType;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class UserGroupsResource extends SecurityListResourceBase {
    public UserGroupsResource(Context context, Request request,
                                 Response response) {
        super(context, request, response);

    }

    @Override
    SubjectType getSubjectType() {
        return SubjectType.USERGROUP;
    }


}
