package com.torrerio.services.components.commontypes;

/**
 * A grid range theme: the cell values of a grid are split into ranges, each drawn in its own colour.
 * specialValue is the no-value of the grid, drawn transparent when specialValueTransparent is set;
 * reverseColor asks once for the items' colours in reverse order.
 */
public class ThemeGridRange extends Theme {

    private static final long serialVersionUID = 1L;

    public ThemeGridRangeItem[] items;

    public RangeMode rangeMode;

    public double rangeParameter;

    /** The gradient the items' colours are taken from when the ranges are made by default. */
    public ColorGradientType colorGradientType;

    public boolean reverseColor;

    public double specialValue;

    public boolean specialValueTransparent;

    public ThemeGridRange() {
        // Fixes type for themes built with the default constructor.
        this.type = ThemeType.GRIDRANGE;
    }

    /**
     * Items are copied one by one through their copy constructor. Null slots stay null, so the
     * copy's array has the source's length and order.
     */
    public ThemeGridRange(ThemeGridRange theme) {
        super(theme);
        this.rangeMode = theme.rangeMode;
        this.rangeParameter = theme.rangeParameter;
        this.reverseColor = theme.reverseColor;
        this.specialValue = theme.specialValue;
        this.specialValueTransparent = theme.specialValueTransparent;
        if (theme.items != null) {
            this.items = new ThemeGridRangeItem[theme.items.length];
            for (int i = 0; i < theme.items.length; i++) {
                this.items[i] = theme.items[i] == null ? null : new ThemeGridRangeItem(theme.items[i]);
            }
        }
    }

    @Override
    public Theme copy() {
        return new ThemeGridRange(this);
    }
}
