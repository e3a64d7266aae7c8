/*
 * Lists security subjects of the role kind; the listing comes from SecurityListResourceBase, and
 * getSubjectType selects ROLE.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.security.SubjectType;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class RolesResource extends SecurityListResourceBase {
    public RolesResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    SubjectType getSubjectType() {
        return SubjectType.ROLE;
    }
}
