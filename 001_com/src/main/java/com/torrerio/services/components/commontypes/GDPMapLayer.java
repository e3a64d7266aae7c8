/*
 * Map layer that is always created with the custom layer type.
 */
package com.torrerio.services.components.commontypes;

public class GDPMapLayer extends Layer {

	private static final long serialVersionUID = -6926049514108426091L;

	public GDPMapLayer() {
		super();
		this.type = LayerType.CUSTOM;
	}

	@Override
	public Layer copy() {
		// Copies only name, caption, type, bounds and visible; bounds is shared with the original.
		GDPMapLayer layer = new GDPMapLayer();
		layer.name = this.name;
		layer.caption = this.caption;
		layer.type = this.type;
		layer.bounds = this.bounds;
		layer.visible = this.visible;
		return layer;
	}
}
