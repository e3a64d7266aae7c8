/*
 * Simplifies a list of geometries into one polygon and returns each of that polygon's rings as a
 * separate polygon. runArithMetic parses the geometries parameter and passes the whole list to the
 * geometry component's simplify, which yields a single Geometry. The overriding getGeometryResult
 * then rejects any non-polygon outcome with 400 Bad Request and splits the polygon's rings.
 * checkUrlParamValid requires only geometries.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.commontypes.ArcGISPolygon;
import com.torrerio.services.agsrest.commontypes.ArcGISPolygonResult;
import com.torrerio.services.agsrest.commontypes.ArcPolygonNoPrj;
import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.impl.GeometryComponentImpl;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.AGSResource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class ArcGISGeoSimplifyResource extends ArcGISGeoResourceBase {
    
    private final static String GEOMETRIES_KEY="geometries";
    
    private final static String SR_KEY="sr";
    
    
    /**
     * This field hides the base class field of the same name; this class's constructor and
     * runArithMetic use this copy.
     */
    protected GeometryComponentImpl geometryComponentImpl;
    
    public ArcGISGeoSimplifyResource(Context context, Request request, Response response) {
        super(context, request, response);
        if(geometryComponentImpl == null){
            geometryComponentImpl = getGeometryComponent();
        }
    }

    @Override
    protected Object runArithMetic(Map<String, Object> arithParams) {
        if(geometryComponentImpl == null){
            geometryComponentImpl = getGeometryComponent();
        }
        if(geometryComponentImpl == null){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "No valid GeometryProvider!");
        }
        String geometriesStr = (String) arithParams.get(GEOMETRIES_KEY);
        List<Geometry> geometries = ArcGISCommontypesConversion.getGeometries(geometriesStr);
        
        GeometrySpatialAnalystResultSetting setting = new GeometrySpatialAnalystResultSetting();
        setting.returnGeometry = true;
        Geometry geosResult = null;
            // The whole list goes in as one argument, so the input count does not set the output
            // count; the number of rings in the single result does.
            geosResult = geometryComponentImpl.simplify(geometries);
        // The cast holds because the override below either returns an ArcGISPolygonResult or
        // throws.
        return (ArcGISPolygonResult)getGeometryResult(geosResult);
    }

    // each ring of the simplified polygon becomes a polygon of its own
    @Override
    protected Object getGeometryResult(Geometry geometryResult){
        ArcGISPolygonResult polygonResult = new ArcGISPolygonResult();
        Object arcGISGeometry = ArcGISCommontypesConversion.getArcGISGeometry(geometryResult);
        // A simplify result that does not convert to an ArcGISPolygon is reported as an illegal
        // parameter with 400 Bad Request.
        if (!(arcGISGeometry instanceof ArcGISPolygon)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "simplify", "param illegal"));
        }
        ArcGISPolygon geo = (ArcGISPolygon)arcGISGeometry;
        // For a result polygon with three rings, the output holds three polygons, each with a
        // rings array of length one.
        polygonResult.geometries = new ArcPolygonNoPrj[geo.rings.length];
        for(int i=0;i<geo.rings.length;i++)
        {
            polygonResult.geometries[i]=new ArcPolygonNoPrj();
            polygonResult.geometries[i].rings=new double[1][][];
            // clone copies the ring's array of points, but each point array stays shared with the
            // converted polygon.
            polygonResult.geometries[i].rings[0]=geo.rings[i].clone();
        }
        return polygonResult;
}

    protected Map<String, Class> createArithParamClassMappings() {
        Map<String, Class> classes = new HashMap<String, Class>();
        classes.put(GEOMETRIES_KEY, String.class);
        classes.put(SR_KEY, String.class);
        return classes;
    }

    @Override
    public boolean isResourceExist() {
        return true;
    }

    @Override
    protected void checkUrlParamValid(Map arithParams) {
        String geometriesStr = (String) arithParams.get(GEOMETRIES_KEY);
        // Only geometries is required; sr is registered but optional.
        if (StringUtils.isBlank(geometriesStr)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "simplify", "param illegal"));
        }
    }
    
}
