package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.GeometryWithPrjCoordSys;

/**
 * Buffer and overlay of single geometries. The geometry component and the geometry providers
 * offer it; the geometry service's resources take it from the interface context.
 */
public interface GeometrySpatialAnalyst {

    /**
     * Buffers one geometry with the given parameter. The result setting is passed through with the
     * geometry.
     */
    GeometrySpatialAnalystResult buffer(Geometry geometry, BufferAnalystParameter bufferAnalystparameter,
            GeometrySpatialAnalystResultSetting resultSetting);

    /**
     * This overload takes a GeometryWithPrjCoordSys in place of a plain Geometry. The parameter
     * and the result setting are the same as above.
     */
    GeometrySpatialAnalystResult buffer(GeometryWithPrjCoordSys geometry, BufferAnalystParameter bufferAnalystparameter,
            GeometrySpatialAnalystResultSetting resultSetting);

    /**
     * The overlay methods take the source geometry first and the operate geometry second. Swapping
     * them changes the result of erase, identity and clip; intersect and xor do not depend on the
     * order.
     */
    GeometrySpatialAnalystResult erase(Geometry sourceGeometry, Geometry operateGeometry,
            GeometrySpatialAnalystResultSetting resultSetting);

    GeometrySpatialAnalystResult identity(Geometry sourceGeometry, Geometry operateGeometry,
            GeometrySpatialAnalystResultSetting resultSetting);

    GeometrySpatialAnalystResult intersect(Geometry sourceGeometry, Geometry operateGeometry,
            GeometrySpatialAnalystResultSetting resultSetting);

    GeometrySpatialAnalystResult clip(Geometry sourceGeometry, Geometry operateGeometry,
            GeometrySpatialAnalystResultSetting resultSetting);

    GeometrySpatialAnalystResult xor(Geometry sourceGeometry, Geometry operateGeometry,
            GeometrySpatialAnalystResultSetting resultSetting);
}
