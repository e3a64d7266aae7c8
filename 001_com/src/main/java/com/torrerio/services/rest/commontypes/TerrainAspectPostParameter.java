package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.TerrainAnalystSetting;

import java.io.Serializable;

/**
 * POST 请求参数：TerrainAspect 资源的请求体，由 JSON 解码得到。
 */
public class TerrainAspectPostParameter implements Serializable {
    /**
     * Changing serialVersionUID makes instances serialized under the current value unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A primitive, so left out it reads as false.
     */
    public boolean deleteExistResultDataset;
    public String resultDatasetName;
    public TerrainAnalystSetting terrainAnalystSetting;
}
