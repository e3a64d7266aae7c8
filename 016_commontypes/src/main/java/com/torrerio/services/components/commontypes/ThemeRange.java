package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A range theme: the values of an expression are split into ranges, each drawn in its own style.
 */
public class ThemeRange extends Theme {

    private static final long serialVersionUID = 1L;

    public String rangeExpression;

    public RangeMode rangeMode;

    public double rangeParameter;

    public double precision;

    public ColorGradientType colorGradientType;

    public ThemeRangeItem[] items;

    public ThemeRange() {
        // Fixes type for themes built with the default constructor.
        this.type = ThemeType.RANGE;
    }

    /**
     * Items are copied one by one through ThemeRangeItem's copy constructor, with null slots kept
     * as null. The other fields are primitives, strings or enums and are taken over directly.
     */
    public ThemeRange(ThemeRange theme) {
        super(theme);
        this.rangeExpression = theme.rangeExpression;
        this.rangeMode = theme.rangeMode;
        this.rangeParameter = theme.rangeParameter;
        this.precision = theme.precision;
        this.colorGradientType = theme.colorGradientType;
        if (theme.items != null) {
            this.items = new ThemeRangeItem[theme.items.length];
            for (int i = 0; i < theme.items.length; i++) {
                this.items[i] = theme.items[i] == null ? null : new ThemeRangeItem(theme.items[i]);
            }
        }
    }

    /**
     * Whether the theme has at least one item.
     */
    public boolean isHavingValidItems() {
        if (items != null) {
            for (ThemeRangeItem item : items) {
                if (item != null) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Theme copy() {
        return new ThemeRange(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ThemeRange)) {
            return false;
        }
        ThemeRange t = (ThemeRange) obj;
        // appendSuper makes type and memoryData part of the match. The doubles rangeParameter and
        // precision are compared by their bits.
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(rangeExpression, t.rangeExpression).append(rangeMode, t.rangeMode)
                .append(rangeParameter, t.rangeParameter).append(precision, t.precision).append(colorGradientType, t.colorGradientType)
                .append(items, t.items).isEquals();
    }

    @Override
    public int hashCode() {
        // Every field hashed here is also compared in equals, so equal themes get equal hashes.
        return new HashCodeBuilder(1259, 1261).appendSuper(super.hashCode()).append(rangeExpression).append(rangeMode).append(items)
                .toHashCode();
    }
}
