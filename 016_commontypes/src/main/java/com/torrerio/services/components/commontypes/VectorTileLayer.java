package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * A layer of a vector tile: its name, the fields it carries (and those searched), the scales it
 * shows at and how many pixels its tiles reach beyond their edges.
 */
public class VectorTileLayer implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;

    public String[] fields;

    public FieldType[] fieldTypes;

    public String[] searchFields;

    public double minScale;

    public double maxScale;

    public int expandPixels;

    public VectorTileLayer() {
    }

    /**
     * A null layer throws NullPointerException. The three arrays are cloned, so writes to the
     * copy's arrays leave the source alone, though the elements are shared.
     */
    public VectorTileLayer(VectorTileLayer layer) {
        this.name = layer.name;
        this.fields = layer.fields == null ? null : layer.fields.clone();
        this.fieldTypes = layer.fieldTypes == null ? null : layer.fieldTypes.clone();
        this.searchFields = layer.searchFields == null ? null : layer.searchFields.clone();
        this.minScale = layer.minScale;
        this.maxScale = layer.maxScale;
        this.expandPixels = layer.expandPixels;
    }
}
