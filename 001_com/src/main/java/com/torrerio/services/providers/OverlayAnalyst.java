/*
 * Wraps the spatial analyst's overlay operations in package-private instance methods so provider
 * code can reach them through an object. Each of the seven operations comes in three dataset
 * overloads, which take a region dataset, an array of region geometries or a pair of recordsets.
 * Each operation also has one geometry-to-geometry method. Every method passes its arguments on
 * unchanged and returns the library's result as it is, and the geometry methods go to Geometrist
 * rather than to the analyst class.
 */
package com.torrerio.services.providers;

import com.torrerio.analyst.spatialanalyst.OverlayAnalystParameter;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Geometrist;
import com.torrerio.data.Geometry;
import com.torrerio.data.Recordset;
import com.torrerio.data.SteppedListener;

/**
 * 叠置分析操作公用的类
 *
 * @Delegate
 */
class OverlayAnalyst {
    /**
     * The analyst class has the same simple name as this class, so every call spells out its full
     * package to reach the library class instead of this one.
     */
    boolean clip(DatasetVector sourceDataset, DatasetVector clipRegion, DatasetVector result,
            OverlayAnalystParameter param) {
        return com.torrerio.analyst.spatialanalyst.OverlayAnalyst
                .clip(sourceDataset, clipRegion, result, param);
    }

    /**
     * The Geometry[] form takes the clip regions as separate geometries rather than as a dataset;
     * the result still goes to a DatasetVector.
     */
    boolean clip(DatasetVector sourceDataset, Geometry[] clipRegions, DatasetVector result,
            OverlayAnalystParameter param) {
        return com.torrerio.analyst.spatialanalyst.OverlayAnalyst
                .clip(sourceDataset, clipRegions, result, param);
    }

    /**
     * The recordset form takes recordsets for both the source and the region, while the result is
     * still a DatasetVector.
     */
    boolean clip(Recordset sourceDataset, Recordset clipRegion, DatasetVector result,
            OverlayAnalystParameter param) {
        return com.torrerio.analyst.spatialanalyst.OverlayAnalyst
                .clip(sourceDataset, clipRegion, result, param);
    }

    /**
     * erase is forwarded in the same three forms as clip, with the same argument order: source,
     * region, result, parameter.
     */
    boolean erase(DatasetVector sourceDataset, DatasetVector eraseRegion, DatasetVector result,
            OverlayAnalystParameter param) {
        return com.torrerio.analyst.spatialanalyst.OverlayAnalyst
                .erase(sourceDataset, eraseRegion, result, param);
    }

    boolean erase(DatasetVector sourceDataset, Geometry[] eraseRegions, DatasetVector result,
            OverlayAnalystParameter param) {
        return com.torrerio.analyst.spatialanalyst.OverlayAnalyst
                .erase(sourceDataset, eraseRegions, result, param);
    }

    boolean erase(Recordset sourceDataset, Recordset eraseRegion, DatasetVector result,
            OverlayAnalystParameter param) {
        return com.torrerio.analyst.spatialanalyst.OverlayAnalyst
                .erase(sourceDataset, eraseRegion, result, param);
    }

    /**
     * identity follows the same pattern, forwarding all four arguments to the analyst's identity
     * method.
     */
    boolean identity(DatasetVector sourceDataset, DatasetVector identityRegion,
            DatasetVector result, OverlayAnalystParameter param) {
        return com.torrerio.analyst.spatialanalyst.OverlayAnalyst.identity(sourceDataset,
                identityRegion, result, param);
    }

    boolean identity(DatasetVector sourceDataset, Geometry[] identityRegions, DatasetVector result,
            OverlayAnalystParameter param) {
        return com.torrerio.analyst.spatialanalyst.OverlayAnalyst.identity(sourceDataset,
                identityRegions, result, param);
    }

    boolean identity(Recordset sourceDataset, Recordset identityRegion, DatasetVector result,
            OverlayAnalystParameter param) {
        return com.torrerio.analyst.spatialanalyst.OverlayAnalyst.identity(sourceDataset,
                identityRegion, result, param);
    }

    /**
     * intersect follows the same pattern, forwarding all four arguments to the analyst's intersect
     * method.
     */
    boolean intersect(DatasetVector sourceDataset, DatasetVector intersectRegion,
            DatasetVector result, OverlayAnalystParameter param) {
        return com.torrerio.analyst.spatialanalyst.OverlayAnalyst.intersect(sourceDataset,
                intersectRegion, result, param);
    }

    boolean intersect(DatasetVector sourceDataset, Geometry[] intersectRegions,
            DatasetVector result, OverlayAnalystParameter param) {
        return com.torrerio.analyst.spatialanalyst.OverlayAnalyst.intersect(sourceDataset,
                intersectRegions, result, param);
    }

