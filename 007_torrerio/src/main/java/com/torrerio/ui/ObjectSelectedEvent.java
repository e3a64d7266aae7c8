package com.torrerio.ui;

import java.util.EventObject;

/** <p> 对象被拾取上的事件类，用于报告对象被拾取的事件。</p> */
public class ObjectSelectedEvent extends EventObject {
	/**
	 * The number of objects picked by this event, fixed at construction and never modified
	 * afterwards.
	 */
	private int m_count;

	 /** <p>Creates a ObjectSelectedEvent object. </p>
	* @param source - Object on which the event has occurred.It won't be null.
	* @param count - 拾取对象个数
	 */
	public ObjectSelectedEvent(Object source, int count) {
		super(source);
		m_count = count;
	}

	/** @return 拾取对象个数 */
	public int getCount() {
		return m_count;
	}

}
