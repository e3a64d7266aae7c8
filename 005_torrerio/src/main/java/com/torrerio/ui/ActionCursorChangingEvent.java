package com.torrerio.ui;

import java.awt.Cursor;
import java.util.EventObject;

/**
 * <p>Summary: <code>ActionCursorChangingEvent</code> 事件包含了更新后光标的相关信息。</p>
 */
public class ActionCursorChangingEvent extends EventObject {
	/**
	 * Fixed at construction; only the following cursor can be changed by a listener.
	 */
	private Cursor m_currentCursor;
	private Cursor m_followingCursor;


	/**
	 * 获取当前的光标。
	 * @return 当前的光标
	 */
	public Cursor getCurrentCursor() {
		return m_currentCursor;
	}
	
	/**
	 * 获取跟随的光标。
	 * <br>事件触发后，光标变更为该属性指定的光标。
	 * @return 跟随的光标
	 */
	public Cursor getFollowingCursor() {
		return m_followingCursor;
	}

	/**
	 * 设置跟随的光标。
	 * <br>事件触发后，光标变更为该属性指定的光标。
	 * @param value 跟随的光标
	 */
	public void setFollowingCursor(Cursor value) {
		// A listener may replace the cursor here. Per the Javadoc, the control switches to
		// whatever value is set when the event finishes.
		m_followingCursor=value;
	}

	/**
	 * 创建 <code>ActionCursorChangingEvent</code> 实例。
	 * @param source 触发事件的对象。
	 * @param currentCursor 当前的 <code>Cursor</code> 对象
	 * @param followingCursor 跟随的 <code>Cursor</code> 对象
	 */
	public ActionCursorChangingEvent(Object source,Cursor currentCursor,Cursor followingCursor) {
		// A null source throws IllegalArgumentException from EventObject.
		super(source);
		m_currentCursor=currentCursor;
		m_followingCursor=followingCursor;
	}
}
