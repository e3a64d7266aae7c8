package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * One value of a grid unique theme: the cells of value unique are drawn in color.
 */
public class ThemeGridUniqueItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public double unique;

    /**
     * New items are visible until switched off.
     */
    public boolean visible = true;

    public String caption;

    public Color color;

    public ThemeGridUniqueItem() {
    }

    public ThemeGridUniqueItem(ThemeGridUniqueItem source) {
        this.unique = source.unique;
        this.visible = source.visible;
        this.caption = source.caption;
        // The colour is copied; caption is an immutable string and is shared.
        this.color = source.color == null ? null : new Color(source.color);
    }
}
