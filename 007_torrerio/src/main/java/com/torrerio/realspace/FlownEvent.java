package com.torrerio.realspace;

import java.util.EventObject;

/**
 * 飞行事件类。
 */
public class FlownEvent extends EventObject{
	/**
	 * May be null when the source passes no camera.
	 */
	private Camera m_camera;
	
	/**
	 * 实例化一个飞行事件类。
	 * 
	 * @param source
	 *            事件源。
	 * @param camera
	 *            当前相机。              
	 */
	public FlownEvent(Object source, Camera camera){
		super(source);
		m_camera = camera;
	}

	/**
	 * 获取当前相机参数。
	 * 
	 * @return Camera
	 *             当前相机。
	 */
	public Camera getCamera(){
		return m_camera;
	}
}
