/*
 * Mosaic dataset layer with no fields of its own. Both constructors only set the layer kind to
 * MOSAIC, copy() builds a new instance through the copy constructor, and equals and hashCode come
 * from the parent.
 */
package com.torrerio.services.components.commontypes;

/**
 * 镶嵌数据集图层。
 *
 */
public class UGCMosaicLayer extends UGCLayer {

    private static final long serialVersionUID = -658615295719193389L;

    /**
     * 构造函数。
     */
    public UGCMosaicLayer() {
        super();
        this.ugcLayerType = UGCLayerType.MOSAIC;
    }

    /**
     * 复制构造函数。<p>
     *
     * @param mosaicLayer 指定的镶嵌数据集图层类型对象。
     */
    public UGCMosaicLayer(UGCMosaicLayer mosaicLayer) {
        super(mosaicLayer);
        ugcLayerType = UGCLayerType.MOSAIC;
    }

    @Override
    public Layer copy() {
        return new UGCMosaicLayer(this);
    }
}
