package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.GeoLine3D;
import com.torrerio.services.components.commontypes.Point3D;

import java.io.Serializable;

/**
 * POST 请求参数：GeometrySkylineSectorBody 资源的请求体，由 JSON 解码得到。
 */
public class GeometrySkylineSectorBodyPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * height reads 0 and lonlat false when unset; line3D and viewerPoint stay null.
     */
    public double height;
    public GeoLine3D line3D;
    public boolean lonlat;
    public Point3D viewerPoint;
}
