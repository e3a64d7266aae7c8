package com.torrerio.services.rest.commontypes;

import java.io.Serializable;

/**
 * POST 请求参数：InterpolationRBF 资源的请求体，由 JSON 解码得到。
 */
public class InterpolationRBFPostParameter extends InterpolationPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * smooth and tension read 0 when unset; no range is enforced here.
     */
    public double smooth;
    public double tension;
    public String zValueFieldName;
}
