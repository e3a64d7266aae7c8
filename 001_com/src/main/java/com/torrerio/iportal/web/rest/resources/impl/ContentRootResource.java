package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

/**
 * Root of the personal content area; lists child resources and hands off sub-paths to their
 * resource classes.
 */
public class ContentRootResource extends IportalJaxrsResourceBase {

    @GET
    @Template(name = "iportalMyContent.ftl")
    public Object getResourceContent(@Context HttpServletRequest request) {
        // Order of adds is the order shown in iportalMyContent.ftl. The apps path is routed below
        // but deliberately not listed here.
        List<ChildResourceInfo> contents = new ArrayList<ChildResourceInfo>();
        // Child paths are made by plain appending, so this URL must end with a separator. For
        // example, a base of ".../mycontent/" gives ".../mycontent/maps".
        String url = getResourceURL(request);
        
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
        // No separator is added; with a base lacking a trailing slash, "maps" would be glued onto
        // the last segment.
        resource.path = parentUrl + name;
        return resource;
    }

    /**
     * Each sub-resource locator builds a fresh instance per request, so these resources keep no
     * state between calls.
     */
    @Path("/services")
    public ServicesContentResource getServicesResource() {
        ServicesContentResource resource = new ServicesContentResource();
        return resource;
    }

    @Path("/maps")
    public MapsContentResource getMapInfos() {
        MapsContentResource resource = new MapsContentResource();
        return resource;
    }

    @Path("/datas")
    public DatasContentResource getDatasResource() {
        DatasContentResource resource = new DatasContentResource();
        return resource;
    }

    @Path("/account")
    public MyAccountResource getMyAccount() {
        MyAccountResource resource = new MyAccountResource();
        return resource;
    }

    /**
     * Reachable by URL even though the listing above omits it.
     */
    @Path("/apps")
    public AppsContentResource getAppsResource() {
        AppsContentResource resource = new AppsContentResource();
        return resource;
    }

    @Path("/groups")
    public GroupsContentResource getGroupsResource() {
        GroupsContentResource resource = new GroupsContentResource();
        return resource;
    }

    @Path("/message")
    public MessageContentResource getMessageResource() {
        MessageContentResource resource = new MessageContentResource();
        return resource;
    }
    
    @Path("/scenes")
    public SceneContentResource getScenesResource() {
    	SceneContentResource resource = new SceneContentResource();
        return resource;
    }
}
