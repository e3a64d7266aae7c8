/*
 * Holds the parameters of a 3D range theme: a range expression string and a list of range items,
 * with the type set to RANGE3D by the no-argument constructor. The copy constructor, which copy()
 * calls, builds a new list holding a copy() of each item, so changing the copy's items does not
 * change the source. equals and hashCode both cover the items, the type and the expression, and
 * the items are compared through the list's own equals.
 */
package com.torrerio.services.components.commontypes;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 *
 * <p>
 * 分段专题图参数类
 * </p>
 * <p>
 * 该类提供设置三维分段专题图参数信息，如专题范围表达式、风格值等。风格值指用来控制图层在地图上的显示参数，如前景色、背景色、线宽等。
 * </p>
 *
 *
 */
public class Theme3DRange extends Theme3D {
    /**
     * 范围表达式
     */
    public String rangeExpression;

    /**
     * 专题项数组
     */
    public List<Theme3DRangeItem> items;

    /**
     * <p>
     * 构造函数，构造分段专题图参数对象。
     * </p>
     */
    public Theme3DRange() {
        this.type = Theme3DType.RANGE3D;
    }

    /**
     * <p>
     * 复制构造函数。
     * </p>
     *
     * @param tempTheme 被复制的用于构造对象的参数。
     */
    public Theme3DRange(Theme3DRange tempTheme) {
        // A null source throws here from Validate.notNull before any field is read.
        Validate.notNull(tempTheme);
        // The type is read from the source as is, so a copy keeps whatever type the source held.
        this.type = tempTheme.type;
        this.rangeExpression = tempTheme.rangeExpression;
        // A null items list stays null in the copy rather than becoming empty; each element must
        // be non-null, because copy() is called on it.
        if (tempTheme.items != null) {
            this.items = new ArrayList<Theme3DRangeItem>();
            for (int i = 0; i < tempTheme.items.size(); i++) {
                Theme3DRangeItem item = tempTheme.items.get(i);
                this.items.add(item.copy());
            }
        }
    }

    @Override
    public Theme3DRange copy() {
        return new Theme3DRange(this);
    }

    @Override
    public int hashCode() {
        // 1035 and 1037 are the odd seed and multiplier that HashCodeBuilder requires; the type is
        // appended only when it is set.
        HashCodeBuilder builder = new HashCodeBuilder(1035, 1037).append(this.rangeExpression)
                .append(this.items);

        if (this.type != null) {
            builder.append(this.type);
        }

        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        // The exact class check means an instance of a subclass never equals a Theme3DRange, even
        // with the same fields.
        if (obj.getClass() != getClass()) {
            return false;
        }

        Theme3DRange other = (Theme3DRange) obj;
        return new EqualsBuilder()
                .append(this.items, other.items)
                .append(this.type, other.type)
                .append(this.rangeExpression, other.rangeExpression)
                .isEquals();
    }
}
