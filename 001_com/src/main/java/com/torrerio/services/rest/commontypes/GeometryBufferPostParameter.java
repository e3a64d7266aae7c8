package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.Geometry;

import java.io.Serializable;

/**
 * POST 请求参数：GeometryBuffer 资源的请求体，由 JSON 解码得到。
 */
public class GeometryBufferPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * This field is named analystParameter, unlike bufferAnalystParameter in
     * DatasetBufferPostParameter, although the type is the same.
     */
    public BufferAnalystParameter analystParameter;
    public Geometry sourceGeometry;
}
