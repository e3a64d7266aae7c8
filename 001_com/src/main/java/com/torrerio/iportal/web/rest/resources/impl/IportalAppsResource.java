/*
 * Collection endpoints for registered apps: a paged listing, a registration form page, a check of
 * whether an address is already registered, creation, and bulk deletion, with "/{appId}" routed to
 * IportalAppResource. Creation and the registered check both require login, reject blank
 * addresses, and probe the address with UrlTool.checkUrlActive. An inactive address or an
 * IllegalArgumentException from the probe becomes a 400. Search parameters, query values and id
 * lists are all parsed from the request by UrlTool.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.AppSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalApp;
import com.torrerio.iportal.web.components.IportalAppComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

public class IportalAppsResource extends IportalJaxrsResourceBase {
    /**
     * Built from the IPortalResource class object, not from its name string as in the sibling
     * resources.
     */
    private static ResourceManager resourceManager = new ResourceManager(
            IPortalResource.class);

    IportalAppComponent iportalAppComponent = (IportalAppComponent)beanFactory.getBean("iportalAppComponent");

    public IportalAppsResource() {
    }

    IportalAppsResource(IportalAppComponent iportalAppComponent) {
        this.iportalAppComponent = iportalAppComponent;
    }

    @GET
    @Template(name = "iportalApps.ftl")
    public Page<IportalApp> getApps(@Context HttpServletRequest request) {
        AppSearchParameter parameter = UrlTool.buildAppSearchParameter(request);
        // The current user is set only for the query and cleared before the parameter is attached
        // to the page, so the user object does not travel with the returned page.
        parameter.currentUser = this.getCurrentUser();
        Page<IportalApp> apps = iportalAppComponent.getApps(parameter);
        parameter.currentUser = null;
        apps.setSearchParameter(parameter);
        return apps;
    }

    @GET
    @Path("/register")
    @Template(name = "iportalAppRegister.ftl")
    public Map<String, Object> appRegister() {
        // An empty model; the registration template renders with no data.
        return new HashMap<String, Object>();
    }

    @GET
    @Path("/registered")
    public MethodResult verifyAppRegistered(@Context HttpServletRequest request) {
        if (!isLogin()) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
        }
        // The address to check is a query parameter, not part of the path.
        Map<String, String> typedParams = UrlTool.buildUrlParameter(request);
        String address = typedParams.get("address");
        if(StringUtils.isBlank(address)){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "address"));
        }
        try {
            // The HttpException for an inactive URL is thrown inside this try block; the catch
            // below handles only IllegalArgumentException.
            if (!UrlTool.checkUrlActive(address, null)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage(IPortalResource.IPORTALAPPSRESOURCE_REGISTER_APPURL_UNAVAILABLE));
            }
        } catch (IllegalArgumentException e) {
            // Bad input to the URL check becomes a 400, with the original exception kept as the
            // cause.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "address"), e);
        }
        String userName = getCurrentUserName();
        // The lookup pairs the address with the current user's name.
        boolean ret = iportalAppComponent.isRegistered(address, userName);
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(ret);
        return methodResult;
    }

    @POST
    public MethodResult createApp(@Context HttpServletRequest request, IportalApp iportalApp) {
        if (!isLogin()) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
        }
        if (iportalApp == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "iportalApp"));
        }
        if (StringUtils.isBlank(iportalApp.address)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "iportalApp.address"));
        }
        try {
            if (!UrlTool.checkUrlActive(iportalApp.address, null)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage(IPortalResource.IPORTALAPPSRESOURCE_REGISTER_APPURL_UNAVAILABLE));
            }
        } catch (IllegalArgumentException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "iportalApp.address"), e);
        }
        // Owner and creation time (epoch milliseconds) are set by the server, replacing anything
        // in the request body.
        iportalApp.userName = getCurrentUserName();
        iportalApp.createTime = System.currentTimeMillis();
        boolean ret = iportalAppComponent.addApp(iportalApp);
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(ret);
        if (ret) {
            // The id is read from iportalApp after addApp returns; if getResourceURL returns
            // ".../apps/" and the id is 12, the location is ".../apps/12".
            methodResult.setNewResourceID(iportalApp.id.toString());
            methodResult.setNewResourceLocation(getResourceURL(request) + methodResult.getNewResourceID());
        }
        return methodResult;
    }
    @DELETE
    public  MethodResult deleteApps(@Context HttpServletRequest request){
        if (!isLogin()) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
        }
        // The ids come from the request via UrlTool, and the user is passed along so the component
        // can decide what may be deleted.
        List<Integer> ids = UrlTool.buildIdsList(request);
        MethodResult methodResult = new MethodResult();
        boolean succeed;
        User user = getCurrentUser();
        succeed = iportalAppComponent.deleteApps(ids,user);
        methodResult.setSucceed(succeed);
        return methodResult;
    }
    /**
     * Having no HTTP method annotation makes this a sub-resource locator; each request gets a new
     * IportalAppResource that fetches its own component from beanFactory.
     */
    @Path("/{appId}")
    public IportalAppResource getIportalAppResource() {
        return new IportalAppResource();
    }

}
