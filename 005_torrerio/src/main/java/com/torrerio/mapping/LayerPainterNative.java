package com.torrerio.mapping;

import java.util.ArrayList;

/**
 * JNI entry points for drawing into a layer painter's buffer image. Handles are native pointers.
 */
class LayerPainterNative {
	
	/// <summary>
	/// 获取LayerPainter内部的LayerPainter对象
	/// </summary>
	public native static long jni_GetLayerPainterHandle(long handle);
	
	/// <summary>
	/// 绘制几何对象
	/// </summary>
	/// <param name="geometry">几何对象指针</param>
	public native static void jni_DrawGeometry(long handle, long geometry, long geometrys);

	/// <summary>
	/// 将一组几何对象批量绘制在缓存图片上
	/// </summary>
	public native static void jni_DrawGeometries(long handle, long geometry, long[] geometries, long geometrys);

	/// <summary>
	/// 返回Map的缓存图片指针
	/// </summary>
	public native static long jni_GetBufferImageHandle(long handle);

	/// <summary>
	/// 返回Map的缓存图片内容给UGC进行处理
	/// </summary>
	/// <param name="ugcImage"></param> 
	public native static void jni_CopyBufferImageToUGC(long handle, long ugcImage);

	/// <summary>
	/// 绘制标签
	/// </summary>
	public native static void DrawLabel(long handle, long value1, long[] value2, long value3, boolean value4);
	
	/**
	 * This overload also passes a list of strings alongside the handle array.
	 */
	public native static void DrawLabel(long handle, long value1, long[] value2, ArrayList<String> value3, long value4, boolean value5);

	/// <summary>
	/// 获取缓存图片的绘制范围
	/// </summary>
	public native static void jni_GetDrawingBounds(long handle, double[] value);

	/// <summary>
	/// 获取缓存图片的大小
	/// </summary>
	public native static void jni_GetBufferImageSize(long handle, int[] value);

	/// <summary>
	/// 获取地图的投影坐标系
	/// </summary>
	public native static long jni_GetMapPrjCoordSys(long handle);

}
