/*
 * Reuses the feature-collection resource unchanged except for the URI suffix it returns, which is
 * the data-history feature path; the getResourceContent override only delegates to the superclass.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.DataException;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class BlockChainFeaturesResource extends FeaturesResource {
    public BlockChainFeaturesResource(Context context, Request request, Response response) throws DataException {
        super(context, request, response);
    }

    @Override
    public Object getResourceContent() {
        return super.getResourceContent();
    }

    @Override
    protected String geturiBaseStringSFX() {
        return "/dataHistory/feature/";
    }
}
