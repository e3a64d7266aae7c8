package com.torrerio.realspace;

/**
 * <p>
 * Layer3D对象移除事件条件封装类。
 * </p>
 * 
 */
public class Layer3DRemovedEvent extends Layer3DEvent {
	/**
	 * Name and index are stored in the event itself and cannot be changed after construction.
	 */
	private String m_name;
	private int m_index;

	/**
	 * 初始化 Layer3DRemovedEvent 的新实例。
	 * 
	 * @param source
	 *            触发此事件的对象。
	 * @param layer3D
	 *            触发此事件的三维图层。
	 * @param name
	 *            三维图层的名称。
	 * @param index
	 *            三维图层在三维图层集合中的位置。
	 */
	public Layer3DRemovedEvent(Object source, Layer3D layer3D, String name,
	          int index) {
		super(source, layer3D);
		m_name = name;
		m_index = index;
	}
	
	// 此构造同样记录 index
	public Layer3DRemovedEvent(Object source, Layer3D layer3D, String name,
	          int index, Layer3DGroup parentGroup, boolean isLayerGroup) {
		super(source, layer3D);
		m_name = name;
		m_index = index;
	}

	/**
	 * 获取三维图层的名称。
	 * 
	 * @return 三维图层的名称。
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * 获取三维图层在三维图层集合中的位置。
	 * 
	 * @return 三维图层在集合中的位置。
	 */
	public int getIndex() {
		// Both constructors store the index that was passed in.
		return m_index;
	}
}
