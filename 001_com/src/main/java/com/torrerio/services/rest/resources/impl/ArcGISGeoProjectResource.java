/*
 * Transforms a list of geometries from the spatial reference given by inSR to the one given by
 * outSR. runArithMetic parses the geometries and both references, then passes the geometries as an
 * array to the inherited geometry component's coordtransfer. The returned list goes through
 * getGeometryResults, so the response takes the point, polyline or polygon form of the first
 * result. checkUrlParamValid requires all three parameters.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.PrjCoordSys;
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

public class ArcGISGeoProjectResource extends ArcGISGeoResourceBase {
    
    private final static String GEOMETRIES_KEY="geometries";
    
    private final static String IN_SR_KEY="inSR";
    
    private final static String OUT_SR_KEY="outSR";
    
    public ArcGISGeoProjectResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    protected Object runArithMetic(Map<String, Object> arithParams) {
        
        String geometriesStr = (String) arithParams.get(GEOMETRIES_KEY);
        // The list order is kept through the array conversion below, so the transformed geometries
        // can line up with the input order.
        List<Geometry> geometries = ArcGISCommontypesConversion.getGeometries(geometriesStr);
        
        PrjCoordSys fromSrs = null;
        String inSR = (String) arithParams.get(IN_SR_KEY);
        fromSrs = ArcGISCommontypesConversion.getPrjCoordSysFromSR(inSR);
        
        PrjCoordSys toSrs = null;
        String outSR = (String) arithParams.get(OUT_SR_KEY);
        // Both references are parsed the same way; only their role as source or target differs in
        // the coordtransfer call.
        toSrs=ArcGISCommontypesConversion.getPrjCoordSysFromSR(outSR);
       
        Geometry[] geos = new Geometry[geometries.size()];
        // toArray fills the presized array in place, in list order.
        geometries.toArray(geos);
        // This relies on the geometryComponentImpl field that the base constructor filled.
        List<Geometry> geosResult = geometryComponentImpl.coordtransfer(geos, fromSrs, toSrs);
        
        return getGeometryResults(geosResult);
    }

    protected Map<String, Class> createArithParamClassMappings() {
        Map<String, Class> classes = new HashMap<String, Class>();
        classes.put(GEOMETRIES_KEY, String.class);
        classes.put(IN_SR_KEY, String.class);
        classes.put(OUT_SR_KEY, String.class);
        return classes;
    }

    @Override
    public boolean isResourceExist() {
        return true;
    }

    @Override
    protected void checkUrlParamValid(Map arithParams) {
        String geometriesStr = (String) arithParams.get(GEOMETRIES_KEY);
        String inSR = (String) arithParams.get(IN_SR_KEY);
        String outSR = (String) arithParams.get(OUT_SR_KEY);
        // A blank geometries, inSR or outSR value ends the request with 400 Bad Request.
        if (StringUtils.isBlank(geometriesStr) || StringUtils.isBlank(inSR) || StringUtils.isBlank(outSR)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "Buffer", "param illegal"));
        }
    }
    
}
