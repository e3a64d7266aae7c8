/*
 * Represents a cloud service layer whose default type is CUSTOM, with a copy method that
 * duplicates the basic layer attributes.
 */
package com.torrerio.services.components.commontypes;

/**
 * 云服务图层。
 * 
 */
public class CloudLayer extends Layer {
    private static final long serialVersionUID = 7051580527210234681L;

    public CloudLayer() {
        // A new layer starts as CUSTOM; copy relies on this constructor and then overwrites the
        // type.
        this.type = LayerType.CUSTOM;
    }

    public CloudLayer(Layer layer) {
        super(layer);
    }

    @Override
    public Layer copy() {
        // Copies five fields by reference, so the bounds object is shared with the source.
        CloudLayer copired = new CloudLayer();
        copired.name = this.name;
        copired.caption = this.caption;
        copired.type = this.type;
        copired.bounds = this.bounds;
        copired.visible = this.visible;
        return copired;
    }
}
