package com.torrerio.ui;

import java.util.EventObject;

/**
 * <p>Summary: <code>GeometrySelectChangedEvent</code> 事件包含了选择集改变后选中对象的相关信息。</p>
 */
public class GeometrySelectChangedEvent extends EventObject {
	/**
	 * Holds the count as passed; the constructor does not check it for being negative.
	 */
	private int m_count;
	
	/**
	 * 创建 <code>GeometrySelectChangedEvent</code> 实例。
	 * @param source 触发事件的对象
	 * @param count 选中的几何对象个数
	 */
	public GeometrySelectChangedEvent (Object source, int count) {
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
