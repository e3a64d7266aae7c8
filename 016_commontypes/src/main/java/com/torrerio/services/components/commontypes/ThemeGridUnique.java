package com.torrerio.services.components.commontypes;

/**
 * A grid unique theme: each listed cell value is drawn in its own colour, the other cells in
 * defaultcolor; the grid's no-value is drawn transparent when specialValueTransparent is set.
 */
public class ThemeGridUnique extends Theme {

    private static final long serialVersionUID = 1L;

    public ThemeGridUniqueItem[] items;

    public Color defaultcolor;

    public boolean specialValueTransparent;

    /**
     * The no-value is an int here, while ThemeGridRange holds it as a double.
     */
    public int specialValue;

    public ThemeGridUnique() {
        this.type = ThemeType.GRIDUNIQUE;
    }

    public ThemeGridUnique(ThemeGridUnique theme) {
        super(theme);
        // defaultcolor and every item colour are copied. Editing a copied theme's colours never
        // changes the source.
        this.defaultcolor = theme.defaultcolor == null ? null : new Color(theme.defaultcolor);
        this.specialValueTransparent = theme.specialValueTransparent;
        this.specialValue = theme.specialValue;
        if (theme.items != null) {
            this.items = new ThemeGridUniqueItem[theme.items.length];
            for (int i = 0; i < theme.items.length; i++) {
                this.items[i] = theme.items[i] == null ? null : new ThemeGridUniqueItem(theme.items[i]);
            }
        }
    }

    @Override
    public Theme copy() {
        return new ThemeGridUnique(this);
    }
}
