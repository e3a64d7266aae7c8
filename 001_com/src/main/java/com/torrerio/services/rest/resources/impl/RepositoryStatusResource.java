/*
 * GET-only resource whose content is whatever the inherited repository manager's status() returns.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Lists;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class RepositoryStatusResource extends RepositoryResourceBase {
    public RepositoryStatusResource(Context context, Request request, Response response) {
        super(context, request, response);
        // This list replaces any operations set earlier, so HEAD is not declared here.
        setSupportedOperations(Lists.newArrayList("GET"));
    }

    @Override
    public Object getResourceContent() {
        return getRepoManager().status();
    }
}
