/*
 * Custom-type map layer with a fixed description.
 */
package com.torrerio.services.components.commontypes;

public class BaiduMapLayer extends Layer {

    private static final long serialVersionUID = 4958299069980544123L;

    public BaiduMapLayer() {
        this.type = LayerType.CUSTOM;
        this.description = "BaiduMap Layer";
    }
    
    public BaiduMapLayer(Layer layer) {
        super(layer);
    }
    
    /**
     * Only name, caption, type, bounds and visible are copied; description comes from the no-arg
     * constructor, and bounds is shared by reference.
     */
    @Override
    public Layer copy() {
        BaiduMapLayer tmp = new BaiduMapLayer();
        tmp.name = this.name;
        tmp.caption = this.caption;
        tmp.type = this.type;
        tmp.bounds = this.bounds;
        tmp.visible = this.visible;

        return tmp;
    }
}
