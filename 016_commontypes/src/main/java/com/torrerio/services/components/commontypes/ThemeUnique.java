package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A unique-value theme: each value of an expression is drawn in its own style, other values in the default style.
 */
public class ThemeUnique extends Theme {

    private static final long serialVersionUID = 1L;

    public String uniqueExpression;

    public Style defaultStyle;

    public ColorGradientType colorGradientType;

    public ThemeUniqueItem[] items;

    public ThemeUnique() {
        // Fixes type for themes built with the default constructor.
        this.type = ThemeType.UNIQUE;
    }

    /**
     * defaultStyle and each item are copied through their own constructors, with null slots kept
     * as null. The copy can be restyled without touching the source.
     */
    public ThemeUnique(ThemeUnique theme) {
        super(theme);
        this.uniqueExpression = theme.uniqueExpression;
        this.defaultStyle = theme.defaultStyle == null ? null : new Style(theme.defaultStyle);
        this.colorGradientType = theme.colorGradientType;
        if (theme.items != null) {
            this.items = new ThemeUniqueItem[theme.items.length];
            for (int i = 0; i < theme.items.length; i++) {
                this.items[i] = theme.items[i] == null ? null : new ThemeUniqueItem(theme.items[i]);
            }
        }
    }

    /**
     * Whether the theme has at least one item.
     */
    public boolean isHavingValidItems() {
        if (items != null) {
            for (ThemeUniqueItem item : items) {
                if (item != null) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Theme copy() {
        return new ThemeUnique(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ThemeUnique)) {
            return false;
        }
        ThemeUnique t = (ThemeUnique) obj;
        // appendSuper makes type and memoryData part of the match. items are compared element by
        // element with ThemeUniqueItem.equals.
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(uniqueExpression, t.uniqueExpression)
                .append(defaultStyle, t.defaultStyle).append(colorGradientType, t.colorGradientType).append(items, t.items).isEquals();
    }

    @Override
    public int hashCode() {
        // Every field hashed here is also compared in equals, so equal themes get equal hashes.
        return new HashCodeBuilder(1263, 1265).appendSuper(super.hashCode()).append(uniqueExpression).append(items).toHashCode();
    }
}
