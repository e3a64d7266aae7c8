package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;

import java.util.List;

/**
 * The provider of the geometry component: measures, coordinate transfer, buffer and overlay and
 * the other operations on geometries.
 */
public interface GeometryProvider extends GeometrySpatialAnalyst {

    /**
     * Measures the distance along the given points.
     */
    MeasureResult measureDistance(Point2D[] points, MeasureParameter measureParam);

    /**
     * Measures the area the given points enclose.
     */
    MeasureResult measureArea(Point2D[] points, MeasureParameter measureParam);

    /**
     * Transforms each geometry from the source to the target coordinate system.
     */
    List<Geometry> coordtransfer(Geometry[] geometry, PrjCoordSys sourcePrjCoorSys, PrjCoordSys targetPrjCoordSys);

    MeasureResult measureGeoDistance(Geometry geometry, MeasureParameter measureParam);

    MeasureResult measureGeoArea(Geometry geometry, MeasureParameter measureParam);

    /**
     * Buffers the geometries with the given parameters. isUnion merges the results, and
     * targetPrjCoordSys sets their coordinate system.
     */
    List<GeometrySpatialAnalystResult> buffer(List<Geometry> geometries, List<BufferAnalystParameter> bufferAnalystparameters,
            GeometrySpatialAnalystResultSetting resultSetting, boolean isUnion, PrjCoordSys targetPrjCoordSys);

    /**
     * Answers label points for the given geometries.
     */
    List<GeometrySpatialAnalystResult> getLabelPoints(List<Geometry> geometries, GeometrySpatialAnalystResultSetting resultSetting);

    /**
     * Answers the distances between two geometries as a list.
     */
    List<Double> distance(Geometry sourceGeometry, Geometry targetGeometry, MeasureParameter measureLength);

    /**
     * Answers one hull around all the given geometries.
     */
    Geometry convexHull(List<Geometry> geometries);

    /**
     * Adds vertices so that no segment is longer than maxSegmentLength.
     */
    List<Geometry> densify(List<Geometry> geometries, Double maxSegmentLength, MeasureParameter measureLength);

    /**
     * Generalizes the geometries within maxDeviation.
     */
    List<Geometry> generalize(List<Geometry> geometries, Double maxDeviation, MeasureParameter measureParam);

    /**
     * Answers a single geometry for the whole list.
     */
    Geometry simplify(List<Geometry> geometries);
}
