/*
 * GeoPackage layer carrying its own style, which the copy constructor duplicates rather than
 * shares.
 */
package com.torrerio.services.components.commontypes;

public class GeoPackageSubLayer extends GeoPackageMapLayer {

	private static final long serialVersionUID = 1L;
	public Style style;

	/**
	 * Runs the parent's no-argument constructor, so the layer starts queryable and custom-typed.
	 */
	public GeoPackageSubLayer() {
	}

	public GeoPackageSubLayer(GeoPackageSubLayer source) {
		super(source);
		this.style = new Style(source.style);
	}

	@Override
	public Layer copy() {
		return new GeoPackageSubLayer(this);
	}
}
