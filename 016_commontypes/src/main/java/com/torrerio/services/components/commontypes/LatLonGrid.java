/*
 * Settings for a latitude/longitude grid: whether the grid lines are drawn and whether their
 * labels are shown. New copies come from the copy constructor or from copy(), and equals and
 * hashCode both use the two flags.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 经纬度格网参数设置。
 */
public class LatLonGrid implements Serializable {
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    /**
     * 设置经纬网是否可见。
     * <p>默认值：false。</p>
     * <p>对应的REST JSON样式的 <code><b>LatLonGrid.visible</b></code> 属性值。</p>
     */
    public boolean visible;
    /**
     * 设置经纬网网格标注是否可见。
     * <p>默认值：false。</p>
     * <p>对应的REST JSON样式的 <code><b>LatLonGrid.textVisible</b></code> 属性值。</p>
     */
    public boolean textVisible;

    /**
     * 默认构造函数。
     */
    public LatLonGrid() {

    }

    /**
     * 以给定的对象实例化一个 <code>LatLonGrid</code> 类的新实例。
     *
     * @param latLonGrid 经纬度格网参数
     */
    public LatLonGrid(LatLonGrid latLonGrid) {
        if (latLonGrid == null) {
            // A null source raises IllegalArgumentException instead of producing default settings.
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", LatLonGrid.class.getName()));
        }
        this.visible = latLonGrid.visible;
        this.textVisible = latLonGrid.textVisible;
    }

    /**
     * 复制一个新的 <code>LatLonGrid</code> 对象。
     *
     * @return 返回一个本对象的复制。
     */
    public final LatLonGrid copy() {
        // Goes through the copy constructor, so a copy holds the same two flag values as this
        // object.
        return new LatLonGrid(this);
    }

    /**
     * 比较两个对象是否相同。判断是否为同一实例和对象的类型是否相同，然后再判断属性。
     *
     * @param obj 待比较的对象。
     * @return 表示两个对象是否相同的布尔值。如果相同，则为 true；否则为 false。
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Because of the exact-class test, an instance of a subclass never equals a plain
        // LatLonGrid, even when the flags match.
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        LatLonGrid other = (LatLonGrid) obj;
        return new EqualsBuilder().
                append(this.textVisible, other.textVisible).
                append(this.visible, other.visible).
                isEquals();
    }

    /**
     * 获取此 LatLonGrid 对象的哈希码值。
     *
     * @return 此对象的哈希码值。
     */
    @Override
    public int hashCode() {
        // HashCodeBuilder needs odd seeds and, at each step, adds 0 for true and 1 for false. With
        // both flags false the result is (1009 × 1011 + 1) × 1011 + 1 = 1031321101; with both true
        // it is 1009 × 1011 × 1011 = 1031320089.
        return new HashCodeBuilder(1009, 1011).
                append(this.textVisible).
                append(this.visible).
                toHashCode();
    }
}
