/*
 * Layer subtype whose no-argument constructor marks it CUSTOM; copy builds a new instance carrying
 * over name, caption, type, bounds and visibility.
 */
package com.torrerio.services.components.commontypes;

public class WMTSLayer extends Layer{

	private static final long			serialVersionUID	= 7051580527210234681L;


	public WMTSLayer(){
		type=LayerType.CUSTOM;
	}
	public WMTSLayer(Layer layer){
		super(layer);
	}

	@Override
	public Layer copy() {
		WMTSLayer result = new WMTSLayer();
		result.name = name;
		result.caption = caption;
		result.type = type;
		result.bounds = bounds;
		result.visible = visible;
		return result;
	}
}
