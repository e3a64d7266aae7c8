package com.torrerio.services.providers;

import com.torrerio.analyst.spatialanalyst.BufferAnalystParameter;
import com.torrerio.analyst.spatialanalyst.BufferEndType;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoLine3D;
import com.torrerio.data.GeoLineM;
import com.torrerio.data.Geometry;

/**
 * Checks the engine buffer parameters against the buffered source, a geometry or a dataset, before
 * the buffer is made: a distance must be given, and flat ends are only for lines.
 */
abstract class BufferAnalystParameterChecker {
    private final BufferAnalystParameter parameter;

    /**
     * The constructor is private, so checkers come only from the two factories below.
     */
    private BufferAnalystParameterChecker(BufferAnalystParameter parameter) {
        this.parameter = parameter;
    }

    static BufferAnalystParameterChecker newInstance(final Geometry geometry, BufferAnalystParameter parameter) {
        return new BufferAnalystParameterChecker(parameter) {
            @Override
            boolean isLineSource() {
                // Any of the three line geometry kinds counts as a line source. A null geometry
                // does not.
                return geometry instanceof GeoLine || geometry instanceof GeoLineM || geometry instanceof GeoLine3D;
            }
        };
    }

    static BufferAnalystParameterChecker newInstance(final DatasetVector dataset, BufferAnalystParameter parameter) {
        return new BufferAnalystParameterChecker(parameter) {
            @Override
            boolean isLineSource() {
                DatasetType type = dataset.getType();
                // Network datasets count as line sources too.
                return DatasetType.LINE.equals(type) || DatasetType.LINEM.equals(type) || DatasetType.LINE3D.equals(type)
                        || DatasetType.NETWORK.equals(type);
            }
        };
    }

    abstract boolean isLineSource();

    void check() {
        // Only the left distance is required; the right distance is not checked.
        if (parameter.getLeftDistance() == null) {
            throw new IllegalArgumentException("BufferAnalystParameter.leftDistance is null");
        }
        // A null end type passes, since FLAT.equals(null) is false.
        if (BufferEndType.FLAT.equals(parameter.getEndType()) && !isLineSource()) {
            throw new IllegalArgumentException("BufferAnalystParameter.endType FLAT needs a line source");
        }
    }
}
