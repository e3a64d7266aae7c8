/*
 * Acts as a directory for geometry interpolation. A GET lists four interpolation methods as child
 * links, and each @Path locator builds a new resource for one method that shares this resource's
 * InterfaceContext.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

public class GeometryInterpolationResource extends JaxrsResourceBase {
    private InterfaceContext interfaceContext;

    public GeometryInterpolationResource(InterfaceContext interfaceContext) {
        super();
        this.interfaceContext = interfaceContext;
    }

    @GET
    @Template(name = "geoInterpolation.ftl")
    public List<ChildResourceInfo> getChildResources(@Context HttpServletRequest request) {
        // The trailing slash lets each lower-cased type be appended directly as a child path
        // segment.
        String url = request.getRequestURL().toString() + '/';
        List<ChildResourceInfo> children = new ArrayList();
        // Each type, once lower-cased, must match one of the locator paths below; for example, RBF
        // gives the name geometryInterpolationRBF and a path ending in /rbf, which
        // interpolationRBF serves.
        List<String> types = Arrays.asList("IDW", "Density", "RBF", "Kriging");
        Iterator iterator = types.iterator();

        while (iterator.hasNext()) {
            String type = (String) iterator.next();
            ChildResourceInfo info = new ChildResourceInfo();
            info.name = "geometryInterpolation" + type;
            info.path = url + type.toLowerCase();
            children.add(info);
        }

        return children;
    }

    /**
     * Returns null because nothing is created under this resource itself; the work happens in the
     * child resources.
     */
    public Object doCreateChild(Map<String, Object> params) {
        return null;
    }

    /**
     * Every request to this path builds a fresh child resource.
     */
    @Path("idw")
    public GeoInterpolationIDWResource geoInterpolationIDW() {
        return new GeoInterpolationIDWResource(this.interfaceContext);
    }

    @Path("density")
    public GeoInterpolationDensityResource interpolationDensity() {
        return new GeoInterpolationDensityResource(this.interfaceContext);
    }

    @Path("kriging")
    public GeoInterpolationKrigingResource interpolationKriging() {
        return new GeoInterpolationKrigingResource(this.interfaceContext);
    }

    @Path("rbf")
    public GeoInterpolationRBFResource interpolationRBF() {
        return new GeoInterpolationRBFResource(this.interfaceContext);
    }
}
