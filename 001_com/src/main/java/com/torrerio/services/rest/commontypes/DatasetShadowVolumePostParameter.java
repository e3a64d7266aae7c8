package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Point3D;

import java.io.Serializable;

/**
 * POST 请求参数：DatasetShadowVolume 资源的请求体，由 JSON 解码得到。
 */
public class DatasetShadowVolumePostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Date and time parts are separate ints with no range check here; unset parts read as 0.
     */
    public int day;
    public int hour;
    public int minute;
    public int month;
    public int second;
    public String shadowLightType;
    public double timeZone;
    public Point3D viewerPosition;
    public int year;
}
