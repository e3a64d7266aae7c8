/*
 * A Layer whose new instances are typed CUSTOM; copy keeps the source's type through the copy
 * constructor.
 */
package com.torrerio.services.components.commontypes;

public class LocalTileLayer extends Layer {
	private static final long serialVersionUID = -2260826374695575621L;
	public LocalTileLayer() {
		super();
		this.type = LayerType.CUSTOM;
	}
	public LocalTileLayer(LocalTileLayer src) {
		super(src);
	}

	@Override
	public Layer copy() {
		return new LocalTileLayer(this);
	}
}
