package com.torrerio.realspace;

import java.util.EventObject;

/**
 * 执行SpliterRatioChanged 事件提供数据
 *
 * SpliterRatioChanged 事件是当用户移动分隔线改变它的位置时触发
 *
 */
public class SpliterRatioChangedEvent extends EventObject {

	private float m_ratio;

	/**
	 * 
	 * @param object 产生事件的对象
	 * @param ratio float 拖动分隔后，新的分割比例
	 */
	public SpliterRatioChangedEvent(Object object, float ratio) {
		super(object);
		// Stored exactly as given; nothing here checks its range.
		m_ratio = ratio;
	}

	/**
	 * 获取新的分割比例
	 * @return 新的分割比例
	 */
	public float getValue() {
		return m_ratio;
	}
}
