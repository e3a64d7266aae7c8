/*
 * Exposes one tile delivery job, picked by the jobId URL parameter, as a REST resource. GET
 * returns the job, PUT with a RunState body starts or stops it, and DELETE removes it. Each call
 * goes to the shared tile delivery service from util. The resource reports itself as absent when
 * the product type is iEdge.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.geocdn.tiledelivery.RunState;
import com.torrerio.services.util.ProductTypeUtil;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 作业资源
 */
public class TileDeliveryJobResource extends ManagerResourceBase {
    private String jobId;

    public TileDeliveryJobResource(Context context, Request request, Response response) {
        super(context, request, response);
        this.setSupportedOperations(util.supportedOperations("PUT", "DELETE", "GET", "HEAD"));
        // jobId is read once here, so every later handler works on the same job.
        this.jobId = getRequestUrlParameter("jobId");
    }

    @Override
    public Object getResourceContent() {
        return util.getTileDelivery().getDeliveryJob(jobId);
    }

    @Override
    public void update(Object requestEntityObject) {
        // A null body or any state other than RUNNING or STOPPED matches neither branch, so
        // nothing happens.
        RunState state = (RunState) requestEntityObject;
        if (RunState.RUNNING.equals(state)) {
            util.getTileDelivery().startDeliveryJob(jobId);
        } else if (RunState.STOPPED.equals(state)) {
            util.getTileDelivery().stopDeliveryJob(jobId);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getRequestEntityObject() {
        return util.getRequestEntityObject(this,RunState.class);
    }

    /**
     * {@inheritDoc}
     */
    public void checkRequestEntityObjectValid(Object object) {
        // No validation is done, so any parsed RunState, including null, reaches update.
        return;
    }

    @Override
    public void doDelete() {
        util.getTileDelivery().deleteDeliveryJob(jobId);
    }

    @Override
    public boolean isResourceExist() {
        // Both this resource and the job collection answer "not found" on iEdge products.
        return !ProductTypeUtil.getProductType().equals(ProductTypeUtil.ProductType.iEdge);
    }
}
