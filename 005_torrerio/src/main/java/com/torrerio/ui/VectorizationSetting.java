/*
 * Wraps a native raster vectorization settings object through a long handle: each getter and
 * setter first checks that the handle is nonzero, then forwards to VectorizationSettingNative. The
 * raster layer is the one value kept in Java, while the native object receives that layer's
 * dataset handle. Public constructors create or clone a native object and pass true to setHandle;
 * the package constructor adopts an existing handle with false. dispose deletes the native object
 * and zeroes the handle, after which every public accessor throws IllegalStateException.
 */
package com.torrerio.ui;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.mapping.Layer;

import java.awt.Color;

public class VectorizationSetting extends com.torrerio.data.InternalHandleDisposable {
	
	/**
	 * Held only on the Java side; getRasterLayer returns this field without asking native code,
	 * and the copy constructor shares the same Layer reference.
	 */
	private Layer m_layer;

    /**
     * 实例化一个栅格矢量化设置对象。
     */
	public VectorizationSetting(){
		setHandle(VectorizationSettingNative.jni_New(),true);
		m_layer = null;
	}
	
	/**
	 * 使用一个现有的栅格矢量化设置对象实例化一个新的栅格矢量化设置对象。
	 * @param setting VectorizationSetting 现有的栅格矢量化设置对象。
	 */
	public VectorizationSetting(VectorizationSetting setting){
		if (setting == null){
			String resourceName = "Global_ArgumentNull";
			throw new IllegalArgumentException(InternalMappingResource.loadString("setting", resourceName, "ui_mapping_resources"));
		}
		// A handle of 0 means the source was disposed, so it is rejected before any clone is
		// attempted.
		if (setting.getHandle() == 0)
		{
			String resourceName = "Global_InvalidConstructorArgument";
			throw new IllegalArgumentException(InternalMappingResource.loadString("setting", resourceName, "ui_mapping_resources"));	
		}else{
			setHandle(VectorizationSettingNative.jni_Clone(setting.getHandle()),true);
			m_layer = setting.m_layer;
		}
		makeSureNativeObjectLive(setting);
	}

	/**
	 * 使用一个现有的栅格矢量化设置对象实例化一个新的栅格矢量化设置对象。
	 * @param handle long 现有的栅格矢量化设置对象Handle。
	 */
	
	VectorizationSetting(long handle){
		// Adopts the given handle with false instead of true and leaves m_layer null; dispose
		// checks getIsDisposable before deleting anything.
		setHandle(handle,false);
	}
	
	
	/**
	 * 判断当前对象是否被释放，已释放则抛出异常
	 */
	private void checkDisposed(String methodName){
		if(getHandle()==0){
			String resourceName = "Handle_ObjectHasBeenDisposed";
			throw new IllegalStateException(InternalMappingResource.loadString(
					methodName, resourceName, "ui_mapping_resources"));
		}
	}
	

	/**
	 * 指定用于矢量化的图层。
	 */
	public Layer getRasterLayer(){
		checkDisposed("getRasterLayer()");
		return m_layer;
	}
	
	/**
	 * 指定用于矢量化的图层。
	 */
	public void setRasterLayer(Layer layer){
		checkDisposed("setRasterLayer(Layer layer)");
		
		if (InternalHandle.getHandle(layer) == 0) {
			String resourceName = "Handle_ObjectHasBeenDisposed";
			throw new IllegalStateException(InternalMappingResource.loadString("Layer layer", resourceName, "ui_mapping_resources"));	
		}
		// The layer must be backed by an image, grid, WCS or WMS dataset; m_layer is assigned only
		// after this check, so a rejected layer leaves the previous one in place.
		Dataset dataset = layer.getDataset();
		DatasetType datasetType = dataset.getType();
		if (datasetType.equals(DatasetType.IMAGE) == false
				&& datasetType.equals(DatasetType.GRID) == false
				&& datasetType.equals(DatasetType.WCS) == false
				&& datasetType.equals(DatasetType.WMS) == false)
		{
			String resourceName = "VectorlizationSetting_UnsupportLayer";
			throw new IllegalStateException(InternalMappingResource.loadString("layer", resourceName, "ui_mapping_resources"));
		}
		m_layer = layer;
		// Native code receives the dataset handle, not the layer handle.
		long handle = InternalHandle.getHandle(dataset);
		VectorizationSettingNative.jni_SetRasterLayer(getHandle(), handle);
	}

	/**
	 * 获取栅格矢量化的容限。
	 */

	public double getFilter(){
		checkDisposed("getFilter()");	
		return VectorizationSettingNative.jni_GetFilter(getHandle());
	}

	/**
	 *  设置栅格矢量化的容限。
	 */
	public void setFilter(double value){
		checkDisposed("setFilter(double value)");
		
		// Zero is accepted; only negative values throw.
		if (value < 0)
		{
			String resourceName = "VectorlizationSetting_FilterShouldBePositive";
			throw new IllegalArgumentException(InternalMappingResource.loadString("value", resourceName, "ui_mapping_resources"));
		}
		VectorizationSettingNative.jni_SetFilter(getHandle(), value);
		
	}

