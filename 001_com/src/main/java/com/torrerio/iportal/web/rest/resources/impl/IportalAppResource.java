/*
 * Handles one registered app, chosen by the appId path parameter, which IportalAppsResource
 * supplies through its "/{appId}" sub-resource locator. GET returns the app as the model for the
 * iportalAppDetail.ftl template without a login check, and DELETE removes it for a logged-in user.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.IportalApp;
import com.torrerio.iportal.web.components.IportalAppComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PathParam;

import org.restlet.data.Status;

public class IportalAppResource extends IportalJaxrsResourceBase {
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.iportal.web.rest.resources.IPortalResource");

    /**
     * Looked up from beanFactory when the instance is built; the package-private constructor
     * replaces it afterwards.
     */
    IportalAppComponent iportalAppComponent = (IportalAppComponent)beanFactory.getBean("iportalAppComponent");

    public IportalAppResource() {
    }

    IportalAppResource(IportalAppComponent iportalAppComponent) {
        this.iportalAppComponent = iportalAppComponent;
    }

    @GET
    @Template(name = "iportalAppDetail.ftl")
    public IportalApp getApp(@PathParam("appId") Integer id) {
        IportalApp iportalApp = iportalAppComponent.getAppById(id);
        // An unknown id becomes a 404 rather than an empty page.
        if(iportalApp == null){
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        return iportalApp;
    }
    @DELETE
    public MethodResult deleteApp(@PathParam("appId")Integer id){
        // Any logged-in user passes this check; the user is handed to deleteAppById, which decides
        // the outcome.
        if (!isLogin()) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
        }
        MethodResult methodResult = new MethodResult();
        boolean succeed;
        User user = getCurrentUser();
        succeed = iportalAppComponent.deleteAppById(id,user);
        // The result simply mirrors the component's boolean; an unknown id gives no 404 here.
        methodResult.setSucceed(succeed);
        return methodResult;
    }
}
