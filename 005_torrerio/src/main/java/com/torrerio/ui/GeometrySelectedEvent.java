package com.torrerio.ui;

import java.util.EventObject;

/**
 * <p>Summary: <code>GeometrySelected</code>事件，当地图上有地理对象被选中时触发。</p>
 */
public class GeometrySelectedEvent extends EventObject {
	/**
	 * The count is stored without any range check.
	 */
	private int m_count;

	/**
	 * 创建 <code>GeometrySelectedEvent</code> 实例。
	 * @param source 触发事件的对象
	 * @param count 选中对象个数
	 */
	public GeometrySelectedEvent (Object source, int count) {
		super(source);
		m_count=count;
	}

	/**
	 * 获得选中对象的个数。
	 * @return 选中对象的个数
	 */
	public int getCount() {
		return m_count;
	}
}
