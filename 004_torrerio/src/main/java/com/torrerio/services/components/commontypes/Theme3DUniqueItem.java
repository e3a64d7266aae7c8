/*
 * Unique-value item for 3D themes that adds a GeoStyle3D style to the fields inherited from
 * ThemeUniqueItem. The copy constructor passes the inherited fields to the parent and takes a
 * copy() of the style, and copy() wraps that constructor. equals and hashCode put the style on top
 * of the parent's results.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 *
 * <p>
 * 单值专题表项类
 * </p>
 * <p>
 * 该类提供单值风格的值、风格和标题信息，风格表示图层在场景中的显示参数。
 * <br />
 * <strong>注意：</strong>风格值是图层在场景中的显示参数，如前景色、背景色、透明度等。
 */
public class Theme3DUniqueItem extends ThemeUniqueItem {
    private static final long serialVersionUID = -6423983544509512651L;

    // 风格
    public GeoStyle3D style;

    // <p>单值构造函数，构造默认的UniqueItem对象</p>
    public Theme3DUniqueItem() {
        super();
    }

    /**
     * <p>复制构造函数</p>
     * @param tempItem 被复制的用于构造对象的单值
     */
    public Theme3DUniqueItem(Theme3DUniqueItem tempItem) {
        super(tempItem);
        // A null style stays null; otherwise the copy owns a separate style obtained through
        // copy().
        if (tempItem.style != null) {
            this.style = tempItem.style.copy();
        }
    }

    /**
     * Declared final, so every subclass inherits this copy and it always returns a
     * Theme3DUniqueItem built from this.
     */
    public final Theme3DUniqueItem copy() {
        return new Theme3DUniqueItem(this);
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

        Theme3DUniqueItem other = (Theme3DUniqueItem) obj;
        // Both the inherited comparison and the style must match for a true result; the exact
        // class check above runs first.
        return new EqualsBuilder()
                        .appendSuper(super.equals(obj))
                        .append(this.style, other.style)
                        .isEquals();
    }

    @Override
    public int hashCode() {
        // 1041 and 1043 are the odd constants HashCodeBuilder needs; the parent hash and the style
        // are combined, the same parts that equals compares.
        return new HashCodeBuilder(1041, 1043)
                        .appendSuper(super.hashCode())
                        .append(style)
                        .toHashCode();
    }
}
