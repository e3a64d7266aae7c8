/*
 * Holds the parameters of a dot-density theme: a dot expression, a dot style and a double value,
 * plus the inherited memoryData map. Both constructors create or copy that map, so each instance
 * owns its own map, and the copy constructor gives the copy its own Style object. equals and
 * hashCode combine the inherited result with the value, the expression and the style; this class
 * adds no memoryData comparison of its own.
 */
package com.torrerio.services.components.commontypes;

import java.util.HashMap;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * 点密度专题图类
 * </p>
 * <p>
 * 该类提供设置点密度专题图参数功能。设置点密度表达式、一个点所代表的值以及点的风格。
 * </p>
 *
 */
public class ThemeDotDensity extends Theme {
    /**
     * Java serialization matches streams to the class with this value; changing it makes older
     * streams unreadable.
     */
    private static final long serialVersionUID = 2288238571659766549L;

    /**
     * 用于计算点密度专题图中点个数的表达式
     */
    public String dotExpression;

    /**
     * 专题图中点风格
     */
    public Style style;

    /**
     * 点密度值
     */
    public double value;

    /**
     * <p>
     * 点密度专题图的构造函数，构造默认的ThemeDotDensity对象
     * </p>
     */
    public ThemeDotDensity() {
        this.type = ThemeType.DOTDENSITY;
        // The map starts empty instead of null, so callers can add entries without a null check.
        this.memoryData = new HashMap<>();
    }

    /**
     * <p>
     * 复制构造函数
     * </p>
     *
     * @param themeDotDensity 被复制的用于构建对象的点密度专题图参数
     */
    public ThemeDotDensity(ThemeDotDensity themeDotDensity) {
        super(themeDotDensity);
        // The type is set to DOTDENSITY first. The check below takes the source type only when it
        // is also DOTDENSITY, so the result is DOTDENSITY in every case.
        this.type = ThemeType.DOTDENSITY;

        if (ThemeType.DOTDENSITY.equals(themeDotDensity.type)) {
            this.type = themeDotDensity.type;
        }

        this.dotExpression = themeDotDensity.dotExpression;

        // A non-null style is rebuilt through the Style copy constructor; a null style stays null.
        if (themeDotDensity.style != null) {
            this.style = new Style(themeDotDensity.style);
        }

        this.value = themeDotDensity.value;

        // A null source map stays null. Otherwise a new HashMap gets the source entries, so later
        // puts on either map do not show in the other, while the keys and values themselves are
        // shared.
        if (themeDotDensity.memoryData == null) {
            this.memoryData = null;
        } else {
            this.memoryData = new HashMap<>();
            this.memoryData.putAll(themeDotDensity.memoryData);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        // The exact class check keeps subclass instances unequal.
        if (obj.getClass() != getClass()) {
            return false;
        }

        ThemeDotDensity other = (ThemeDotDensity) obj;
        // EqualsBuilder compares doubles by Double.doubleToLongBits, so NaN equals NaN, and 0.0
        // and -0.0 count as different values.
        return new EqualsBuilder().appendSuper(super.equals(obj))
                .append(this.value, other.value)
                .append(this.dotExpression, other.dotExpression)
                .append(this.style, other.style)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // 115 and 117 are the odd constants HashCodeBuilder needs; value is hashed through its bit
        // pattern, which matches the equals rule.
        return new HashCodeBuilder(115, 117)
                .append(super.hashCode())
                .append(this.value)
                .append(this.dotExpression)
                .append(this.style)
                .toHashCode();
    }

    @Override
    public Theme copy() {
        return new ThemeDotDensity(this);
    }
}
