/*
 * Provides the shared request flow for pairwise geometry operations in which a list of geometries
 * is each combined with one further geometry. runArithMetic parses the geometries and geometry
 * parameters. It then calls the abstract runGeometryOperate once per list element, collects the
 * non-null result geometries and converts them with getGeometryResults from ArcGISGeoResourceBase.
 * Subclasses supply only the operation itself. checkUrlParamValid requires both geometry
 * parameters, so sr is optional.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.impl.GeometryComponentImpl;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.AGSResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public abstract class ArcGISGeoOverlayResource extends ArcGISGeoResourceBase {
    
    private final static String GEOMETRIES_KEY="geometries";
    
    private final static String GEOMETRY_KEY="geometry";
    
    private final static String SR_KEY="sr";
    
    
    /**
     * This field hides the field of the same name in ArcGISGeoResourceBase; this class's
     * constructor and runArithMetic fill and check this copy.
     */
    protected GeometryComponentImpl geometryComponentImpl;
    
    public ArcGISGeoOverlayResource(Context context, Request request, Response response) {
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

        String geometryStr = (String) arithParams.get(GEOMETRY_KEY);
        Geometry geometry = ArcGISCommontypesConversion.getGeometry(geometryStr);
          
        String srJson = (String) arithParams.get(SR_KEY);
        if(StringUtils.isNotBlank(srJson)){
        	ArcGISCommontypesConversion.getPrjCoordSysFromSR(srJson);
        }
        
        // returnGeometry is set so that each result carries the resultGeometry that the loop below
        // collects.
        GeometrySpatialAnalystResultSetting setting = new GeometrySpatialAnalystResultSetting();
        setting.returnGeometry = true;
        List<Geometry> geosResult = new ArrayList<Geometry>();
        // Each list element is combined with the single geometry in list order. Results without a
        // geometry are dropped, so three inputs of which one yields nothing give two outputs.
        for(int i=0;i<geometries.size();i++)
        {
            Geometry geo = geometries.get(i);
            GeometrySpatialAnalystResult result = runGeometryOperate(geo, geometry, setting);
            if(result.resultGeometry != null){
                geosResult.add(result.resultGeometry);
            }
        }
        
        // The output form is chosen from the type of the first collected geometry; if nothing was
        // collected, the method returns null.
        return getGeometryResults(geosResult);
    }
    
    /**
     * geometry1 is one element of the geometries list and geometry2 is the geometry parameter. The
     * returned result must not be null, because the loop reads its resultGeometry directly.
     */
    protected abstract GeometrySpatialAnalystResult runGeometryOperate(Geometry geometry1,Geometry geometry2,GeometrySpatialAnalystResultSetting setting);

    protected Map<String, Class> createArithParamClassMappings() {
        Map<String, Class> classes = new HashMap<String, Class>();
        classes.put(GEOMETRIES_KEY, String.class);
        classes.put(SR_KEY, String.class);
        classes.put(GEOMETRY_KEY, String.class);
        return classes;
    }

    @Override
    public boolean isResourceExist() {
        return true;
    }

    @Override
    protected void checkUrlParamValid(Map arithParams) {
        String geometriesStr = (String) arithParams.get(GEOMETRIES_KEY);
        String geometryStr = (String) arithParams.get(GEOMETRY_KEY);
        // Either geometry parameter being blank ends the request with 400 Bad Request.
        if (StringUtils.isBlank(geometriesStr) || StringUtils.isBlank(geometryStr)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "intersect", "param illegal"));
        }
    }
    
}
