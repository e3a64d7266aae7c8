/*
 * Base event argument that pairs an EventObject source with the tracking layer it concerns. The
 * drawing and drawn events extend it.
 */
package com.torrerio.mapping;

import java.util.EventObject;

/**
 *  地图跟踪层事件参数
 *  作为地图跟踪层的事件参数类的基类
 */
public class TrackingLayerEvent extends EventObject {
	private TrackingLayer m_trackingLayer;

	public TrackingLayerEvent(Object source, TrackingLayer trackingLayer) {
		super(source);
		this.m_trackingLayer = trackingLayer;
	}

	/**
	 * 发生事件的地图跟踪层
	 */
	public TrackingLayer getTrackingLayer() {
		return this.m_trackingLayer;
	}
}
