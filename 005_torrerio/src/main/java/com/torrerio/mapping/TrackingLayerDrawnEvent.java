/*
 * Event argument for a completed tracking layer draw, carrying only the source and the layer.
 */
package com.torrerio.mapping;

/**
 * 地图跟踪层绘制事件参数
 */
public class TrackingLayerDrawnEvent extends TrackingLayerEvent {
	/**
	 * 地图跟踪层绘制事件参数类的构造函数
	 */
	public TrackingLayerDrawnEvent(Object source, TrackingLayer trackingLayer) {
		super(source, trackingLayer);
	}
}
