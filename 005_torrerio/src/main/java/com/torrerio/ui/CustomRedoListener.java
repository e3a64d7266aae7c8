package com.torrerio.ui;

/**
 * <p>Summary: 对用户自定义编辑操作的重做动作进行监听。</p>
 * <p><code>MapControl</code> 引用此接口，表明支持对用户自定义编辑操作的重做动作的监听。当重做用户自定义编辑操作后，<code>MapControl</code> 会触发 <code>redone()</code> 的调用。</p>
 */
 public interface CustomRedoListener extends RedoneListener {
	/**
	 * 当重做用户自定义操作时触发。
	 * @param e 自定义操作重做事件。
	 */
	void redone(EditHistoryEvent e);
}
