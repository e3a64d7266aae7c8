/*
 * Layer subtype whose default constructor sets type CUSTOM; copy returns a new instance of this
 * class carrying name, caption, type, bounds and visibility.
 */
package com.torrerio.services.components.commontypes;

public class ZXYTilesLayer extends Layer {

	private static final long	serialVersionUID	= -2091665737261645955L;

	public ZXYTilesLayer() {
		type = LayerType.CUSTOM;
	}

	public ZXYTilesLayer(Layer layer) {
		super(layer);
	}

	@Override
	public Layer copy() {
		ZXYTilesLayer result = new ZXYTilesLayer();
		result.name = name;
		result.caption = caption;
		result.type = type;
		result.bounds = bounds;
		result.visible = visible;
		return result;
	}
}
