/*
 * Holds the parameters of a 3D unique-value theme: a default style, a unique-value expression and
 * a list of unique items. The copy constructor, which copy() calls, copies the default style and
 * every item through their own copy() methods, so the result shares no style or item objects with
 * the source. equals and hashCode cover the default style, the expression and the items, but not
 * the type field.
 */
package com.torrerio.services.components.commontypes;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 *
 * <p>
 * 单值专题图参数类
 * </p>
 * <p>
 * 该类提供设置三维单值专题图参数信息，如专题项数据、唯一值表达式、默认风格值等。 风格值指用来控制图层在地图上的显示参数，如前景色、背景色、线宽等。
 * </p>
 *
 */
public class Theme3DUnique extends Theme3D {
    /** 默认风格 */
    public GeoStyle3D defaultStyle;

    /** 唯一值表达式 */
    public String uniqueExpression;

    /** 专题项数组 */
    public List<Theme3DUniqueItem> items;

    /**
     * <p>
     * 构造函数，构造单值专题图参数对象
     * </p>
     */
    public Theme3DUnique() {
        this.type = Theme3DType.UNIQUE3D;
    }

    /**
     * <p>
     * 复制构造函数
     * </p>
     *
     * @param tempTheme
     *            被复制的用于构造对象的参数
     */
    public Theme3DUnique(Theme3DUnique tempTheme) {
        // The type is set to UNIQUE3D here and is not read from the source. The source must be
        // non-null, or the first field read throws NullPointerException.
        this.type = Theme3DType.UNIQUE3D;
        this.uniqueExpression = tempTheme.uniqueExpression;

        // A null default style stays null; a non-null one is replaced by its own copy().
        if (tempTheme.defaultStyle != null) {
            this.defaultStyle = tempTheme.defaultStyle.copy();
        }

        // A null list stays null; each element must be non-null, because copy() is called on it.
        if (tempTheme.items != null) {
            this.items = new ArrayList<Theme3DUniqueItem>();
            for (int i = 0; i < tempTheme.items.size(); i++) {
                    Theme3DUniqueItem item = tempTheme.items.get(i);
                    this.items.add(item.copy());
            }
        }
    }

    @Override
    public final Theme3DUnique copy() {
        return new Theme3DUnique(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        // The exact class check means a subclass instance never equals a Theme3DUnique.
        if (obj.getClass() != getClass()) {
            return false;
        }

        Theme3DUnique other = (Theme3DUnique) obj;
        return new EqualsBuilder()
                        .append(this.defaultStyle, other.defaultStyle)
                        .append(this.uniqueExpression, other.uniqueExpression)
                        .append(this.items, other.items)
                        .isEquals();
    }

    @Override
    public int hashCode() {
        // 1039 and 1041 are the odd constants HashCodeBuilder requires; the fields appended match
        // those compared in equals, so equal objects hash equally.
        return new HashCodeBuilder(1039, 1041)
                .append(this.defaultStyle)
                .append(this.uniqueExpression)
                .append(this.items)
                .toHashCode();
    }
}