	/**
	 *  获取平滑度。
	 */
	public int getSmoothness(){
		checkDisposed("getSmoothness()");
		
		return VectorizationSettingNative.jni_GetSmoothness(getHandle());
	}

	/**
	 * 设置平滑度。
	 */
	public void setSmoothness(int value){
		checkDisposed("setSmoothness(int value)");
		
		if (value < 0)
		{
			String resourceName = "VectorlizationSetting_SmoothnessShouldBePositive";
			throw new IllegalArgumentException(InternalMappingResource.loadString("value", resourceName, "ui_mapping_resources"));
		}
		VectorizationSettingNative.jni_SetSmoothness(getHandle(), value);
	}

	/**
	 * 获取容差值。
	 */
	public int getColorTolerance(){
		checkDisposed("getColorTolerance()");
		
		return VectorizationSettingNative.jni_GetColorTolerance(getHandle());
	}

	/**
	 * 设置容差值，限制在0到255之间。
	 */
	public void setColorTolerance(int value){
		checkDisposed("setColorTolerance(int value)");
		// Unlike filter and smoothness, out-of-range values are clamped rather than rejected: -5
		// becomes 0 and 300 becomes 255.
		if (value < 0)
		{
			value = 0;
		}
		else if (value > 255)
		{
			value = 255;
		}
		VectorizationSettingNative.jni_SetColorTolerance(getHandle(), value );
	}

	/**
	 * 获取背景色。
	 */
	public Color getBackgroundColor(){
		checkDisposed("getBackgroundColor()");
		int value=VectorizationSettingNative.jni_GetBackgroundColor(getHandle());
		// new Color(int) uses only the low 24 bits and makes the color opaque, so any alpha in the
		// native value is dropped.
		return new Color(value);
	}

	/**
	 * 设置背景色。
	 */
	
	public void setBackgroundColor(Color value){
		checkDisposed("setBackgroundColor(Color value)");
		
		// A null value throws NullPointerException at getRGB, before any native call.
		VectorizationSettingNative.jni_SetBackgroundColor(getHandle(), value.getRGB());
	}

	/**
	 * 获取自动平移功能。
	 */
	public boolean getAutoPan(){
		checkDisposed("getAutoPan()");
		
		return VectorizationSettingNative.jni_GetAutoPan(getHandle());
	}

	/**
	 * 设置自动平移功能。
	 */
	public void setAutoPan(boolean value){
		checkDisposed("setAutoPan(boolean value)");
		
		VectorizationSettingNative.jni_SetAutoPan(getHandle(), value);
	}
	
	/**
	 *  将当前类进行字符串化。
	 */
	public String toString(){
		// Built from the public getters, so calling toString on a disposed object throws
		// IllegalStateException from checkDisposed.
		StringBuffer sb = new StringBuffer();
		sb.append("{AutoPan=");
		sb.append(getAutoPan());
		
		sb.append(",BackgroundColor=");
		sb.append(getBackgroundColor());
		sb.append(",ColorTolerance=");
		sb.append(getColorTolerance());
		
		sb.append(",Filter=");
		sb.append(getFilter());
		sb.append(",RasterLayer=");
		
		Layer rasterLayer = getRasterLayer();
		sb.append(rasterLayer == null ? "" : rasterLayer.getName());
		sb.append(",Smoothness=");
		sb.append(getSmoothness());
		sb.append("};");	
		return sb.toString();
	}
	
	/**
	 * 释放该对象
	 * 
	 */
	public void dispose() {
		// When getIsDisposable is false this throws; a second call on a disposed object finds
		// handle 0 and does nothing.
		if (!super.getIsDisposable()) {
			String resourceName = "Handle_UndisposableObject";
			throw new UnsupportedOperationException(InternalMappingResource.loadString("dispose()", resourceName, "ui_mapping_resources"));
		} else {
			if (super.getHandle()!=0) {
				VectorizationSettingNative.jni_Delete(getHandle());
				clearHandle();
			}
		}
	}
	
	/**
	 * Zeroes the handle and forgets the layer, so later calls fail the checkDisposed test.
	 */
	protected void clearHandle(){
		super.clearHandle();
		setHandle(0);
		m_layer = null;
	}
	
	protected void changeHandle(long newHandle){
		// Rejects 0, deletes the current native object if there is one, then takes the new handle
		// with false; m_layer is kept as it was.
		if(newHandle==0){
			String resourceName = "Global_InvalidConstructorArgument";
			throw new IllegalArgumentException(InternalMappingResource.loadString("handle", resourceName, "ui_mapping_resources"));
		}
		if(getHandle()!=0){
			VectorizationSettingNative.jni_Delete(getHandle());			
		}
		setHandle(newHandle, false);
	}
}
