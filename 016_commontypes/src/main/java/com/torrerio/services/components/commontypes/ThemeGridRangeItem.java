package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * One range of a grid range theme: the cells with values from start to end are drawn in color.
 */
public class ThemeGridRangeItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public double start;

    public double end;

    /**
     * New items are visible until switched off.
     */
    public boolean visible = true;

    public String caption;

    public Color color;

    public ThemeGridRangeItem() {
    }

    public ThemeGridRangeItem(ThemeGridRangeItem source) {
        this.start = source.start;
        this.end = source.end;
        this.visible = source.visible;
        this.caption = source.caption;
        // The colour is copied, so the item owns its own instance; caption is an immutable string
        // and is shared.
        this.color = source.color == null ? null : new Color(source.color);
    }
}
