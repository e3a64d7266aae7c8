/*
 * A Layer preset to CUSTOM type with a fixed description text.
 */
package com.torrerio.services.components.commontypes;

public class OpenStreetMapLayer extends Layer {
	private static final long serialVersionUID = -4144226860149845822L;

	public OpenStreetMapLayer() {
		super();
		this.type = LayerType.CUSTOM;
		this.description = "OpenStreetMap layer";
	}
	
	public OpenStreetMapLayer(Layer layer) {
		super(layer);
	}

	@Override
	public Layer copy() {
		// The description is not copied, so the copy keeps the default text; bounds is shared by
		// reference.
		OpenStreetMapLayer ret = new OpenStreetMapLayer();
		ret.name = name;
		ret.caption = caption;
		ret.type = type;
		ret.bounds = bounds;
		ret.visible = visible;

		return ret;
	}
}
