/*
 * Carries the scene that was closed along with the event source, and returns it unchanged from
 * getScene.
 */
package com.torrerio.realspace;

import java.util.EventObject;

/** 
	场景已被关闭的事件类。
*/
public class SceneClosedEvent extends EventObject {
	
	private Scene m_scene;


	public SceneClosedEvent(Object source,Scene scene) {
		super(source);
		m_scene = scene;
	}	
	/** 
		 获取关闭的场景
	 */
	public Scene getScene() {
		return m_scene;
	}

}
