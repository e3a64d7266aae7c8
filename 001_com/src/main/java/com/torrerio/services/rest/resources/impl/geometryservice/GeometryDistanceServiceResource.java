/*
 * Serves distance measurement over a set of points. On GET it reads the points, unit, distance
 * mode and projection from query parameters through the base class, fills a MeasureParameter and
 * asks a geometry component to measure. Requests that accept HTML go through a separate entry.
 * That entry skips measuring and returns an empty result when the base constructor found
 * parameters missing.
 */
package com.torrerio.services.rest.resources.impl.geometryservice;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.commontypes.DistanceMode;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.rest.Template;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

/**
 * @ClassName: GeometryDistanceServiceResource 计算一组点的距离
 */
public class GeometryDistanceServiceResource extends GeometryServiceResourceBase {
    /**
     * Query keys checked by the base constructor. The array is static because the base constructor
     * calls getNecessaryKeys before this subclass's instance fields would be set.
     */
    private static final String[] necessaryKeys = new String[] { PARAM_POINTS2DS, PARAM_UNIT, PARAM_DISTANCE_MODE,
            PARAM_PRJCOORDSYS };

    public GeometryDistanceServiceResource(InterfaceContext interfaceContext, HttpServletRequest request) {
        super(interfaceContext, request);
    }

    @GET
    @Produces(MediaType.TEXT_HTML)
    @Template(name = "geometryDistance.ftl")
    public Object distanceFromHtml(@Context HttpServletRequest request) {
        // This is false when the request had no parameters or lacked one of necessaryKeys. In that
        // case the template gets an empty result instead of a 400 from parameter parsing.
        if (!this.containNecessaryKeys) {
            return new MeasureResult();
        }
        return distance(request);
    }

    @GET
    public Object distance(@Context HttpServletRequest request) {
        MeasureParameter measureParameter = new MeasureParameter();
        Map<String, Object> maps = getUrlParemters(request);
        Point2D[] pnts = (Point2D[]) maps.get(PARAM_POINTS2DS);
        measureParameter.prjCoordSys = (PrjCoordSys) maps.get(PARAM_PRJCOORDSYS);
        measureParameter.distanceMode = (DistanceMode) maps.get(PARAM_DISTANCE_MODE);

        // getUrlParemters adds no unit entry when the parameter is absent or blank, so meters are
        // used then.
        measureParameter.unit = maps.get(PARAM_UNIT) == null ? Unit.METER : (Unit) maps.get(PARAM_UNIT);

        return getGeometryService().measureDistance(pnts, measureParameter);
    }

    @Override
    protected String[] getNecessaryKeys() {
        return necessaryKeys;
    }

}
