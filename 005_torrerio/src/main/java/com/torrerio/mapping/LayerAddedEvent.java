package com.torrerio.mapping;

/**
 * <p>
 * 图层集合新增图层事件所关联的事件状态参数。
 * </p>
 */
public class LayerAddedEvent extends LayerEvent {
	private int m_index;

	/**
	 * <p>
	 * 通过指定的引起事件的对象以及新增的图层构造新增图层事件状态参数对象，索引为-1。
	 * </p>
	 * 
	 * @param source
	 *            引起事件的对象。
	 * @param layer
	 *            新增的图层。
	 */
	public LayerAddedEvent(Object source, Layer layer) {
		super(source, layer);
		// -1 means the index of the new layer is unknown.
		m_index = -1;
	}

	/**
	 * <p>
	 * 通过指定的引起事件的对象以及新增的图层构造新增图层事件状态参数对象
	 * </p>
	 * 
	 * @param source
	 *            引起事件的对象。
	 * @param layer
	 *            新增的图层。
	 * @param index
	 *            图层的索引位置。
	 */
	public LayerAddedEvent(Object source, Layer layer, int index) {
		super(source, layer);
		m_index = index;
	}

	/**
	 * <p>
	 * 获取涉及其中的Layer对象在指定图层集合中的索引位置 。
	 * </p>
	 * 
	 * @return 索引位置。
	 */
	public int getIndex() {
		return m_index;
	}
}
