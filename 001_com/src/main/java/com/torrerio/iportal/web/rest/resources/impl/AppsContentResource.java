/*
 * Serves the signed-in user's own apps as one page of results, rendered through the iportalMyApps
 * template.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.AppSearchParameter;
import com.torrerio.iportal.web.commontypes.IportalApp;
import com.torrerio.iportal.web.components.IportalAppComponent;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.Template;
import com.torrerio.services.security.User;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

public class AppsContentResource extends IportalJaxrsResourceBase {
    /**
     * Resolved from the inherited bean factory when the object is built. The field initializer
     * runs for both constructors, so the injecting constructor still calls getBean before
     * replacing the value.
     */
    IportalAppComponent appComponent = (IportalAppComponent) beanFactory.getBean("iportalAppComponent");

    public AppsContentResource() {}

    AppsContentResource(IportalAppComponent appComponent) {
        this.appComponent = appComponent;
    }

    @GET
    @Template(name = "iportalMyApps.ftl")
    public Page<IportalApp> getMyApps(@Context HttpServletRequest request) {
        Page<IportalApp> resultPage = null;
        User user = getCurrentUser();
        if (user != null) {
            AppSearchParameter appSearchParam = UrlTool.buildAppSearchParameter(request);
            appSearchParam.currentUser = user;
            // Overwrites any user filter parsed from the request, so the search is limited to the
            // caller's own apps; for user alice the filter becomes an array holding only alice.
            appSearchParam.userNames = new String[] {user.name};
            resultPage = appComponent.getApps(appSearchParam);
            // the search parameter is returned to the caller without the user object
    		appSearchParam.currentUser = null;
    		resultPage.setSearchParameter(appSearchParam);
        }
        // An anonymous caller, or a null search result, yields an empty page rather than null.
        return resultPage != null ? resultPage : new Page<IportalApp>();
    }

}
