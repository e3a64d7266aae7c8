/*
 * Computes the length of each polyline in a request and returns them as a map holding a Double
 * array under "lengths". checkUrlParamValid rejects a request that lacks polylines, sr or
 * calculationType, and createArithParamClassMappings declares the Java type each of those
 * parameters is read as. runArithMetic parses the polylines and turns the calculation type into a
 * DistanceMode. It builds a PrjCoordSys from sr and resolves an output unit. It then measures
 * every polyline with the inherited geometry component, using one MeasureParameter for all of
 * them.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.commontypes.ArcGISCalculationType;
import com.torrerio.services.agsrest.commontypes.ArcGISGeometryType;
import com.torrerio.services.agsrest.commontypes.ArcGISSRUnitType;
import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.components.commontypes.DistanceMode;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Unit;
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

public class ArcGISGeoLengthsResource extends ArcGISGeoResourceBase {
    
    private final static String POLYLINES_KEY="polylines";
    
    private final static String SR_KEY="sr";
    
    /**
     * lengthUnit is the one optional parameter; it arrives as an int code and is mapped to a Unit
     * in runArithMetic.
     */
    private final static String LENGTH_UNIT_KEY="lengthUnit";
    
    private final static String CALCULATION_TYPE_KEY="calculationType";
    public ArcGISGeoLengthsResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    protected Object runArithMetic(Map<String, Object> arithParams) {
        // The field is inherited from ArcGISGeoResourceBase, whose constructor normally fills it;
        // the lookup here only runs if it is still null.
        if(geometryComponentImpl == null){
            geometryComponentImpl = getGeometryComponent();
        }
        if(geometryComponentImpl == null){
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "No valid GeometryProvider!");
        }
        String geometriesStr = (String) arithParams.get(POLYLINES_KEY);
        // The string is parsed as polylines; each list element yields one entry of the lengths
        // array, in the same order.
        List<Geometry> geometries = ArcGISCommontypesConversion.getGeometries(geometriesStr,ArcGISGeometryType.esriGeometryPolyline);

        ArcGISCalculationType arcCalType = (ArcGISCalculationType) arithParams.get(CALCULATION_TYPE_KEY);
        DistanceMode distanceMode = ArcGISCommontypesConversion.getDistanceMode(arcCalType);
        
        PrjCoordSys sourcePrj = null;
        String srJson = (String) arithParams.get(SR_KEY);
        sourcePrj = ArcGISCommontypesConversion.getPrjCoordSysFromSR(srJson);
        Unit iserverUnit=null;
        if(arithParams.get(LENGTH_UNIT_KEY)!=null)
        {
        // The parameter is registered as int.class, so the value is read back here as a boxed
        // Integer.
        ArcGISSRUnitType srUnitType=ArcGISSRUnitType.valueOf((Integer)arithParams.get(LENGTH_UNIT_KEY));      
        iserverUnit = ArcGISCommontypesConversion.getIserverUnit(srUnitType);
        }
        // The unit falls back when lengthUnit is absent or maps to no Unit: planar measuring
        // reports in the spatial reference's coordinate unit and every other mode in meters. For
        // example, with no lengthUnit and a non-planar calculation type, every length comes back
        // in METER.
        if(iserverUnit==null)
        {
            if(distanceMode==DistanceMode.Planar)
            {
                iserverUnit=sourcePrj.coordUnit;
            }else
            {
                iserverUnit=Unit.METER;
            }
        }

        // One MeasureParameter is built once and shared by every call in the loop, so all lengths
        // use the same reference, mode and unit.
        MeasureParameter measureParameter = new MeasureParameter();
        measureParameter.prjCoordSys = sourcePrj;
        measureParameter.distanceMode = distanceMode;
        measureParameter.unit = iserverUnit;
        Double[] lengths = new Double[geometries.size()];
        for(int i=0;i<geometries.size();i++)
        {
            Geometry geometry = geometries.get(i);
            lengths[i]=geometryComponentImpl.measureGeoDistance(geometry, measureParameter).distance;
        }
         
        // For two polylines the response is {"lengths": [d0, d1]}, with d0 measured from the first
        // polyline in the request.
        Map<String, Object> results = new HashMap<String, Object>();
        results.put("lengths", lengths);
        return results;
    }

    /**
     * The classes here must match the casts in runArithMetic and checkUrlParamValid; changing one
     * without the other leads to a ClassCastException.
     */
    protected Map<String, Class> createArithParamClassMappings() {
        Map<String, Class> classes = new HashMap<String, Class>();
        classes.put(POLYLINES_KEY, String.class);
        classes.put(CALCULATION_TYPE_KEY, ArcGISCalculationType.class);
        classes.put(SR_KEY, String.class);
        classes.put(LENGTH_UNIT_KEY,int.class);
        return classes;
    }

    @Override
    public boolean isResourceExist() {
        return true;
    }

    @Override
    protected void checkUrlParamValid(Map arithParams) {
        String geometriesStr = null;
        String srJson = null;
        ArcGISCalculationType calcType = null;
        geometriesStr = (String) arithParams.get(POLYLINES_KEY);
        srJson=(String) arithParams.get(SR_KEY);
        calcType = (ArcGISCalculationType) arithParams.get(CALCULATION_TYPE_KEY);

        // A blank polylines or sr value, or a missing calculationType, ends the request with 400
        // Bad Request.
        if (StringUtils.isBlank(geometriesStr)
                || StringUtils.isBlank(srJson)
                || calcType==null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resource.getMessage(AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "Lengths", "param illegal"));
        }
    }
    
}
