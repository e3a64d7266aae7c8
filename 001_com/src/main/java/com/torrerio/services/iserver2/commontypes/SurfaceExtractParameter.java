/*
 * Groups the numeric settings of a surface extraction: interval, datum value, smoothing degree and
 * method, resample tolerance and an optional array of expected Z values.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

class SurfaceExtractParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    private static ResourceManager resource = new ResourceManager("resource/IServer2");

    public double interval;

    public double datumValue;

    public int smoothness;

    public SmoothMethod smoothMethod;

    public double resampleTolerance;

    public double expectedZValues[];

    /**
     * interval and datumValue are left at 0, and expectedZValues is left null.
     */
    public SurfaceExtractParameter() {
        this.smoothness = 3;
        this.smoothMethod = SmoothMethod.BSPLINE;
        this.resampleTolerance = 0.7;
    }

    public SurfaceExtractParameter(SurfaceExtractParameter other) {

        // 参数非空判断。
        if (other == null) {
            throw new IllegalArgumentException(resource.getMessage(IServer2Resource.SURFACEEXTRACTPARAMETER_CONSTRUCTOR_ARGUMENT_NULL));
        }

        this.interval = other.interval;
        this.datumValue = other.datumValue;
        this.smoothness = other.smoothness;
        this.smoothMethod = other.smoothMethod;
        this.resampleTolerance = other.resampleTolerance;
        // Only the array reference is copied, so the copy and the source share one array, and an
        // element written through either is seen by both.
        this.expectedZValues = other.expectedZValues;
    }

}
