package com.torrerio.ui;

/**
 * <p>Summary: 对用户自定义编辑操作的撤销动作进行监听。</p>
 * <p><code>MapControl</code> 引用此接口，表明支持对用户自定义编辑操作的撤销动作进行监听。当撤销用户自定义编辑操作后，<code>MapControl</code> 会触发 <code>undone()</code> 的调用。</p>
 */
public interface CustomUndoListener extends UndoneListener {
	/**
	 * 当自定义操作撤销时触发。
	 * @param e {@link EditHistoryEvent}
	 */
	void undone(EditHistoryEvent e);
}
