/*
 * Range item for 3D themes that adds a GeoStyle3D style to the fields inherited from
 * ThemeRangeItem. Copying hands the inherited fields to the parent copy constructor and then takes
 * a copy() of the style. equals and hashCode put the style on top of the parent's results.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 *
 * <p>
 * 分段专题表三维专题项类
 * </p>
 * <p>
 * 该类提供设置了三维分段专题项的风格、起始值、终止值、标题信息。风格表示表示图层在场景中的显示参数，
 * 如前景色、背景色、透明度等。
 * </p>
 *
 *
 */
public class Theme3DRangeItem extends ThemeRangeItem {
    private static final long serialVersionUID = -5393508474635054009L;

    // 风格
    public GeoStyle3D style;

 // <p>分段值构造函数，构造默认的Range对象</p>
    public Theme3DRangeItem() {
        super();
    }

    /**
     * <p>复制构造函数</p>
     * @param tempItem 被复制的用于构造对象的分段值
     */
    public Theme3DRangeItem(Theme3DRangeItem tempItem) {
        super(tempItem);
        // A null style stays null; otherwise the copy gets its own style object from copy(), so
        // editing one style leaves the other alone.
        if (tempItem.style != null) {
            this.style = tempItem.style.copy();
        }
    }

    /**
     * Declared final, so subclasses cannot change it to return another type.
     */
    public final Theme3DRangeItem copy() {
        return new Theme3DRangeItem(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (obj.getClass() != getClass()) {
            return false;
        }

        Theme3DRangeItem other = (Theme3DRangeItem) obj;
        // The result is true only when the inherited comparison and the style comparison both
        // match.
        return new EqualsBuilder()
                        .appendSuper(super.equals(obj))
                        .append(this.style, other.style)
                        .isEquals();
    }

    @Override
    public int hashCode() {
        // The odd seed and multiplier suit HashCodeBuilder; the parent hash and the style are
        // combined, the same parts that equals compares.
        return new HashCodeBuilder(1037, 1039)
                        .appendSuper(super.hashCode())
                        .append(style)
                        .toHashCode();
    }
}
