package com.torrerio.services.rest.commontypes;

import java.io.Serializable;

/**
 * POST 请求参数：TerrainCurvature 资源的请求体，由 JSON 解码得到。
 */
public class TerrainCurvaturePostParameter implements Serializable {
    /**
     * Changing serialVersionUID makes instances serialized under the current value unreadable.
     */
    private static final long serialVersionUID = 1L;

    public String averageCurvatureName;
    public boolean deleteExistResultDataset;
    public String planCurvatureName;
    public String profileCurvatureName;
    /**
     * A double, so an absent zFactor reads as 0 and can't be told from an explicit 0.
     */
    public double zFactor;
}
