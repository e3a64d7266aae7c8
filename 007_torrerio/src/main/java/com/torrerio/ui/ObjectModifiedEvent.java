/*
 * Carries the ID of an edited object and the Layer3D it belongs to, as an event whose fields are
 * set only in the constructor.
 */
package com.torrerio.ui;

import com.torrerio.realspace.Layer3D;

import java.util.EventObject;

/** <p>CAD编辑事件类，用于描述对图层对象进行编辑的操作。</p> */
public class ObjectModifiedEvent extends EventObject {

	private int m_id;
	private Layer3D m_layer;

	 /** <p>Creates a ObjectModifiedEvent object. </p> */
	public ObjectModifiedEvent(Object source, int id, Layer3D layer) {
		super(source);
		m_id = id;
		m_layer = layer;
	}

	/** @return  进行编辑操作的对象ID。*/
	public int getID() {
		return m_id;
	}

	/** @return 获取编辑操作的图层。*/
	public Layer3D getLayer() {
		return m_layer;
	}
}
