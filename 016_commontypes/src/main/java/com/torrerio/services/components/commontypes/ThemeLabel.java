package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A label theme: the values of an expression are written as labels, in one style, per value range or
 * per unique value, or as a matrix of cells; with their placement, avoidance and leader-line settings.
 */
public class ThemeLabel extends Theme {

    private static final long serialVersionUID = 1L;

    public String labelExpression;

    public String rangeExpression;

    public String uniqueExpression;

    public ThemeLabelItem[] items;

    public ThemeLabelUniqueItem[] uniqueItems;

    public LabelMatrixCell[][] matrixCells;

    public TextStyle uniformStyle;

    public LabelMixedTextStyle uniformMixedStyle;

    public LabelBackShape labelBackShape;

    public Style backStyle;

    public String offsetX;

    public String offsetY;

    public boolean offsetFixed;

    public boolean alongLine;

    public AlongLineDirection alongLineDirection;

    public boolean angleFixed;

    public boolean flowEnabled;

    public boolean overlapAvoided;

    public boolean repeatedLabelAvoided;

    public double labelRepeatInterval;

    public boolean repeatIntervalFixed;

    public boolean leaderLineDisplayed;

    public Style leaderLineStyle;

    public int maxTextHeight;

    public int maxTextWidth;

    public int minTextHeight;

    public int minTextWidth;

    public int numericPrecision;

    public int maxLabelLength;

    public LabelOverLengthMode labelOverLengthMode;

    public boolean smallGeometryLabeled;

    public ThemeLabel() {
        // Fixes type for themes built with the default constructor.
        this.type = ThemeType.LABEL;
    }

    /**
     * items, uniqueItems and the style objects are copied through their own copy constructors,
     * with null slots kept as null. Strings, enums and primitives are taken over as they are.
     */
    public ThemeLabel(ThemeLabel theme) {
        super(theme);
        this.labelExpression = theme.labelExpression;
        this.rangeExpression = theme.rangeExpression;
        this.uniqueExpression = theme.uniqueExpression;
        if (theme.items != null) {
            this.items = new ThemeLabelItem[theme.items.length];
            for (int i = 0; i < theme.items.length; i++) {
                this.items[i] = theme.items[i] == null ? null : new ThemeLabelItem(theme.items[i]);
            }
        }
        if (theme.uniqueItems != null) {
            this.uniqueItems = new ThemeLabelUniqueItem[theme.uniqueItems.length];
            for (int i = 0; i < theme.uniqueItems.length; i++) {
                this.uniqueItems[i] = theme.uniqueItems[i] == null ? null : new ThemeLabelUniqueItem(theme.uniqueItems[i]);
            }
        }
        if (theme.matrixCells != null) {
            // The outer array and each row array are new. Row clone() copies references only, so
            // both themes hold the same LabelMatrixCell objects.
            this.matrixCells = new LabelMatrixCell[theme.matrixCells.length][];
            for (int i = 0; i < theme.matrixCells.length; i++) {
                this.matrixCells[i] = theme.matrixCells[i] == null ? null : theme.matrixCells[i].clone();
            }
        }
        // Each style is copied, so restyling the copy leaves the source's labels unchanged.
        this.uniformStyle = theme.uniformStyle == null ? null : new TextStyle(theme.uniformStyle);
        this.uniformMixedStyle = theme.uniformMixedStyle == null ? null : new LabelMixedTextStyle(theme.uniformMixedStyle);
        this.labelBackShape = theme.labelBackShape;
        this.backStyle = theme.backStyle == null ? null : new Style(theme.backStyle);
        this.offsetX = theme.offsetX;
        this.offsetY = theme.offsetY;
        this.offsetFixed = theme.offsetFixed;
        this.alongLine = theme.alongLine;
        this.alongLineDirection = theme.alongLineDirection;
        this.angleFixed = theme.angleFixed;
        this.flowEnabled = theme.flowEnabled;
        this.overlapAvoided = theme.overlapAvoided;
        this.repeatedLabelAvoided = theme.repeatedLabelAvoided;
        this.labelRepeatInterval = theme.labelRepeatInterval;
        this.repeatIntervalFixed = theme.repeatIntervalFixed;
        this.leaderLineDisplayed = theme.leaderLineDisplayed;
        this.leaderLineStyle = theme.leaderLineStyle == null ? null : new Style(theme.leaderLineStyle);
        this.maxTextHeight = theme.maxTextHeight;
        this.maxTextWidth = theme.maxTextWidth;
        this.minTextHeight = theme.minTextHeight;
        this.minTextWidth = theme.minTextWidth;
        this.numericPrecision = theme.numericPrecision;
        this.maxLabelLength = theme.maxLabelLength;
        this.labelOverLengthMode = theme.labelOverLengthMode;
        this.smallGeometryLabeled = theme.smallGeometryLabeled;
    }

    /**
     * Whether the theme has at least one range item.
     */
    public boolean isHavingValidItems() {
        if (items != null) {
            for (ThemeLabelItem item : items) {
                if (item != null) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Theme copy() {
        return new ThemeLabel(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ThemeLabel)) {
            return false;
        }
        ThemeLabel t = (ThemeLabel) obj;
        // appendSuper makes type and memoryData part of the match. Arrays are compared element by
        // element with each element's equals.
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(labelExpression, t.labelExpression)
                .append(rangeExpression, t.rangeExpression).append(uniqueExpression, t.uniqueExpression).append(items, t.items)
                .append(matrixCells, t.matrixCells).append(uniformStyle, t.uniformStyle).append(labelBackShape, t.labelBackShape)
                .append(backStyle, t.backStyle).append(offsetX, t.offsetX).append(offsetY, t.offsetY).append(offsetFixed, t.offsetFixed)
                .append(alongLine, t.alongLine).append(angleFixed, t.angleFixed).append(overlapAvoided, t.overlapAvoided)
                .append(numericPrecision, t.numericPrecision).append(maxLabelLength, t.maxLabelLength).isEquals();
    }

    @Override
    public int hashCode() {
        // Every field hashed here is also compared in equals, so equal themes get equal hashes.
        return new HashCodeBuilder(1267, 1269).appendSuper(super.hashCode()).append(labelExpression).append(rangeExpression)
                .append(uniqueExpression).append(items).toHashCode();
    }
}
