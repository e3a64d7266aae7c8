/*
 * Base for JAX-RS resources of 3D spatial analysis. It keeps the injected servlet request to build
 * this resource's URL, shares the TempObjRepository singleton through getRepository, and reads the
 * SpatialAnalyst3D components from the interface context, never returning null.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst3D;
import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;

public class SpatialAnalyst3DResourceBase extends JaxrsResourceBase {
    protected final static ResourceManager message = new ResourceManager(
            "resource.SpatialAnalyst3DRestResource");
    private HttpServletRequest request;

    /**
     * Every instance of this base and its subclasses holds the same singleton repository.
     */
    private TempObjRepository tempObjRepository = TempObjRepository.getInstance();


    public SpatialAnalyst3DResourceBase(@Context HttpServletRequest httpServletRequest, @Context ServletConfig servletConfig) {
        this.request = httpServletRequest;
        this.setServletConfig(servletConfig);
    }

    protected String getResourceURL() {
        String url = request.getRequestURL().toString();
        // A trailing slash is ensured so relative child paths can be appended; ".../analyst3d"
        // becomes ".../analyst3d/".
        if (!url.endsWith("/"))
            url += "/";
        return url;
    }

    @Override
    protected TempObjRepository getRepository() {
        return tempObjRepository;
    }

    protected List<SpatialAnalyst3D> getComponents() {

        List<SpatialAnalyst3D> components = this.getInterfaceContext().getComponents(
                SpatialAnalyst3D.class);
        // No components yields an empty list, so callers can iterate without a null check.
        if (components == null) {
            components = new ArrayList<SpatialAnalyst3D>();
        }
        return components;
    }
}
