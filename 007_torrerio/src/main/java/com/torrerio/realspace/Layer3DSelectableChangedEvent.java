package com.torrerio.realspace;

/**
 * <p>
 * 三维图层选取状态改变事件条件封装类。
 * </p>
 * 
 */
public class Layer3DSelectableChangedEvent extends Layer3DEvent {
	/**
	 * Holds the state after the change, not before. It is fixed at construction and has no setter.
	 */
	private boolean m_isSelectable;

	/**
	 * 初始化 Layer3DSelectableChangedEvent 类的一个新实例。
	 * 
	 * @param source
	 *            触发此三维事件的对象。
	 * @param layer3D
	 *            触发此三维事件的三维图层对象。
	 * @param selectable
	 *            图层选取状态更改后的选取状态。
	 */
	public Layer3DSelectableChangedEvent(Object source, Layer3D layer3D,
			boolean selectable) {
		super(source, layer3D);
		m_isSelectable = selectable;
	}

	/**
	 * 获取图层选取状态更改后的选取状态。
	 * 
	 * @return 图层选取状态更改后的选取状态。
	 */
	public boolean isSelectable() {
		return m_isSelectable;
	}
}
