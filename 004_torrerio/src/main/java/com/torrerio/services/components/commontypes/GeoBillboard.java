/*
 * A 3D billboard geometry that adds width, height and an image path to Geometry3D; the no-argument
 * constructor types it GEOBILLBOARD. The copy constructor lets Geometry3D copy the inherited state
 * and then copies the three fields. equals needs the exact same class, Geometry3D's equals to
 * accept, and the three fields to match.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 三维广告牌几何对象
 */
public class GeoBillboard extends Geometry3D {
    /**
     * 序列化 ID
     */
    private static final long serialVersionUID = 5875672039155394484L;

    /**
     * 广告牌的宽度
     */
    public double width;
    /**
     * 广告牌的高度
     */
    public double height;
    /**
     * 广告牌图片路径
     */
    public String imagePath;

    /**
     * 构造方法
     */
    public GeoBillboard() {
        this.type = GeometryType.GEOBILLBOARD;
    }

    /**
     * 深拷贝方式
     * 
     * @param geoBillboard
     *            广告牌对象
     */
    public GeoBillboard(GeoBillboard geoBillboard) {
        // Geometry3D's copy constructor handles the inherited state before the billboard's own
        // fields are set.
        super(geoBillboard);
        this.width = geoBillboard.width;
        this.height = geoBillboard.height;
        this.imagePath = geoBillboard.imagePath;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // The exact class check means a subclass is never equal to a GeoBillboard.
        if (obj.getClass() != getClass()) {
            return false;
        }
        GeoBillboard other = (GeoBillboard) obj;
        
        // appendSuper folds in Geometry3D's verdict, so differing inherited state makes the result
        // false even when width, height and imagePath all match.
        EqualsBuilder builder = new EqualsBuilder();
//        @formatter:off 避免该注释被格式化
        return builder.appendSuper(super.equals(obj))
                .append(this.width, other.width)
                .append(this.height, other.height)
                .append(this.imagePath, other.imagePath)
                .isEquals();
//      @formatter:on
    }

    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires, and Geometry3D's hash is mixed in with
        // the three fields.
        HashCodeBuilder builder = new HashCodeBuilder(1025, 1027);
        builder.append(super.hashCode());
        builder.append(this.width);
        builder.append(this.height);
        builder.append(this.imagePath);
        return builder.hashCode();
    }
}
