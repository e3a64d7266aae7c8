package com.torrerio.services.components.commontypes;

/**
 * <p>
 * SVTiles 图层。
 */
public class SVTilesMapLayer extends Layer {

	/**
	 * 默认构造函数。
	 */
	public SVTilesMapLayer() {
		// SVTiles layers are queryable by default and use the CUSTOM type.
		this.queryable = true;
		this.type = LayerType.CUSTOM;
	}

	/**
	 * <p>
	 * 构造 SVTiles 图层（子图层）。
	 * </p>
	 * @param name 子图层名称。
	 */
	public SVTilesMapLayer(String name) {
		// Chains to the default constructor so the queryable and type defaults apply before the
		// name is set.
		this();
		this.name = name;
	}

	/**
	 * 拷贝构造函数。
	 * @param layer 拷贝对象。
	 */
	public SVTilesMapLayer(SVTilesMapLayer layer) {
		super(layer);
	}

	@Override
	public Layer copy() {
		// Copies through the copy constructor, which Layer handles.
		return new SVTilesMapLayer(this);
	}

	private static final long serialVersionUID = 1101286213642829081L;

}
