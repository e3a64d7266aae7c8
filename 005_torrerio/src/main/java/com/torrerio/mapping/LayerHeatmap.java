/*
 * Wraps a native heat-map layer in a Java object that holds only a handle. Each property getter
 * and setter first checks that the handle is nonzero, throwing IllegalStateException with a
 * message loaded from the mapping_resources bundle, and then forwards to one static
 * LayerHeatmapNative call. Colors cross to the native side as packed ARGB ints, enum settings as
 * integer codes or strings, and color sets as native handles. The only state kept on the Java side
 * is the MemRecordset reference, which is handled entirely in Java and never passed to the native
 * layer.
 */
package com.torrerio.mapping;

import com.torrerio.data.Colors;
import com.torrerio.data.MemRecordset;

import java.awt.Color;

/**
    *图层类
    *负责图层所有信息的管理 
 */
public class LayerHeatmap extends Layer{
	/**
	 * Java-side record set reference; it starts null in the constructor and only setMemRecordset
	 * changes it, so getMemRecordset returns null until code in this package or a subclass
	 * supplies one.
	 */
	private MemRecordset m_MemRecordset;
	/**
	 * Passes the native handle, the owning Layers collection and the map to Layer. The methods
	 * below read the handle back through getHandle() on every call, so once it becomes zero they
	 * all throw.
	 */
	protected LayerHeatmap(long handle, Layers layers, Map map) {
		super(handle, layers, map);
		m_MemRecordset=null;
	}

    /**
	 * 获取核图层热点区域渲染半径。
	 */
	
