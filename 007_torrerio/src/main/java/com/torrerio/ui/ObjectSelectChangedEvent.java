package com.torrerio.ui;

import java.util.EventObject;

/**<p>拾取对象改变事件类</p> */
public class ObjectSelectChangedEvent extends EventObject {
	/**
	 * The number of picked objects after the change, fixed at construction; it may be zero when
	 * the selection is cleared.
	 */
	private int m_count;

	/** <p>Creates a ObjectSelectChangedEvent object. </p>
	 * @param source - Object on which the event has occurred.It won't be null.
	 * @param count -  拾取对象个数
	 */
	public ObjectSelectChangedEvent(Object source, int count) {
		super(source);
		m_count = count;
	}

	/** @return 拾取对象个数 */
	public int getCount() {
		return m_count;
	}

}
