/*
 * Queryable, custom-typed layer whose name can come from a config string; copy goes through the
 * Layer copy constructor.
 */
package com.torrerio.services.components.commontypes;

public class GeoPackageMapLayer extends Layer {
	private static final long serialVersionUID = 1L;

	public GeoPackageMapLayer() {
		super();
		this.queryable = true;
		this.type = LayerType.CUSTOM;
	}

	public GeoPackageMapLayer(String layerConfig) {
		this();
		this.name = layerConfig;
	}

	/**
	 * Skips this class's no-argument constructor, so queryable and type are whatever super(source)
	 * sets.
	 */
	public GeoPackageMapLayer(GeoPackageMapLayer source) {
		super(source);
	}

	@Override
	public Layer copy() {
		return new GeoPackageMapLayer(this);
	}
}
