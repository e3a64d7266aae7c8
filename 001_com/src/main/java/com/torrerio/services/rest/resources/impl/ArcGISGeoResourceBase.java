/*
 * Provides the shared base for the ArcGIS-style geometry resources: it finds the geometry
 * component and converts internal geometries into ArcGIS result objects. The constructor looks up
 * the component from the REST context's "components" list through getGeometryComponent, which
 * throws 400 Bad Request if none is found. getGeometryResults turns a list into a grouped point,
 * polyline or polygon result, chosen by the type of the first element. getGeometryResult turns one
 * geometry into the matching single-geometry result. Both route through
 * ArcGISCommontypesConversion.getArcGISGeometry and then copy coordinates into the result classes
 * that carry no spatial reference (NoPrj).
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.commontypes.ArcGISGeometry;
import com.torrerio.services.agsrest.commontypes.ArcGISPoint2D;
import com.torrerio.services.agsrest.commontypes.ArcGISPointResult;
import com.torrerio.services.agsrest.commontypes.ArcGISPointSingleGeometryResult;
import com.torrerio.services.agsrest.commontypes.ArcGISPolygon;
import com.torrerio.services.agsrest.commontypes.ArcGISPolygonResult;
import com.torrerio.services.agsrest.commontypes.ArcGISPolygonSingleGeometryResult;
import com.torrerio.services.agsrest.commontypes.ArcGISPolyline;
import com.torrerio.services.agsrest.commontypes.ArcGISPolylineResult;
import com.torrerio.services.agsrest.commontypes.ArcGISPolylineSingleGeometryResult;
import com.torrerio.services.agsrest.commontypes.ArcPointNoPrj;
import com.torrerio.services.agsrest.commontypes.ArcPolygonNoPrj;
import com.torrerio.services.agsrest.commontypes.ArcPolylineNoPrj;
import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.impl.GeometryComponentImpl;
import com.torrerio.services.rest.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public abstract class ArcGISGeoResourceBase extends ArcGISSimpleAlgorithmResultResourceBase {
    
    /**
     * The constructor sets this field. Because getGeometryComponent throws instead of returning
     * null, construction itself fails with an HttpException when no component is registered.
     */
    protected GeometryComponentImpl geometryComponentImpl;
    
    public ArcGISGeoResourceBase(Context context, Request request, Response response) {
        super(context, request, response);
        if(geometryComponentImpl == null){
            geometryComponentImpl = getGeometryComponent();
        }
    }

    /**
     * The type of the first element picks the converter, and each converter keeps only elements
     * whose converted form matches that type. For example, a list of [line, point, line] yields a
     * polyline result with two geometries. A null or empty list, or a first type other than POINT,
     * LINE or REGION, gives null.
     */
    protected Object getGeometryResults(List<Geometry> geometriesResult){
        if(geometriesResult != null && geometriesResult.size()>=1){
            Geometry result = geometriesResult.get(0);
            switch (result.type) {
            case POINT:
                return this.toPointResult(geometriesResult);
            case LINE:
                return this.toPolylineResult(geometriesResult);
            case REGION:
                return this.toPolygonResult(geometriesResult);
            }
        }
        return null;
    }
    
    /**
     * The switch matches the geometry's own type to a converter, which is what keeps the casts
     * inside the toSingle methods from failing. Any other type returns null.
     */
    protected Object getGeometryResult(Geometry geometryResult){
        ArcGISGeometry geometriesResult = ArcGISCommontypesConversion.getArcGISGeometry(geometryResult);
        switch (geometryResult.type) {
        case POINT:
            return this.toSinglePointResult(geometriesResult);
        case LINE:
            return this.toSinglePolylineResult(geometriesResult);
        case REGION:
            return this.toSinglePolygonResult(geometriesResult);

        }
    return null;
}
    
    private ArcGISPointSingleGeometryResult toSinglePointResult(ArcGISGeometry geometriesResult){
        // The cast holds only when the caller has already matched the POINT type, as
        // getGeometryResult does.
        ArcGISPoint2D geo =  (ArcGISPoint2D)geometriesResult;
        ArcGISPointSingleGeometryResult pointResult = new ArcGISPointSingleGeometryResult();
        pointResult.geometry=new ArcPointNoPrj();
        pointResult.geometry.x=geo.x;
        pointResult.geometry.y=geo.y;
        return pointResult;
    }
    
    private ArcGISPolylineSingleGeometryResult toSinglePolylineResult(ArcGISGeometry geometriesResult){
        ArcGISPolyline geo =  (ArcGISPolyline)geometriesResult;
        ArcGISPolylineSingleGeometryResult polylineResult = new ArcGISPolylineSingleGeometryResult();
        polylineResult.geometry=new ArcPolylineNoPrj();
        // clone copies the outer paths array only, so the result and the converted geometry share
        // the nested arrays.
        polylineResult.geometry.paths=geo.paths.clone();
        return polylineResult;
    }
    
    private ArcGISPolygonSingleGeometryResult toSinglePolygonResult(ArcGISGeometry geometriesResult){
        ArcGISPolygon geo =  (ArcGISPolygon)geometriesResult;
        ArcGISPolygonSingleGeometryResult polygonResult = new ArcGISPolygonSingleGeometryResult();
        polygonResult.geometry=new ArcPolygonNoPrj();
        polygonResult.geometry.rings=geo.rings.clone();
        return polygonResult;
    }
    
    private ArcGISPointResult toPointResult(List<Geometry> geometriesResult){
        // The instanceof filter silently drops elements that do not convert to a point, so the
        // output can be shorter than the input list.
        List<ArcGISPoint2D> geos = new ArrayList<ArcGISPoint2D>();
        for(Geometry geometry:geometriesResult){
            ArcGISGeometry geo = ArcGISCommontypesConversion.getArcGISGeometry(geometry);
            if(geo != null && geo instanceof ArcGISPoint2D){
                geos.add((ArcGISPoint2D)geo);
            }
        }
        ArcGISPointResult pointResult = new ArcGISPointResult();
        // The array is sized after filtering, so it has no null slots.
        pointResult.geometries = new ArcPointNoPrj[geos.size()];
        for(int i=0;i<geos.size();i++)
        {
            pointResult.geometries[i]=new ArcPointNoPrj();
            pointResult.geometries[i].x=geos.get(i).x;
            pointResult.geometries[i].y=geos.get(i).y;
        }
        return pointResult;
    }
    
    private ArcGISPolylineResult toPolylineResult(List<Geometry> geometriesResult){
        List<ArcGISPolyline> geos = new ArrayList<ArcGISPolyline>();
        for(Geometry geometry:geometriesResult){
            ArcGISGeometry geo = ArcGISCommontypesConversion.getArcGISGeometry(geometry);
            if(geo != null && geo instanceof ArcGISPolyline){
                geos.add((ArcGISPolyline)geo);
            }
        }
        ArcGISPolylineResult polylineResult = new ArcGISPolylineResult();
        polylineResult.geometries = new ArcPolylineNoPrj[geos.size()];
        for(int i=0;i<geos.size();i++)
        {
            polylineResult.geometries[i]=new ArcPolylineNoPrj();
            polylineResult.geometries[i].paths=geos.get(i).paths.clone();
        }
        return polylineResult;
    }
    
    private ArcGISPolygonResult toPolygonResult(List<Geometry> geometriesResult){
        List<ArcGISPolygon> geos = new ArrayList<ArcGISPolygon>();
        for(Geometry geometry:geometriesResult){
            ArcGISGeometry geo = ArcGISCommontypesConversion.getArcGISGeometry(geometry);
            if(geo != null && geo instanceof ArcGISPolygon){
                geos.add((ArcGISPolygon)geo);
            }
        }
        ArcGISPolygonResult polygonResult = new ArcGISPolygonResult();
        polygonResult.geometries = new ArcPolygonNoPrj[geos.size()];
        for(int i=0;i<geos.size();i++)
        {
            polygonResult.geometries[i]=new ArcPolygonNoPrj();
            // rings is a double[][][], so clone copies only the outermost level; the ring and
            // point arrays are shared with the converted polygon.
            polygonResult.geometries[i].rings=geos.get(i).rings.clone();
        }
        return polygonResult;
    }
    
    /**
     * This returns the first non-null entry of the context's "components" list that is a
     * GeometryComponentImpl or a subclass of it. It throws 400 Bad Request when the list is
     * missing or contains no such entry, so it never returns null.
     */
    protected GeometryComponentImpl getGeometryComponent(){
        Class<?> componentClass = GeometryComponentImpl.class;
        List<?> components = (List<?>) getRestContext().get("components");
        if (components != null) {
            for (Object component : components) {
                if (component != null && componentClass.isAssignableFrom(component.getClass())) {
                    return ((GeometryComponentImpl) component);
                }
            }
        }
        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "No valid GeometryProvider!");
    }
}
