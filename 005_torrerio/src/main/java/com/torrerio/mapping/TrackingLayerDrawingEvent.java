/*
 * Event argument for a tracking layer that is about to draw, carrying the list of geometries to be
 * drawn and a cancel flag. Both can be read or replaced through their accessors.
 */
package com.torrerio.mapping;

import com.torrerio.data.Geometry;

import java.util.ArrayList;

/**
 * 地图跟踪层绘制事件参数
 */
public class TrackingLayerDrawingEvent extends TrackingLayerEvent {
	private boolean m_cancel;
	private ArrayList<Geometry> m_geometries;

	public TrackingLayerDrawingEvent(Object source, TrackingLayer trackingLayer,
			ArrayList<Geometry> drawingGeometries, boolean cancel) {
		super(source, trackingLayer);
		// The list reference is stored as given, so changes made through it are visible to every
		// holder.
		this.m_geometries = drawingGeometries;
		this.m_cancel = cancel;
	}

	/**
	 * 即将绘制的集合对象
	 */
	public ArrayList<Geometry> getGeometries() {
		return this.m_geometries;
	}

	public void setGeometries(ArrayList<Geometry> geometries) {
		this.m_geometries = geometries;
	}

	/**
	 * 是否取消下一步绘制
	 */
	public boolean getCancel() {
		return this.m_cancel;
	}

	public void setCancel(boolean cancel) {
		this.m_cancel = cancel;
	}
}
