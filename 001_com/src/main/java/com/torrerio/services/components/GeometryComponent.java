package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.GeometryWithPrjCoordSys;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.spi.GeometrySpatialAnalyst;
import java.util.List;

/**
 * The geometry component: operations on single geometries, passed to a geometry provider.
 */
public interface GeometryComponent extends GeometrySpatialAnalyst {

    /**
     * These measure methods take point arrays, while measureGeoDistance and measureGeoArea take a
     * whole Geometry instead.
     */
    MeasureResult measureDistance(Point2D[] point2Ds, MeasureParameter measureParameter);

    MeasureResult measureArea(Point2D[] point2Ds, MeasureParameter measureParameter);

    List<Geometry> coordtransfer(Geometry[] geometries, PrjCoordSys srcPrjCoordSys, PrjCoordSys destPrjCoordSys);

    /**
     * buffer comes in three forms: a bare geometry, a geometry with its coordinate system, and a
     * list form further down.
     */
    GeometrySpatialAnalystResult buffer(Geometry geometry, BufferAnalystParameter bufferAnalystparameter, GeometrySpatialAnalystResultSetting setting);

    GeometrySpatialAnalystResult buffer(GeometryWithPrjCoordSys geometry, BufferAnalystParameter bufferAnalystparameter, GeometrySpatialAnalystResultSetting setting);

    GeometrySpatialAnalystResult erase(Geometry geometry, Geometry geometry1, GeometrySpatialAnalystResultSetting setting);

    GeometrySpatialAnalystResult identity(Geometry geometry, Geometry geometry1, GeometrySpatialAnalystResultSetting setting);

    GeometrySpatialAnalystResult intersect(Geometry geometry, Geometry geometry1, GeometrySpatialAnalystResultSetting setting);

    GeometrySpatialAnalystResult clip(Geometry geometry, Geometry geometry1, GeometrySpatialAnalystResultSetting setting);

    GeometrySpatialAnalystResult xor(Geometry geometry, Geometry geometry1, GeometrySpatialAnalystResultSetting setting);

    MeasureResult measureGeoDistance(Geometry geometry, MeasureParameter measureParameter);

    MeasureResult measureGeoArea(Geometry geometry, MeasureParameter measureParameter);

    /**
     * The list form takes geometries and bufferAnalystparameters as two separate lists, and one
     * prjCoordSys applies to the whole call.
     */
    List<GeometrySpatialAnalystResult> buffer(List<Geometry> geometries, List<BufferAnalystParameter> bufferAnalystparameters, GeometrySpatialAnalystResultSetting setting, boolean mixedGeometry, PrjCoordSys prjCoordSys);

    List<GeometrySpatialAnalystResult> getLabelPoints(List<Geometry> geometries, GeometrySpatialAnalystResultSetting setting);

    List<Double> distance(Geometry sourceGeometry, Geometry targetGeometry, MeasureParameter measureParameter);

    /**
     * convexHull and simplify both take a list and return a single Geometry.
     */
    Geometry convexHull(List<Geometry> geometries);

    /**
     * densification and maxDeviation are boxed Double, so null can be passed; how it is handled
     * rests with the implementation.
     */
    List<Geometry> densify(List<Geometry> sourceGeometries, Double densification, MeasureParameter measureParameter);

    List<Geometry> generalize(List<Geometry> sourceGeometries, Double maxDeviation, MeasureParameter measureParameter);

    Geometry simplify(List<Geometry> geometries);
}
