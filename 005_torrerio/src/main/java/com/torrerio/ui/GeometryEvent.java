package com.torrerio.ui;

import com.torrerio.mapping.Layer;

import java.util.EventObject;

/**
 * <p>Summary: <code>GeometryEvent</code> 事件包含了当前几何对象的 ID 及其所在的图层。</p>
 */
public class GeometryEvent extends EventObject {
	/**
	 * The layer is kept as passed and may be null.
	 */
	private int m_ID;
	private boolean m_cancel;
	private Layer m_layer;
	
	/**
	 * 创建 <code>GeometryEvent</code> 实例。
	 * @param source 触发事件的对象。
	 * @param ID 要素对象的 ID
	 * @param cancel 是否取消动作的标志
	 * @param layer 触发事件对象所在的图层
	 */
	public GeometryEvent(Object source,int ID,boolean cancel,Layer layer) {
		super(source);
		m_ID=ID;
		m_cancel=cancel;
		m_layer=layer;
	}

	/**
	 * 获取当前选中的几何对象 ID。
	 * @return 当前选中的几何对象 ID
	 */
	public int getID() {
		return m_ID;
	}

	/**
	 * 设置当前是否取消几何对象的相关操作。
	 * @param value true 表示取消几何对象的相关操作
	 */
	public void setCancel(boolean value) {
		// Listeners use this to cancel the operation; the constructor supplies only its starting
		// value.
		m_cancel=value;
	}

	/**
	 * 返回当前是否取消几何对象的相关操作。
	 * @return true 表示取消几何对象的相关操作
	 */
	public boolean getCancel() {
		return m_cancel;
	}

	/**
	 * 获取当前选择的 <code>Layer</code> 对象。
	 * @return 当前选择的 <code>Layer</code> 对象
	 */
	public Layer getLayer() {
		return m_layer;
	}

	public String toString() {
		StringBuffer buffer=new StringBuffer();
		buffer.append("{ID=");
		buffer.append(getID());
		buffer.append(",Cancel=");
		buffer.append(getCancel());
		buffer.append(",Layer=");
		// Throws NullPointerException if the event was built with a null layer.
		buffer.append(getLayer().getName());
		// Unlike the other events' toString methods, this one ends with a newline.
		buffer.append("}\n");
		return buffer.toString();
	}
}
