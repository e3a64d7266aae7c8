package com.torrerio.services.components.commontypes;

/**
 * 单波段显示的 GeoTrellis 影像图层。
 *
 * @see GeoTrellisImageLayer
 */
public class SingleBandImageLayer extends GeoTrellisImageLayer {
    /**
     * 显示的波段序号。
     */
    public int bandIndex;

    /**
     * 颜色表（GeoTrellis 颜色表字符串，如 "0:ff0000ff;100:00ff00ff"），为空时用默认色带。
     */
    public String colorMap;

    public SingleBandImageLayer() {
        super();
        this.displayMode = LayerDisplayMode.SINGLE;
    }
}
