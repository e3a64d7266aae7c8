package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.Point3Ds;

import java.io.Serializable;

/**
 * POST 请求参数：GeometryViewShedBody 资源的请求体，由 JSON 解码得到。
 */
public class GeometryViewShedBodyPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean lonlat;
    /**
     * point3DsList is an array of Point3Ds and is null unless set; radius reads 0 when unset.
     */
    public Point3Ds[] point3DsList;
    public double radius;
    public String viewShedType;
    public Point3D viewerPoint;
}
