package com.torrerio.services.components;

import java.io.Serializable;

/**
 * 影像集合图例：图层名与类型、比例尺、图例类型（拉伸或组合）与图例项。
 */
public class ImageCollectionLegend implements Serializable {
    /**
     * Fixed so serialized legends stay readable across compatible changes to the class.
     */
    private static final long serialVersionUID = -7411969227436707473L;
    private String layerName;
    private String layerType;
    /**
     * The scales are primitives and read 0 until set.
     */
    private double minScale;
    private double maxScale;
    private LegendType legendType;
    private LegendCell[] legendCells;

    public String getLayerName() {
        return layerName;
    }

    public void setLayerName(String layerName) {
        this.layerName = layerName;
    }

    public String getLayerType() {
        return layerType;
    }

    public void setLayerType(String layerType) {
        this.layerType = layerType;
    }

    public double getMinScale() {
        return minScale;
    }

    public void setMinScale(double minScale) {
        this.minScale = minScale;
    }

    public double getMaxScale() {
        return maxScale;
    }

    public void setMaxScale(double maxScale) {
        this.maxScale = maxScale;
    }

    public LegendType getLegendType() {
        return legendType;
    }

    public void setLegendType(LegendType legendType) {
        this.legendType = legendType;
    }

    public LegendCell[] getLegendCells() {
        return legendCells;
    }

    /**
     * The same array is stored and returned, so changes made through either side show in the
     * legend.
     */
    public void setLegendCells(LegendCell[] legendCells) {
        this.legendCells = legendCells;
    }
}
