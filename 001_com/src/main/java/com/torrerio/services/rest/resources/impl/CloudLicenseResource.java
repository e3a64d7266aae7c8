/*
 * Changes the cloud license state through PUT, with HEAD also allowed. The body is a JSON object
 * whose status field selects the action: LOGOUT logs the user out, and ONLINE switches the license
 * manager to online mode.
 */
package com.torrerio.services.rest.resources.impl;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.components.commontypes.CloudLicenseActiveMode;
import com.torrerio.services.licenses.CloudLicenseException;
import com.torrerio.services.licenses.CloudLicenseManager;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.slf4j.cal10n.LocLogger;

public class CloudLicenseResource extends ManagerResourceBase{
	private static final ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.server.impl.ServiceBeanBuilder");
	private static final LocLogger logger = LogUtil.getLocLogger(
			CloudLicenseResource.class, resourceManager);

	public CloudLicenseResource(Context context, Request request,
			Response response) {
		super(context, request, response);
		this.setSupportedOperations(this.util.supportedOperations("HEAD", "PUT"));
	}

	@Override
    public final Object getRequestEntityObject() {
        return super.getRequestEntityObject(JSONObject.class);
    }

    /**
     * Accepts any body; all checking happens in update.
     */
    public final void checkRequestEntityObjectValid(Object requestEntityObject) {
    }

    @Override
    public final void update(Object requestEntityObject) {
        JSONObject jsonObject = (JSONObject) requestEntityObject;
        String status = jsonObject.getString("status");
        CloudLicenseManager cloudLicenseManager = CloudLicenseManager.getInstance();
        // This check runs before the try block, so a missing manager is reported as a 500
        // directly.
        if(cloudLicenseManager==null) {
        	throw new HttpException(500,"CloudLicenseManager has not been initialized!");
        }
        try {
        	if(status.equals("LOGOUT")){
        		cloudLicenseManager.userLogout();
        	}else {
        		// OFFLINE is refused with a CloudLicenseException, which becomes a 500. Any status
        		// other than LOGOUT, OFFLINE or ONLINE leaves mode null and still calls
        		// changeStatus.
        		CloudLicenseActiveMode mode = null;
        		if(status.equals("OFFLINE")){
        			throw new CloudLicenseException(resourceManager.getMessage(resourceManager.getMessage(Resource.CloudLicenseManager_OperationNotSupported)));
        		}else if(status.equals("ONLINE")){
        			mode = CloudLicenseActiveMode.ONLINE;
        		}
        		cloudLicenseManager.changeStatus(mode);
        	}
		} catch (CloudLicenseException e) {
			throw new HttpException(500,e.getMessage(),e);
		} catch(RuntimeException e){
			// A missing status field gives a null status, so status.equals throws a
			// NullPointerException inside the try and ends here as a 400.
			throw new HttpException(400,e.getMessage(),e);
		}

    }

}
