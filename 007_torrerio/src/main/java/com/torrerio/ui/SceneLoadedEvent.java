package com.torrerio.ui;

import com.torrerio.realspace.Scene;

import java.util.EventObject;

/** <p>当 SceneControl 控件内的 Scene 已经加载完毕的时候，会引发该事件。</p> */
public class SceneLoadedEvent extends EventObject {

	/**
	 * The scene whose loading raised this event, stored exactly as it was given.
	 */
	private Scene m_scene;

	/** <p>Creates a SceneLoadedEvent object. </p>
	* @param source - The object on which the Event initially occurred.
	* @param scene - 已加载的 Scene
	 */
	public SceneLoadedEvent(Object source, Scene scene) {
		super(source);
		m_scene = scene;
	}

	/**@return 已加载的 Scene */
	public Scene getScene() {
		return m_scene;
	}

}
