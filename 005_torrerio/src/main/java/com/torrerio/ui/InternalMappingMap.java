/*
 * Forwards a set of Map's static operations to callers in this package: creating an instance from
 * a handle with its MapControl and first-open lock, clearing the handle, resetting the image size,
 * the tracking-layer refresh flag, and pan-on-zoom. Each method is a one-line delegation, and the
 * private constructor keeps the class from being instantiated.
 */
package com.torrerio.ui;

import com.torrerio.mapping.Map;

import java.util.concurrent.locks.ReentrantLock;

class InternalMappingMap extends Map {
	private InternalMappingMap() {
		super();
	}

	public static final Map createInstance(long handle, MapControl mapControl,
			ReentrantLock firstOpenMapLock) {
		return Map.createInstance(handle, mapControl, firstOpenMapLock);
	}

	public static final void clearHandle(Map map) {
		Map.clearHandle(map);
	}

	public static final void resetImageSize(Map map,double width ,double height) {
		Map.resetImageSize(map,width,height);
	}
	
	public static final boolean getCanRefreshTrackingLayer(Map map){
		return Map.getCanRefreshTrackingLayer(map);
	}
	public static final void setCanRefreshTrackingLayer(Map map,boolean value){
		Map.setCanRefreshTrackingLayer(map,value);
	}
	public static final void panOnZoom(Map map,double x,double y){
		Map.panOnZoom(map,x,y);
	}
	
}
