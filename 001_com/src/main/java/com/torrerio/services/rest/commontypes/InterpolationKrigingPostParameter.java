package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Exponent;
import com.torrerio.services.components.commontypes.VariogramMode;

import java.io.Serializable;

/**
 * POST 请求参数：InterpolationKriging 资源的请求体，由 JSON 解码得到。
 */
public class InterpolationKrigingPostParameter extends InterpolationPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * angle, mean, nugget, range and sill are primitive doubles that read 0 when unset; type and
     * variogramMode stay null.
     */
    public double angle;
    public Exponent exponent;
    public double mean;
    public double nugget;
    public double range;
    public double sill;
    public InterpolationAlgorithmType type;
    public VariogramMode variogramMode;
    public String zValueFieldName;
}
