package com.torrerio.services.tilesource;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * One layer of a point cloud cache: its name and bounds, written to and read from the cache's
 * description as {"layerBounds":{...},"layerName":"..."}.
 */
public class PointCloudLayerInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @JSONField(name = "layerName")
    public String name;

    @JSONField(name = "layerBounds")
    public GeoBounds bounds;

    public PointCloudLayerInfo() {
    }

    public PointCloudLayerInfo(PointCloudLayerInfo info) {
        this.name = info.name;
        // A new GeoBounds is built so the two infos never hold the same bounds object; a null
        // bounds stays null.
        this.bounds = info.bounds == null ? null : new GeoBounds(info.bounds);
    }
}
