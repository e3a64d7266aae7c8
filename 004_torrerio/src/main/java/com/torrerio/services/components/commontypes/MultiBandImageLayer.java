package com.torrerio.services.components.commontypes;

/**
 * 多波段组合显示的 GeoTrellis 影像图层。
 *
 * @see GeoTrellisImageLayer
 */
public class MultiBandImageLayer extends GeoTrellisImageLayer {
    /**
     * 组合显示的色彩空间。
     */
    public ColorSpaceType colorSpaceType;

    /**
     * 依次作为红、绿、蓝显示的波段序号。
     */
    public int[] displayBandIndexes;

    public MultiBandImageLayer() {
        super();
        this.displayMode = LayerDisplayMode.COMBINE;
    }
}
