/*
 * Carries the scene that was opened along with the event source, and returns it unchanged from
 * getScene.
 */
package com.torrerio.realspace;

import java.util.EventObject;

/** 
	场景已被打开的事件类。
*/
public class SceneOpenedEvent extends EventObject{

	private Scene m_scene;
	
	public SceneOpenedEvent(Object source,Scene scene) {
		super(source);
		m_scene = scene;
	}
	/** 
		 获取打开的场景
	 */
	public Scene getScene() {
		return m_scene;
	}

}
