package com.torrerio.services.providers;

import java.io.Serializable;
import java.util.List;

/**
 * GeoTrellis 地形服务中的一个地形数据：名称及组成它的图层。
 */
public class GeoTrellisTerrainSetting implements Serializable {
    private static final long serialVersionUID = 1L;

    private String dataName;
    private List<String> layerIds;

    public String getDataName() {
        return dataName;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public List<String> getLayerIds() {
        return layerIds;
    }

    public void setLayerIds(List<String> layerIds) {
        // Stores the caller's list itself, so later changes to that list show here.
        this.layerIds = layerIds;
    }
}
