/*
 * Acts as the root of a user's content area. A GET returns a list of named links to its sections,
 * rendered by the iportalMyContent template. Each section path is served by a JAX-RS sub-resource
 * locator, which builds a new handler object on every request.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

public class ContentRootResource extends IportalJaxrsResourceBase {

    @GET
    @Template(name = "iportalMyContent.ftl")
    public Object getResourceContent(@Context HttpServletRequest request) {
        List<ChildResourceInfo> contents = new ArrayList<ChildResourceInfo>();
        String url = getResourceURL(request);
        
        // List order sets the order in which the sections appear in the result, and each name must
        // match a @Path locator below for its link to resolve.
        contents.add(createChildResourceInfo(url, "maps"));
        contents.add(createChildResourceInfo(url, "services"));
        contents.add(createChildResourceInfo(url, "datas"));
        contents.add(createChildResourceInfo(url, "account"));
        contents.add(createChildResourceInfo(url, "groups"));
        contents.add(createChildResourceInfo(url, "message"));
        contents.add(createChildResourceInfo(url, "scenes"));
        return contents;
    }

    private ChildResourceInfo createChildResourceInfo(String parentUrl, String name) {
        ChildResourceInfo resource = new ChildResourceInfo();
        resource.name = name;
        resource.path = parentUrl + name;
        return resource;
    }

    /**
     * This method has no HTTP method annotation, so it is a locator: JAX-RS hands the rest of the
     * request to the returned object. That object is created fresh each time, so no state is
     * shared between requests.
     */
    @Path("/services")
    public ServicesContentResource getServicesResource() {
        return new ServicesContentResource();
    }

    @Path("/maps")
    public MapsContentResource getMapInfos() {
        return new MapsContentResource();
    }

    @Path("/datas")
    public DatasContentResource getDatasResource() {
        return new DatasContentResource();
    }

    @Path("/account")
    public MyAccountResource getMyAccount() {
        return new MyAccountResource();
    }

    @Path("/apps")
    public AppsContentResource getAppsResource() {
        return new AppsContentResource();
    }

    @Path("/groups")
    public GroupsContentResource getGroupsResource() {
        return new GroupsContentResource();
    }

    @Path("/message")
    public MessageContentResource getMessageResource() {
        return new MessageContentResource();
    }
    
    @Path("/scenes")
    public SceneContentResource getScenesResource() {
    	SceneContentResource resource = new SceneContentResource();
        return resource;
    }
}
