/*
 * Lists users as security subjects by reusing the shared security list resource with the subject
 * type fixed to USER, and adds the in-memory security cache flag from Manager to the template
 * variables.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.security.Manager;
import com.torrerio.services.security.SubjectType;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class UsersResource extends SecurityListResourceBase {

    public UsersResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    SubjectType getSubjectType() {
        return SubjectType.USER;
    }

    @Override
    public Map<String, Object> getCustomVariableMap() {
        Map<String, Object> customMap = null;
        // The parent's map is extended in place, so this put only works when the parent returns a
        // mutable map.
        customMap = super.getCustomVariableMap();
        customMap.put("cacheSecurityInfoToMemory",
                (Manager.getInstance().getCacheSecurityInfoToMemory()));
        return customMap;
    }

}