    boolean intersect(Recordset sourceDataset, Recordset intersectRegion, DatasetVector result,
            OverlayAnalystParameter param) {
        return com.torrerio.analyst.spatialanalyst.OverlayAnalyst.intersect(sourceDataset,
                intersectRegion, result, param);
    }

    /**
     * union follows the same pattern, forwarding all four arguments to the analyst's union method.
     */
    boolean union(DatasetVector sourceDataset, DatasetVector unionRegion, DatasetVector result,
            OverlayAnalystParameter param) {
        return com.torrerio.analyst.spatialanalyst.OverlayAnalyst.union(sourceDataset, unionRegion,
                result, param);
    }

    boolean union(DatasetVector sourceDataset, Geometry[] unionRegions, DatasetVector result,
            OverlayAnalystParameter param) {
        return com.torrerio.analyst.spatialanalyst.OverlayAnalyst.union(sourceDataset, unionRegions,
                result, param);
    }

    boolean union(Recordset sourceDataset, Recordset unionRegion, DatasetVector result,
            OverlayAnalystParameter param) {
        return com.torrerio.analyst.spatialanalyst.OverlayAnalyst.union(sourceDataset, unionRegion,
                result, param);
    }

    /**
     * update follows the same pattern, forwarding all four arguments to the analyst's update
     * method.
     */
    boolean update(DatasetVector sourceDataset, DatasetVector updateRegion, DatasetVector result,
            OverlayAnalystParameter param) {
        return com.torrerio.analyst.spatialanalyst.OverlayAnalyst.update(sourceDataset,
                updateRegion, result, param);
    }

    boolean update(DatasetVector sourceDataset, Geometry[] updateRegions, DatasetVector result,
            OverlayAnalystParameter param) {
        return com.torrerio.analyst.spatialanalyst.OverlayAnalyst.update(sourceDataset,
                updateRegions, result, param);
    }

    boolean update(Recordset sourceDataset, Recordset updateRegion, DatasetVector result,
            OverlayAnalystParameter param) {
        return com.torrerio.analyst.spatialanalyst.OverlayAnalyst.update(sourceDataset,
                updateRegion, result, param);
    }

    /**
     * xor maps to the library's xOR; the dataset and recordset forms pass the same four arguments
     * as the other operations.
     */
    boolean xor(DatasetVector sourceDataset, DatasetVector xorRegion, DatasetVector result,
            OverlayAnalystParameter param) {
        return com.torrerio.analyst.spatialanalyst.OverlayAnalyst.xOR(sourceDataset, xorRegion,
                result, param);
    }

    /**
     * Unlike its siblings, this overload also passes an explicit empty SteppedListener array, so
     * no progress listener is handed to the analyst.
     */
    boolean xor(DatasetVector sourceDataset, Geometry[] xorRegions, DatasetVector result,
            OverlayAnalystParameter param) {
        return com.torrerio.analyst.spatialanalyst.OverlayAnalyst.xOR(sourceDataset, xorRegions,
                result, param, new SteppedListener[0]);
    }

    boolean xor(Recordset sourceDataset, Recordset xorRegion, DatasetVector result,
            OverlayAnalystParameter param) {
        return com.torrerio.analyst.spatialanalyst.OverlayAnalyst.xOR(sourceDataset, xorRegion,
                result, param);
    }

    /**
     * The geometry methods each take two single geometries and return the Geometry that Geometrist
     * produces instead of a boolean; none of them touches a dataset or an OverlayAnalystParameter.
     */
    Geometry clipGeometry(Geometry geometry, Geometry clipGeometry) {
        return Geometrist.clip(geometry, clipGeometry);
    }

    Geometry eraseGeometry(Geometry geometry, Geometry eraseGeometry) {
        return Geometrist.erase(geometry, eraseGeometry);
    }

    Geometry identityGeometry(Geometry geometry, Geometry identityGeometry) {
        return Geometrist.identity(geometry, identityGeometry);
    }

    Geometry intersectGeometry(Geometry geometry, Geometry intersectGeometry) {
        return Geometrist.intersect(geometry, intersectGeometry);
    }

    Geometry unionGeometry(Geometry geometry, Geometry unionGeometry) {
        return Geometrist.union(geometry, unionGeometry);
    }

    Geometry updateGeometry(Geometry geometry, Geometry updateGeometry) {
        return Geometrist.update(geometry, updateGeometry);
    }

    /**
     * xorGeometry maps to Geometrist.xOR, matching the xor overloads above.
     */
    Geometry xorGeometry(Geometry geometry, Geometry xorGeometry) {
        return Geometrist.xOR(geometry, xorGeometry);
    }

}
