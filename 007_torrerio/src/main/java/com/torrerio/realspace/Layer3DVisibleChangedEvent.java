package com.torrerio.realspace;

/**
 * 三维层可见性已更改事件的类
 */
public class Layer3DVisibleChangedEvent extends Layer3DEvent {
	/**
	 * The visibility is fixed at construction and reports the state carried by the event, not a
	 * live query of the layer.
	 */
	private boolean m_isVisible;

	/** 构造函数
	 * @param source 触发事件的对象
	 * @param layer  触发事件的三维层
	 * @param isVisible  是否可见
	 */
	public Layer3DVisibleChangedEvent(Object source, Layer3D layer, boolean isVisible){		
		super(source, layer);
		this.m_isVisible = isVisible;
	}

	/** 图层是否可见
	 * @return
	 */
	public boolean isVisible() {
		return this.m_isVisible;
	}
}
