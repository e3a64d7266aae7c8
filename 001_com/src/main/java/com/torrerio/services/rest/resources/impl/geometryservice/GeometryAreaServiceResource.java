/*
 * Measures the area enclosed by a set of points. The points, projection and unit come from the
 * query string through the base class's getUrlParemters, and they go to the geometry service's
 * measureArea. The HTML variant returns an empty MeasureResult when any of the three required keys
 * is absent.
 */
package com.torrerio.services.rest.resources.impl.geometryservice;

import com.torrerio.services.InterfaceContext;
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

public class GeometryAreaServiceResource extends GeometryServiceResourceBase {
    /**
     * All three keys must appear in the query before the HTML view runs a measurement, even though
     * area itself can default a missing unit.
     */
    private static final String[] necessaryKeys = new String[] { "point2Ds", "unit",
            "prjCoordSys" };

    public GeometryAreaServiceResource(InterfaceContext interfaceContext, HttpServletRequest httpRequest) {
        super(interfaceContext, httpRequest);
    }

    @GET
    @Produces(MediaType.TEXT_HTML)
    @Template(name = "geometryArea.ftl")
    public Object areaFromHtml(@Context HttpServletRequest httpRequest) {
        if (!containNecessaryKeys) {
            return new MeasureResult();
        }

        return this.area(httpRequest);
    }

    /**
     * 测量面积的服务，单位(unit)缺省时为米
     * 
     * @param httpRequest
     * @return
     */

    @GET
    public Object area(@Context HttpServletRequest httpRequest) {

        MeasureParameter measureParameter = new MeasureParameter();

        Map<String, Object> params = getUrlParemters(httpRequest);

        // These casts depend on the parsed map already holding typed objects under these keys.
        Point2D[] pts = (Point2D[]) params.get("point2Ds");

        measureParameter.prjCoordSys = (PrjCoordSys) params.get("prjCoordSys");

        // Falls back to METER whenever the parsed map holds no unit entry, which can happen when
        // area is called directly without one.
        measureParameter.unit =
                (Unit) (params.get("unit") == null ? Unit.METER : params.get("unit"));

        return this.getGeometryService().measureArea(pts, measureParameter);

    }

    @Override
    protected String[] getNecessaryKeys() {
        return necessaryKeys;
    }
}
