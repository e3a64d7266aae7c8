package com.torrerio.ui;

import java.util.EventObject;

/**
 * <p>Summary: <code>ActionChanged</code> 事件包含了 <code>Action</code> 改变前后的值。</p>
 */
public class ActionChangedEvent extends EventObject {
	/**
	 * Either action may be null if the caller passes null; the event only stores what it is given.
	 */
	private Action m_oldAction;
	private Action m_newAction;


	/**
	 * 创建 <code>ActionChangedEvent</code> 实例。
	 * @param source 触发事件的对象。
	 * @param oldAction 改变以前的 <code>Action</code> 对象
	 * @param newAction 改变后的 <code>Action</code> 对象
	 */
	public ActionChangedEvent(Object source,Action oldAction,Action newAction) {
		// EventObject rejects a null source with IllegalArgumentException.
		super(source);
		m_oldAction=oldAction;
		m_newAction=newAction;
	}

	/**
	 * 获取改变以前的 <code>Action</code> 对象。
	 * @return 改变以前的 <code>Action</code> 对象
	 */
	public Action getOldAction() {
		return m_oldAction;
	}

	/**
	 * 获取改变以后的 <code>Action</code> 对象。
	 * @return 改变以后的 <code>Action</code> 对象
	 */
	public Action getNewAction() {
		return m_newAction;
	}

}
