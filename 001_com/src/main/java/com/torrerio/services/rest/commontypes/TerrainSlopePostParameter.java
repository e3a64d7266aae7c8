package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.SlopeType;
import com.torrerio.services.components.commontypes.TerrainAnalystSetting;

import java.io.Serializable;

/**
 * POST 请求参数：TerrainSlope 资源的请求体，由 JSON 解码得到。
 */
public class TerrainSlopePostParameter implements Serializable {
    /**
     * Changing serialVersionUID makes instances serialized under the current value unreadable.
     */
    private static final long serialVersionUID = 1L;

    public boolean deleteExistResultDataset;
    public String resultDatasetName;
    public SlopeType slopeType;
    public TerrainAnalystSetting terrainAnalystSetting;
    /**
     * A double, so an absent zFactor reads as 0 and can't be told from an explicit 0.
     */
    public double zFactor;
}
