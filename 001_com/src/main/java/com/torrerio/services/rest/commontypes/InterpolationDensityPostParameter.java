package com.torrerio.services.rest.commontypes;

import java.io.Serializable;

/**
 * POST 请求参数：InterpolationDensity 资源的请求体，由 JSON 解码得到。
 */
public class InterpolationDensityPostParameter extends InterpolationPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * zValueFieldName is declared in each subclass, not in InterpolationPostParameter.
     */
    public String zValueFieldName;
}
