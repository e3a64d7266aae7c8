package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * @Classname UTFGridJobParameter
 * @Description 切 UTFGrid 请求参数。
 */
public class UTFGridJobParameter implements Serializable {

    private static final long serialVersionUID = 5617605031319118191L;

    /**
     * 1 个像素表示的网格像素数
     */
    public int pixCell = 4;

    /**
     * 要出 UTFGrid 的图层名称
     */
    public String layerName;

    public UTFGridJobParameter() {
    }

    /**
     * A null source throws NullPointerException.
     */
    public UTFGridJobParameter(UTFGridJobParameter utfGridJobParameter) {
        this.pixCell = utfGridJobParameter.pixCell;
        this.layerName = utfGridJobParameter.layerName;
    }

    /**
     * 判断另一个对象是否与此 <code>UTFGridJobParameter</code> 相等。
     *
     * <p>
     * 当且仅当参数不为 <code>null</code> ，且是 <code>UTFGridJobParameter</code> 的实例时，返回值为 <code>true</code>；
     * 且此 <code>UTFGridJobParameter</code> 对象的元素 {@link #pixCell} 和 {@link #layerName} 与所给定的对象中的元素的值相等。
     *
     * @param object 要比较的对象。
     * @return 如果 <code>object</code> 与此 <code>UTFGridJobParameter</code> 相等。
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof UTFGridJobParameter)) {
            return false;
        }
        // pixCell and layerName decide equality; hashCode uses the same two fields.
        UTFGridJobParameter utfGridParameter = (UTFGridJobParameter) object;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.pixCell, utfGridParameter.pixCell).append(this.layerName, utfGridParameter.layerName);
        return builder.isEquals();
    }

    /**
     * 返回此 <code>UTFGridJobParameter</code> 的 hash 值。
     *
     * @return 此 UTFGridJobParameter 的 hash 值。
     */
    @Override
    public int hashCode() {
        int builderHashCode = 1312241625;
        HashCodeBuilder builder = new HashCodeBuilder(builderHashCode, builderHashCode + 2);
        builder.append(this.pixCell).append(this.layerName);
        // hashCode() on HashCodeBuilder returns the built hash the same way toHashCode() does.
        return builder.hashCode();
    }
}
