package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Geometry3D;

import java.io.Serializable;

/**
 * POST 请求参数：CutFill 资源的请求体，由 JSON 解码得到。
 */
public class CutFillPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    public String afterCutFillDataset;
    /**
     * Primitive fields such as baseAltitude and bufferRadius hold 0 or false unless set, so an
     * absent value cannot be told from an explicit zero.
     */
    public double baseAltitude;
    public double bufferRadius;
    public boolean buildPyramid;
    public CutFillType cutFillType;
    public boolean deleteExistResultDataset;
    public boolean isRoundHead;
    public Geometry line3D;
    public Geometry region;
    public Geometry3D region3D;
    public String resultDataset;
}
