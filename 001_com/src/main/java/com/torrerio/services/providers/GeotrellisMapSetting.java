package com.torrerio.services.providers;

import java.io.Serializable;
import java.util.List;

/**
 * GeoTrellis 地图服务中的一幅地图：由哪些图层组成，是否按图层发布为多个版本。
 */
public class GeotrellisMapSetting implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mapName;
    private List<String> layerIds;
    /**
     * False by default, so a map is published as a single version unless this is set.
     */
    private boolean enableMultiVersion;
    private List<String> versionNames;

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public List<String> getLayerIds() {
        return layerIds;
    }

    public void setLayerIds(List<String> layerIds) {
        // Stores the caller's list itself, so later changes to that list show here.
        this.layerIds = layerIds;
    }

    public boolean isEnableMultiVersion() {
        return enableMultiVersion;
    }

    public void setEnableMultiVersion(boolean enableMultiVersion) {
        this.enableMultiVersion = enableMultiVersion;
    }

    public List<String> getVersionNames() {
        return versionNames;
    }

    public void setVersionNames(List<String> versionNames) {
        this.versionNames = versionNames;
    }
}
