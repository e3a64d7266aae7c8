package com.torrerio.ui;

import java.util.EventObject;

/**
 <p>Action3D的变化的事件类。它拥有与{@link com.torrerio.ui.Action3D}
    改变事件对应的处理参数。</p>
*/
public class Action3DChangedEvent extends EventObject {
	/**
	 * Both actions are stored as given and may be the same object when the action is set again.
	 */
	private Action3D m_oldAction;
	private Action3D m_newAction;

	/** <p>Creates a Action3DChangedEvent object. </p> 
	 * @param source - The object on which the Event initially occurred.It won't be null.
	 * @param oldAction  - 旧的 Action3D
	 * @param newAction  - 新的 Action3D
	 */
	public Action3DChangedEvent(Object source, Action3D oldAction,
			Action3D newAction) {
		super(source);
		m_oldAction = oldAction;
		m_newAction = newAction;
	}

	/**@return 获取旧的Action3D 对象
	 */
	public Action3D getOldAction() {
		return m_oldAction;
	}

	/**@return 获取新的Action3D 对象
	 */
	public Action3D getNewAction() {
		return m_newAction;
	}
}
