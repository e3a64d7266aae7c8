/*
 * Result-side counterpart of CoordTransferResource under the same algorithm name. It always
 * reports its father resource as existing, performs no computation of its own (runArithMetic
 * returns null), and declares no request entity class.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.resources.AlgorithmResultResource;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class CoordTransferResultResource extends AlgorithmResultResource {


    public CoordTransferResultResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    protected final String getArithName() {
        return CoordTransferResource.COORDTRANSFERNAME;
    }

    @Override
    protected Object runArithMetic(Map<String, Object> paramMapping) {
        return null;
    }

    @Override
    protected final boolean isFatherResourceExist() {
        return true;
    }

    @Override
    protected final Class createRequestEntityObjectClass() {
        return null;
    }
}
