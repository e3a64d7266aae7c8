/*
 * Serves the WMS REST resources by passing each servlet request to a Restlet ServletAdapter. The
 * adapter is built from the resource definitions file and shares a RestContext in which the map
 * names are stored under "mapNames"; setMapNames replaces that list afterwards.
 */
package com.torrerio.services.wms;

import com.torrerio.services.rest.RestContext;
import com.torrerio.services.utils.Utils;

import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.restlet.ext.servlet.ServletAdapter;

class RestHandler {
    public static final String WMSRESOURCEFILENAME = "resource/rest/wmsResources.xml";

    public static final String MAPNAMES_KEY = "mapNames";

    private ServletAdapter servletAdapter;

    /**
     * Field initializers run before the constructor body, so this context already exists when it
     * is handed to createServletAdapter.
     */
    private RestContext restContext = new RestContext();

    public RestHandler(ServletContext servletContext, String rootPath, List<String> mapNames) {
        // These literals are the same values as WMSRESOURCEFILENAME and MAPNAMES_KEY.
        this.servletAdapter = Utils.createServletAdapter(servletContext, rootPath, mapNames,
                "resource/rest/wmsResources.xml", "mapNames", restContext);
    }

    public void service(HttpServletRequest request, HttpServletResponse response){
        servletAdapter.service(request, response);
    }

    public void setMapNames(List<String> mapNames) {
        this.restContext.put(MAPNAMES_KEY, mapNames);
    }
}
