/*
 * Transforms geometries between coordinate systems using a JSON POST body. It reads the source
 * geometries, then the source projection, then the target projection, and stops at the first one
 * that is missing or malformed with a logged warning and a 400. Otherwise it calls the geometry
 * service's coordtransfer. Each projection may be given as a positive EPSG code or as a projection
 * JSON object, and the code takes precedence. Geometries may be given as bare points or as full
 * geometries, and points take precedence. GET only renders the form with an empty list.
 */
package com.torrerio.services.rest.resources.impl.geometryservice;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resource.GeometryServiceResource;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.core.Context;

import org.restlet.data.Status;

/**
 * 坐标转换
 *
 */
public class GeometryCoordTransferResource extends GeometryServiceResourceBase {

    public GeometryCoordTransferResource(InterfaceContext interfaceContext,
            HttpServletRequest httpRequest) {
        super(interfaceContext, httpRequest);
    }

    @GET
    @Template(name = "geometryCoordTransfer.ftl")
    public Object coordtransfer(@Context HttpServletRequest httpServletRequest) {
        // The form view starts with no geometries.
        return new ArrayList<Geometry>();
    }

    @Override
    protected String[] getNecessaryKeys() {
        return null;
    }

    @SuppressWarnings("unchecked")
    @POST
    public List<Geometry> coordtransferPost(Map<String, Object> params) {
        Geometry[] sourceGeometries;
        try {
            // Any parsing exception, such as a ClassCastException when sourcePoints is not a JSON
            // array, becomes the same 400 that names both accepted keys.
            sourceGeometries = parseSourceGeometries(params);
        } catch (Exception e1) {
            logger.warn(resource.getMessage(
                    GeometryServiceResource.ParametersIllegal, new Object[] { "sourceGeometries",
                            "sourcePoints" }));
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource.getMessage(
                    GeometryServiceResource.ParametersIllegal, new Object[] { "sourceGeometries",
                            "sourcePoints" }));
        }
        // 参数校验
        if (sourceGeometries == null || sourceGeometries.length == 0) {
            // Reached when neither key holds a non-empty array, because the parser then returns
            // null.
            logger.warn(resource.getMessage(GeometryServiceResource.ParametersIllegal, new Object[] {
                    "sourceGeometries", "sourcePoints" }));
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource.getMessage(
                    GeometryServiceResource.ParametersIllegal, new Object[] { "sourceGeometries",
                            "sourcePoints" }));
        }

        PrjCoordSys sourceProjection;
        try {
            sourceProjection = getSourceProjection(params);
        } catch (Exception e) {
            logger.warn(resource.getMessage(GeometryServiceResource.ParametersIllegal, new Object[] {
                    "sourceEpsgCode", "sourcePrj" }));
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource.getMessage(
                    GeometryServiceResource.ParametersIllegal, new Object[] { "sourceEpsgCode",
                            "sourcePrj" }));
        }
        // Null means neither a positive integer sourceEpsgCode nor a sourcePrj object was
        // supplied.
        if (sourceProjection == null) {
            logger.warn(resource.getMessage(GeometryServiceResource.ParametersIllegal, new Object[] {
                    "sourceEpsgCode", "sourcePrj" }));
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource.getMessage(
                    GeometryServiceResource.ParametersIllegal, new Object[] { "sourceEpsgCode",
                            "sourcePrj" }));
        }

        PrjCoordSys targetProjection;
        try {
            targetProjection = getTargetProjection(params);
        } catch (Exception e) {
            logger.warn(resource.getMessage(GeometryServiceResource.ParametersIllegal, new Object[] {
                    "targetEpsgCode", "targetPrj" }));
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource.getMessage(
                    GeometryServiceResource.ParametersIllegal, new Object[] { "targetEpsgCode",
                            "targetPrj" }));
        }
        // The target is checked after the source, so a request missing both reports only the
        // source error.
        if (targetProjection == null) {
            logger.warn(resource.getMessage(GeometryServiceResource.ParametersIllegal, new Object[] {
                    "targetEpsgCode", "targetPrj" }));
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource.getMessage(
                    GeometryServiceResource.ParametersIllegal, new Object[] { "targetEpsgCode",
                            "targetPrj" }));
        }

        // Reached only when geometries are non-empty and both projections have been resolved.
        List<Geometry> list =
                this.getGeometryService().coordtransfer(sourceGeometries, sourceProjection, targetProjection);
        return list;
    }

    @SuppressWarnings("unchecked")
    private PrjCoordSys getSourceProjection(Map<String, Object> param) throws Exception {
        // 源参考系统如果传入的是 epsgCode，优先判断
        // 再次判断 prj
        Object o = param.get("sourceEpsgCode");
        // Only a boxed Integer counts here; a code sent as a string or a decimal, or one that is 0
        // or negative, falls through to sourcePrj.
        if (o instanceof Integer) {
            int sourceEpsgCode = (Integer) o;
            if (sourceEpsgCode > 0) {
                return PrjCoordSysConversionTool.getPrjCoordSys(sourceEpsgCode);
            }
        }

        // The cast throws if sourcePrj is not a JSON object, and coordtransferPost turns that into
        // a 400.
        JSONObject prj = (JSONObject) param.get("sourcePrj");
        if (prj != null) {
            return prj.toJavaObject(PrjCoordSys.class);
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    private PrjCoordSys getTargetProjection(Map<String, Object> param) throws Exception {
        Object o = param.get("targetEpsgCode");
        // Same precedence as on the source side: a positive integer targetEpsgCode wins over
        // targetPrj.
        if (o instanceof Integer) {
            int targetEpsgCode = (Integer) o;
            if (targetEpsgCode > 0) {
                return PrjCoordSysConversionTool.getPrjCoordSys(targetEpsgCode);
            }
        }

        // A targetPrj that is not an object throws here and becomes a 400 in the caller.
        JSONObject prj = (JSONObject) param.get("targetPrj");
        if (prj != null) {
            return prj.toJavaObject(PrjCoordSys.class);
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    private Geometry[] parseSourceGeometries(Map<String, Object> param) throws Exception {
        Geometry[] sourceGeometries = null;
        JSONArray jsonPoints = (JSONArray) param.get("sourcePoints");
        // Points are checked before sourceGeometries, so when both are sent only the points are
        // used.
        if (jsonPoints != null && jsonPoints.size() > 0) {
            // Each element must map onto Point2D; a mismatch throws and becomes the 400 that names
            // both geometry keys.
            List<Point2D> points = jsonPoints.toJavaList(Point2D.class);
            sourceGeometries = new Geometry[points.size()];

            for (int i = 0; i < points.size(); i++) {
                Geometry geometry = new Geometry();
                // Each point becomes its own single-point POINT geometry, so three points give
                // three geometries.
                geometry.points = new Point2D[] { new Point2D(points.get(i)) };
                geometry.type = GeometryType.POINT;
                sourceGeometries[i] = geometry;
            }
            return sourceGeometries;
        }

        JSONArray jsonGeometries = (JSONArray) param.get("sourceGeometries");
        if (jsonGeometries != null && jsonGeometries.size() > 0) {
            List<Geometry> ges = jsonGeometries.toJavaList(Geometry.class);
            // The list is non-empty here, so the returned array has exactly one slot per geometry.
            sourceGeometries = ges.toArray(new Geometry[1]);
        }
        // Null when neither array was present and non-empty.
        return sourceGeometries;
    }
}
