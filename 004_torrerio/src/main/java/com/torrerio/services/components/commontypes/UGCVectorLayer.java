/*
 * Vector layer carrying one rendering Style on top of the parent's state. copy() goes through the
 * copy constructor, which gives the new layer its own Style built by Style's copy constructor.
 * equals and hashCode add only style to the parent's result.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * UGC 矢量图层。
 *
 */
public class UGCVectorLayer extends UGCLayer {

    private static final long serialVersionUID = 2515779673670352174L;

    /**
     * 设置图层的渲染风格，支持定制，详见{@link Style}。
     */
    public Style style;

    /**
     * 构造函数。
     */
    public UGCVectorLayer() {
        super();
        this.ugcLayerType = UGCLayerType.VECTOR;
    }

    /**
     * 复制构造函数。<p>
     *
     * @param vectorLayer 指定的 UGC 矢量图层类型对象。
     */
    public UGCVectorLayer(UGCVectorLayer vectorLayer) {
        super(vectorLayer);
        // A null source style leaves this field at its default of null, so the Style copy
        // constructor is only called with a real style.
        if (vectorLayer.style != null) {
            this.style = new Style(vectorLayer.style);
        }
    }

    @Override
    public Layer copy() {
        return new UGCVectorLayer(this);
    }

    @Override
    public int hashCode() {
        // Seeds 265 and 267 are odd, as HashCodeBuilder requires.
        return new HashCodeBuilder(265, 267).append(super.hashCode())
                .append(this.style)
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
        if (!(obj instanceof UGCVectorLayer)) {
            return false;
        }
        UGCVectorLayer otherObj = (UGCVectorLayer) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.style, otherObj.style)
                .isEquals();
    }
}
