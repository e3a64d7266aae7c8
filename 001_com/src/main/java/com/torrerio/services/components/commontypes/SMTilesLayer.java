package com.torrerio.services.components.commontypes;

/**
 * <p>
 * SMTiles 图层。
 * </p>
 */
public class SMTilesLayer extends Layer {

	private static final long serialVersionUID = 7051580527210234681L;

	/**
	 * <p>
	 * 构造 SMTiles 图层。
	 * </p>
	 */
	public SMTilesLayer() {
		// New SMTiles layers default to the CUSTOM layer type.
		this.type = LayerType.CUSTOM;
	}

	/**
	 * <p>
	 * 构造 SMTiles 图层。
	 * </p>
	 * @param layer SMTiles 图层。
	 */
	public SMTilesLayer(Layer layer) {
		super(layer);
	}

	@Override
	public Layer copy() {
		// Only name, caption, type, bounds and visible carry over. bounds is shared, not copied,
		// and other Layer fields keep their defaults.
		SMTilesLayer layer = new SMTilesLayer();
		layer.name = this.name;
		layer.caption = this.caption;
		layer.type = this.type;
		layer.bounds = this.bounds;
		layer.visible = this.visible;
		return layer;
	}
}
