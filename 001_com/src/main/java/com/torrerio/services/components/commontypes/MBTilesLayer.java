/*
 * Layer subtype marked CUSTOM by its no-arg constructor; copy() builds a new MBTilesLayer carrying
 * only name, caption, type, bounds and visible, with bounds shared by reference.
 */
package com.torrerio.services.components.commontypes;

public class MBTilesLayer extends Layer {

    private static final long serialVersionUID = 7051580527210234681L;
    
    public MBTilesLayer() {
        this.type = LayerType.CUSTOM;
    }

    public MBTilesLayer(Layer layer) {
        super(layer);
    }

    @Override
    public Layer copy(){
        MBTilesLayer layer = new MBTilesLayer();
        layer.name = this.name;
        layer.caption = this.caption;
        layer.type = this.type;
        layer.bounds = this.bounds;
        layer.visible = this.visible;
        return layer;
    }
}