	public int getKernelRadius() {
		// A zero handle is treated as a disposed object. Checking first keeps the zero from ever
		// reaching the native call, and the loaded message names this method.
		if (getHandle() == 0) {
			String messageString = InternalResource.loadString("getKernelRadius()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		
		// The radius is read from the native layer on each call with no Java-side copy, so it
		// reflects the last setKernelRadius.
		return LayerHeatmapNative.jni_GetKernelRadius(getHandle());
	}
	

	/**
	 * 设置核图层热点区域渲染半径。
	 */
	
	public void setKernelRadius(int radius) {
		if (getHandle() == 0) {
			String messageString = InternalResource.loadString("setKernelRadius(int radius)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		// No range check is done here; any int, including zero or a negative value, goes to the
		// native layer unchanged.
		LayerHeatmapNative.jni_SetKernelRadius(getHandle(), radius);
	}
	
	/**
	 * 获取热点的最大颜色值
	 */
	
	public Color getMaxColor() {
		if (getHandle() == 0) {
			String messageString = InternalResource.loadString("getMaxColor()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		// The second argument true makes Color read the top byte of the native int as alpha, so
		// transparency survives the round trip. For example, a stored 0x80FF0000 comes back as red
		// with alpha 128, whereas false would force alpha to 255.
		return new Color(LayerHeatmapNative.jni_GetMaxColor(getHandle()),true);
	}
	
	/**
	 * 设置热点的最大颜色值
	 */
	
	public void setMaxColor(Color color) {
		if (getHandle() == 0) {
			String messageString = InternalResource.loadString("setMaxColor(Color color)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		// Null is rejected first because color.getRGB() below would otherwise fail with a
		// NullPointerException.
		if (color == null) {
			String messageString = InternalResource.loadString("color", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(messageString);
		}
		// getRGB packs alpha, red, green and blue into one int in that byte order, which is the
		// form getMaxColor decodes again.
		LayerHeatmapNative.jni_SetMaxColor(getHandle(), color.getRGB());
	}
	
	/**
	 * 获取热点的最小颜色值。
	 */
	public Color getMinColor() {
		if (getHandle() == 0) {
			String messageString = InternalResource.loadString("getMinColor()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		
		// Uses the same ARGB decoding as getMaxColor, keeping the alpha byte.
		return new Color(LayerHeatmapNative.jni_GetMinColor(getHandle()),true);
	}
	
	/**
	 * 设置热点的最小颜色值。
	 */
	public void setMinColor(Color color) {
		if (getHandle() == 0) {
			String messageString = InternalResource.loadString("setMinColor(Color color)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		if (color == null) {
			String messageString = InternalResource.loadString("color", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(messageString);
		}
		LayerHeatmapNative.jni_SetMinColor(getHandle(),color.getRGB());
	}
	
	/**
	 * 设置热点渲染最大权重。
	 */

	public void setMaxValue(double vlaue) {
		if (getHandle() == 0) {
			String messageString = InternalResource.loadString("setMaxValue(int radius)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		// The weight is forwarded as given; nothing here compares it with the value stored by
		// setMinValue.
		LayerHeatmapNative.jni_SetMaxValue(getHandle(), vlaue);
	}
	
	/**
	 * 获取热点渲染最大权重。
	 */
	public double getMaxValue() {
		if (getHandle() == 0) {
			String messageString = InternalResource.loadString("getMaxValue()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		return LayerHeatmapNative.jni_GetMaxValue(getHandle());
	}
	
	/**
	 * 设置热点渲染最小权重。
	 */
	public void setMinValue(double value) {
		if (getHandle() == 0) {
			String messageString = InternalResource.loadString("setMinValue(double value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		// The minimum weight is forwarded unchecked, so a value above the maximum is not caught on
		// the Java side.
		LayerHeatmapNative.jni_SetMinValue(getHandle(), value);
	}
	
	/**
	 * 获取热点渲染最小权重。
	 */
	public double getMinValue() {
		if (getHandle() == 0) {
			String messageString = InternalResource.loadString("getMinValue()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		return LayerHeatmapNative.jni_GetMinValue(getHandle());
	}
	
	/**
	 * 设置热点渲染强度。
	 */
	public void setIntensity(double value) {
		if (getHandle() == 0) {
			String messageString = InternalResource.loadString("setIntensity(double value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		// Intensity is passed through without any range check.
		LayerHeatmapNative.jni_SetIntensity(getHandle(), value);
	}
	
	/**
	 * 获取热点渲染强度。
	 */
	public double getIntensity() {
		if (getHandle() == 0) {
			String messageString = InternalResource.loadString("getIntensity()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		return LayerHeatmapNative.jni_GetIntensity(getHandle());
	}
	
	/**
	 * 设置热点渲染模糊度。
	 */
	public void setFuzzyDegree(double value) {
		if (getHandle() == 0) {
			String messageString = InternalResource.loadString("setFuzzyDegree(double value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		// The fuzzy degree is passed through unchecked, like the other double settings.
		LayerHeatmapNative.jni_SetFuzzyDegree(getHandle(), value);
	}
	
	/**
	 * 返回热点渲染模糊度。
	 */
	public double getFuzzyDegree() {
		if (getHandle() == 0) {
			String messageString = InternalResource.loadString("getFuzzyDegree()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		return LayerHeatmapNative.jni_GetFuzzyDegree(getHandle());
	}
	
	
	/**
	 * 设置热点渲染的权重字段。
	 */
	public void setWeightField(String field) {
		if (getHandle() == 0) {
			String messageString = InternalResource.loadString("setConnectionInfo(String info)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		// Only null is rejected; an empty or blank field name still reaches the native layer.
		if (field == null) {
			String messageString = InternalResource.loadString("info", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(messageString);
		}
		LayerHeatmapNative.jni_SetWeightField(getHandle(),field);
	}
	
	/**
	 * 获取热点渲染的权重字段。
	 */
	public String getWeightField() {
		if (getHandle() == 0) {
			String messageString = InternalResource.loadString("getWeightField()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		return LayerHeatmapNative.jni_GetWeightField(getHandle());
	}
	
	/**
	 * 使用用户自定义配置
	 */
	public boolean getIsUserDef() {
		if (getHandle() == 0) {
			String messageString = InternalResource.loadString("getIsUserDef()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		return LayerHeatmapNative.jni_GetIsUserDef(getHandle());
	}
	
	/**
	 *
	 * 使用用户自定义配置
	 */
	public void setIsUserDef(boolean value) {
		if (getHandle() == 0) {
			String messageString = InternalResource.loadString("setIsUserDef(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		LayerHeatmapNative.jni_SetIsUserDef(getHandle(),value);
	}
	
	/**
	 * 返回热点渲染最大权重。
	 */
	public double getInternalMaxValue(){
		if (getHandle() == 0) {
			String messageString = InternalResource.loadString("getInternalMaxValue()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		// Uses a different native getter from getMaxValue, and this class has no setter for it, so
		// it is read-only from Java.
		return LayerHeatmapNative.jni_GetInternalMaxValue(getHandle());
	}
	
	/**
	 * 返回热点渲染最小权重。
	 */
	public double getInternalMinValue(){
		if (getHandle() == 0) {
			String messageString = InternalResource.loadString("getInternalMinValue()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		// Read-only from Java, like getInternalMaxValue, and separate from the getter behind
		// getMinValue.
		return LayerHeatmapNative.jni_GetInternalMinValue(getHandle());
	}
	
	/**
	 * 获取是否使用当前显示窗口内的数据计算。
	 */
	public boolean getIsUseCurrentView(){
		if (getHandle() == 0) {
			String messageString = InternalResource.loadString("getIsUseCurrentView()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		return LayerHeatmapNative.jni_GetIsUseCurrentView(getHandle());
	}
	
	/**
	 * 设置是否使用当前显示窗口内的数据计算。
	 */
	public void setIsUseCurrentView(boolean value){
		if (getHandle() == 0) {
			String messageString = InternalResource.loadString("setIsUseCurrentView(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		LayerHeatmapNative.jni_SetIsUseCurrentView(getHandle(),value);
	}
		
		/**
	     * 获取当前热点图层处理的数据集聚合的单个网格的最大统计值。
	     */
	
	public double getCurrentWindowMaxValue() {
		if (getHandle() == 0) {
			String messageString = InternalResource.loadString("getCurrentWindowMaxValue()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		
		// Only a getter exists for this value, so Java code can read it but never set it.
		return LayerHeatmapNative.jni_GetCurrentWindowMaxValue(getHandle());
	}
	/**
     * 获取当前热点图层处理的数据集聚合的单个网格的最小统计值。
     */
	
	public double getCurrentWindowMinValue() {
		if (getHandle() == 0) {
			String messageString = InternalResource.loadString("getCurrentWindowMinValue()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		return LayerHeatmapNative.jni_GetCurrentWindowMinValue(getHandle());
	}
	
	/**
	 * 获取处理后的MemRecordset对象。
	 */
	public MemRecordset getMemRecordset(){
		// Unlike every other accessor here, this does no handle check, so it still returns the
		// stored reference after the native layer is disposed.
		return m_MemRecordset;
	}
	
	/**
     * 设置MemRecordset对象。
     */
	protected void setMemRecordset(MemRecordset recodset){
		// Replaces the reference without closing the previous one; null is accepted and makes
		// getMemRecordset return null again.
		m_MemRecordset=recodset;
	}
	
	/**
	 * 根据热点图计算参数对已处理过的数据进行重新处理。
	 */
	public void updateData(){
		if (getHandle() == 0) {
			String messageString = InternalResource.loadString("setOpenMPThreadCount(int count)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		// Only the handle is passed, so any settings meant to apply must already have been stored
		// through the setters above.
		LayerHeatmapNative.jni_UpdateData(getHandle());			
	}
	/**
	 * 分辨率阈值
	 */
	public void setUserdefMaxScale(double scale) {
		if (getHandle() == 0) {
			String messageString = InternalResource.loadString("setUserdefMaxScale(double scale)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		// The scale is forwarded as is, with no check for zero or negative values.
		LayerHeatmapNative.jni_SetUserdefMaxScale(getHandle(), scale);
	}
	

	/**
	 * Reads back from the native layer the threshold stored by setUserdefMaxScale.
	 */
	public double getUserdefMaxScale() {
		if (getHandle() == 0) {
			String messageString = InternalResource.loadString(" getUserdefMaxScale()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		return LayerHeatmapNative.jni_GetUserdefMaxScale(getHandle());
	}
	
	/**
	 * 聚合类型
	 */
	public AggregationFunctionType getAggregationFun(){
		if(getHandle() == 0){
			String messageString = InternalResource.loadString("getAggregationFun()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		// toAggregationType maps the native result back to the enum, the reverse of the conversion
		// used in setAggregationFun.
		return AggregationFunctionType.toAggregationType(LayerHeatmapNative.jni_GetAggregationFun(getHandle()));
	}
	
	/**
	 * 聚合类型
	 */
	public void setAggregationFun(AggregationFunctionType type){
		if(getHandle() == 0){
			String messageString = InternalResource.loadString("setAggregationFun(AggregationFunctionType type)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		// The enum is sent to the native side as a string produced by fromAggregationType. type is
		// not null-checked here, so a null is handed straight to that conversion.
		String s = AggregationFunctionType.fromAggregationType(type);
		LayerHeatmapNative.jni_SetAggregationFun(getHandle(), s);
	}
	
	/**
	 * 设置核图渐变风格色集合。
	 */						     
	public void setColorset(Colors colors){
		if(getHandle() == 0){
			String messageString = InternalResource.loadString("setColorset(Colors colors)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		if(colors == null){
			String messageString = InternalResource.loadString("colors", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(messageString);
		}
		// The Colors wrapper must still hold a live native handle. A zero handle means it was
		// disposed, and that case throws IllegalArgumentException instead of passing a zero on.
		long CHandle = InternalHandle.getHandle(colors);
		if(CHandle != 0){
			LayerHeatmapNative.jni_SetColorset(getHandle(), CHandle);
		}else{
			String messageString = InternalResource.loadString("colors", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(messageString);
		}
	}
	
	/**
	 * 获取核图渐变风格色集合。
	 */
	public Colors getColorset(){
		if(getHandle() == 0){
			String messageString = InternalResource.loadString("getColorset()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		// Wraps the native color-set handle through InternalColors.createInstance on each call
		// rather than returning a Colors object kept by this class.
		return InternalColors.createInstance(LayerHeatmapNative.jni_GetColorset(getHandle()),false);
	}
	
	/**
	 * 设置热度图颜色渐变的方式
	 */
	public void setGradientColorType(ColorType type){
		if(getHandle() == 0){
			String messageString = InternalResource.loadString("setGradientColorType(ColorType type)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		// InternalEnum.getUGCValue turns the enum into the integer code the native layer stores;
		// type is not null-checked first.
		LayerHeatmapNative.jni_SetColorType(getHandle(), InternalEnum.getUGCValue(type));
	}
	
	/**
	 * 获取热度图颜色渐变的方式
	 */
	public ColorType getGradientColorType(){
		if(getHandle() == 0){
			String messageString = InternalResource.loadString("getGradientColorType()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(messageString);
		}
		int code = LayerHeatmapNative.jni_GetColorType(getHandle());
		// parseUGCValue maps the native integer back to a ColorType constant; the cast is needed
		// because that call is declared with a wider return type.
		return (ColorType)InternalEnum.parseUGCValue(ColorType.class, code);
	}
}
