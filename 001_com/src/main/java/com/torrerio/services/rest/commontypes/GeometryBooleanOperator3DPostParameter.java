package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.BooleanOperator3DMode;
import com.torrerio.services.components.commontypes.Geometry3D;

import java.io.Serializable;

/**
 * POST 请求参数：GeometryBooleanOperator3D 资源的请求体，由 JSON 解码得到。
 */
public class GeometryBooleanOperator3DPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * mode is an enum and null unless set; no default operation is chosen here.
     */
    public BooleanOperator3DMode mode;
    public Geometry3D operateGeometry;
    public Geometry3D sourceGeometry;
}
