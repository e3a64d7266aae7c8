/*
 * Reuses the single-feature resource unchanged except for the service type URL, which is the
 * data-history datasources path; the getParentResourceInfos override only delegates to the
 * superclass.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.DataException;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class BlockChainFeatureResource extends FeatureResource {
    public BlockChainFeatureResource(Context context, Request request, Response response) throws DataException {
        super(context, request, response);
    }

    @Override
    public Object getParentResourceInfos() {
        return super.getParentResourceInfos();
    }

    @Override
    protected String getServiceTypeURL() {
        return "/dataHistory/datasources/";
    }
}
