/*
 * Manages the set of tile delivery jobs. GET lists every job from the tile delivery service. POST
 * parses a DeliveryJobInfo body, checks its schedule setting, and adds it as a new job. The reply
 * tells the client where the new job can be reached and includes the created job itself. Like the
 * single-job resource, it is absent on iEdge products.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.geocdn.tiledelivery.DeliveryJob;
import com.torrerio.services.geocdn.tiledelivery.DeliveryJobInfo;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.util.ProductTypeUtil;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 作业集合资源
 * getResourceContent返回作业集合
 * createChild创建作业
 */
public class TileDeliveryJobsResource extends ManagerResourceBase {
    public TileDeliveryJobsResource(Context context, Request request, Response response) {
        super(context, request, response);
        this.setSupportedOperations(util.supportedOperations("POST", "GET", "HEAD"));
    }

    @Override
    public PostResult createChild(Object requestEntityObject) {
        DeliveryJobInfo deliveryJobInfo = (DeliveryJobInfo) requestEntityObject;
        // The service assigns the job id; the response below relies on that id being set.
        DeliveryJob deliveryJob = util.getTileDelivery().addJob(deliveryJobInfo);

        PostResult postResult = new PostResult();
        // The child URL is the current URL with the new id added, so ".../jobs" with id "abc"
        // becomes ".../jobs/abc", which the single-job resource can address.
        postResult.childUrl = new StringBuffer().append(getRemainingURL()).append("/").append(deliveryJob.id).toString();
        postResult.childID = deliveryJob.id;
        // The full job is returned so the caller gets it without a second GET.
        postResult.customResult = deliveryJob;
        return postResult;
    }

    @Override
    public Object getResourceContent() {
        return util.getTileDelivery().getDeliveryJobs();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getRequestEntityObject() {
        return util.getRequestEntityObject(this, DeliveryJobInfo.class);
    }

    @Override
    public boolean isResourceExist() {
        return !ProductTypeUtil.getProductType().equals(ProductTypeUtil.ProductType.iEdge);
    }

    public void checkRequestEntityObjectValid(Object object) {
        DeliveryJobInfo deliveryJobInfo = (DeliveryJobInfo) object;
        // A missing schedule setting is accepted; only a setting that is present but reports
        // itself unavailable is rejected.
        if(deliveryJobInfo.scheduledTileDeliverySetting!=null && !deliveryJobInfo.scheduledTileDeliverySetting.isAvailable()){
            throw new IllegalArgumentException("scheduledTileDeliverySetting is not available");
        }
    }
}
