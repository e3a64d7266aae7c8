/*
 * Extends the SVTiles map layer with vector tile layer info and a style, and builds new objects
 * for both when a layer is copied.
 */
package com.torrerio.services.components.commontypes;

/**
 * SVtiles 图层（子图层）。
  */
public class SVTilesSubLayer extends SVTilesMapLayer {
	private static final long serialVersionUID = 2332852491575233736L;
	/**
	 * 矢量图层信息。
	 */
	public VectorTileLayer layerInfo;
	/**
	 * 风格。
	 */
	public Style style;

	/**
	 * 默认构造函数。
	 */
	public SVTilesSubLayer() {
	}

	/**
	 * 拷贝构造函数。
	 * @param layer svtiles 图层。
	 */
	public SVTilesSubLayer(SVTilesSubLayer layer) {
		super(layer);
		this.layerInfo = new VectorTileLayer(layer.layerInfo);
		this.style = new Style(layer.style);
	}

	@Override
	public Layer copy() {
		// Goes through the copy constructor, so the result keeps the subclass type.
		return new SVTilesSubLayer(this);
	}
}
