package com.torrerio.analyst.spatialanalyst;

/**
 * Stand-in for the native engine's Java API: engine work goes through BufferAnalystGeometryNative.
 */
public class BufferAnalystGeometry extends com.torrerio.data.InternalHandleDisposable {

	public BufferAnalystGeometry() {
	}

	public static com.torrerio.data.Geometry createBuffer(com.torrerio.data.Geometry arg0, BufferAnalystParameter arg1) {
		return BufferAnalystGeometryNative.jni_CreateBuffer(arg0, arg1);
	}

	public static com.torrerio.data.GeoRegion createBuffer(com.torrerio.data.Geometry arg0, BufferAnalystParameter arg1, com.torrerio.data.PrjCoordSys arg2) {
		return BufferAnalystGeometryNative.jni_CreateBuffer(arg0, arg1, arg2);
	}

	public static com.torrerio.data.GeoRegion createBuffer(com.torrerio.data.Geometry arg0, double arg1, int arg2) {
		return BufferAnalystGeometryNative.jni_CreateBuffer(arg0, arg1, arg2);
	}

	public static com.torrerio.data.GeoRegion createBuffer(com.torrerio.data.Geometry arg0, double arg1, int arg2, BufferSideType arg3) {
		return BufferAnalystGeometryNative.jni_CreateBuffer(arg0, arg1, arg2, arg3);
	}
}
