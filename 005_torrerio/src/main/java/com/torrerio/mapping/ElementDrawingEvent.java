package com.torrerio.mapping;

import com.torrerio.data.GeoCompound;
import com.torrerio.data.Geometry;

import java.util.EventObject;

public class ElementDrawingEvent extends EventObject {

	private com.torrerio.data.Geometry m_geometry;
	private com.torrerio.data.GeoCompound m_element;
	private boolean m_cancel;
	private Object[] m_values;

	/**
	 * 元素绘制事件类的构造函数
	 * 
	 * @param source
	 *            事件源
	 * @param element
	 *            元素
	 * @param geometry
	 *            几何对象
	 * @param values
	 *            参数值
	 * @param cancel
	 *            绘制是否被终止
	 */
	public ElementDrawingEvent(Object source, GeoCompound element, Geometry geometry, Object[] values, boolean cancel) {
		// EventObject throws IllegalArgumentException on a null source.
		super(source);
		m_element = element;
		m_geometry = geometry;
		// The array is stored and returned as is, so changes made by a handler are seen by
		// everyone holding it.
		m_values = values;
		m_cancel = cancel;

	}

	/**
	 * 返回绘制是否被终止
	 * 
	 * @return boolean 是否被终止
	 */
	public boolean getCancel() {

		return this.m_cancel;
	}

	/**
	 * 设置绘制是否被终止
	 * 
	 * @param canCel
	 *            :boolean 绘制是否被终止
	 */
	public void setCancel(boolean canCel) {
		// Handlers set this to stop the drawing of the current element; the sender reads it back
		// after the event.
		this.m_cancel = canCel;

	}

	/**
	 * @return geometry 几何对象
	 */
	public Geometry getGeometry() {
		return this.m_geometry;
	}

	/**
	 * @return element 正在绘制的元素
	 */
	public GeoCompound getElement() {
		return this.m_element;
	}

	/**
	 * 设置元素
	 * 
	 * @param value
	 *            :GeoCompound 元素
	 */
	public void setElement(GeoCompound value) {
		this.m_element = value;
	}
	/**
	 * 获取参数值
	 * @return value 参数值
	 */
	public Object[] getValues() {
		return m_values;
	}

}
