package com.torrerio.services.components.commontypes;

import net.opengis.sld.v_1_0_0.UserStyleElement;

/**
 * A layer of a WMS service, with its title, its bounds in each coordinate reference system it
 * offers and its styles.
 */
public class WMSLayer extends Layer {

    private static final long serialVersionUID = 1L;

    public String title;

    public Rectangle2D latLonBoundingBox;

    public BoundsWithCRS[] boundsWithCRSs;

    public UserStyleElement[] layerStyles;

    public WMSLayer() {
        // Sets the type here. The copy constructor keeps whatever type super(layer) carries over.
        type = LayerType.WMS;
    }

    public WMSLayer(WMSLayer layer) {
        super(layer);
        this.title = layer.title;
        this.latLonBoundingBox = layer.latLonBoundingBox == null ? null : new Rectangle2D(layer.latLonBoundingBox);
        // The clone is shallow, so BoundsWithCRS and style elements are shared with the source,
        // while latLonBoundingBox is a new Rectangle2D.
        this.boundsWithCRSs = layer.boundsWithCRSs == null ? null : layer.boundsWithCRSs.clone();
        this.layerStyles = layer.layerStyles == null ? null : layer.layerStyles.clone();
    }

    @Override
    public Layer copy() {
        return new WMSLayer(this);
    }
}
