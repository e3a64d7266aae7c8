/*
 * Holds a UGC map layer's display settings (visible scale range, minimum visible geometry size,
 * line-symbol and symbol-scaling switches, reference symbol scale and opacity) on top of the
 * fields inherited from Layer. Both constructors set the inherited type to LayerType.UGC. copy()
 * works through the copy constructor. equals and hashCode first take the parent's result and then
 * add the same seven fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 工程文件图层。
 *
 */
public class UGCMapLayer extends Layer {

    private static final long serialVersionUID = -7175933747808037238L;

    /**
     * 最小可见比例尺。
     */
    public double minScale;
    /**
     * 最大可见比例尺。
     */
    public double maxScale;
    /**
     * 最小可见尺寸。
     */
    public double minVisibleGeometrySize;
    /**
     * 是否完全显示线符号。
     */
    public boolean completeLineSymbolDisplayed;
    /**
     * 透明度。
     */
    public int opaqueRate;
    /**
     * 是否跟随地图缩放符号。
     */
    public boolean symbolScalable;
    /**
     * 符号参考比例尺
     */
    public double symbolScale;

    /**
     * 构造函数。
     */
    public UGCMapLayer() {
        // opaqueRate starts at 100, while the other fields declared here keep Java's default of 0
        // or false.
        opaqueRate = 100;
        type = LayerType.UGC;
    }

    /**
     * 复制构造函数。<p>
     *
     * @param ugcLayer 指定的工程图层类型对象。
     */
    public UGCMapLayer(UGCMapLayer ugcLayer) {
        // The parent copies its own state first. The lines after it copy the seven primitive
        // fields by value and then set type back to UGC, whatever the parent copy left there.
        super(ugcLayer);
        this.completeLineSymbolDisplayed = ugcLayer.completeLineSymbolDisplayed;
        this.maxScale = ugcLayer.maxScale;
        this.minScale = ugcLayer.minScale;
        this.minVisibleGeometrySize = ugcLayer.minVisibleGeometrySize;
        this.opaqueRate = ugcLayer.opaqueRate;
        this.symbolScalable = ugcLayer.symbolScalable;
        this.symbolScale = ugcLayer.symbolScale;
        this.type = LayerType.UGC;
    }

    @Override
    public Layer copy() {
        return new UGCMapLayer(this);
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires both seeds (251 and 253) to be odd, or it throws
        // IllegalArgumentException. The parent hash is appended first so inherited state counts as
        // well.
        return new HashCodeBuilder(251, 253).append(super.hashCode())
                .append(this.minScale)
                .append(this.maxScale)
                .append(this.minVisibleGeometrySize)
                .append(this.completeLineSymbolDisplayed)
                .append(this.opaqueRate)
                .append(this.symbolScalable)
                .append(this.symbolScale)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UGCMapLayer)) {
            return false;
        }
        UGCMapLayer otherObj = (UGCMapLayer) obj;
        // EqualsBuilder starts from the parent's verdict and stops at the first mismatch. Doubles
        // are compared by bit pattern, so a NaN minScale matches another NaN, while 0.0 and -0.0
        // differ.
        return new EqualsBuilder().appendSuper(super.equals(otherObj))
                .append(this.minScale, otherObj.minScale)
                .append(this.maxScale, otherObj.maxScale)
                .append(this.minVisibleGeometrySize, otherObj.minVisibleGeometrySize)
                .append(this.completeLineSymbolDisplayed, otherObj.completeLineSymbolDisplayed)
                .append(this.opaqueRate, otherObj.opaqueRate)
                .append(this.symbolScalable, otherObj.symbolScalable)
                .append(this.symbolScale, otherObj.symbolScale)
                .isEquals();
    }
}
