package com.torrerio.services.components.commontypes;

/**
 * A layer of an ArcGIS map service as its REST metadata describes it: its id, its parent and
 * sub-layer ids, its default visibility, its scale range and the layer definition (filter) that an
 * export applies to it.
 */
public class ArcGISLayer extends Layer {

    private static final long serialVersionUID = 1L;

    public int id;

    /**
     * -1 marks a top-level layer, as in ArcGIS REST, so a new layer starts with no parent.
     */
    public int parentLayerId = -1;

    public boolean defaultVisibility;

    public int[] subLayerIds;

    /**
     * In ArcGIS REST, a scale of 0 means no limit on that side.
     */
    public double minScale;

    public double maxScale;

    public String subLayerDefs;

    public ArcGISLayer() {
    }

    public ArcGISLayer(ArcGISLayer layer) {
        super(layer);
        this.id = layer.id;
        this.parentLayerId = layer.parentLayerId;
        this.defaultVisibility = layer.defaultVisibility;
        // The array is cloned, so the copy's sub-layer list is independent of the source's.
        this.subLayerIds = layer.subLayerIds == null ? null : layer.subLayerIds.clone();
        this.minScale = layer.minScale;
        this.maxScale = layer.maxScale;
        this.subLayerDefs = layer.subLayerDefs;
    }

    @Override
    public Layer copy() {
        // Returns an ArcGISLayer, so copying through Layer keeps the ArcGIS fields.
        return new ArcGISLayer(this);
    }
}
