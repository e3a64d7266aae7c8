/*
 * Wraps a native chart display-settings object, held as a long handle, and exposes its colour,
 * text, depth, contour, feature and selection options as getter and setter pairs. Each public
 * accessor first checks that the handle is nonzero and throws IllegalStateException if it is not,
 * then forwards to a static method of ChartSettingNative with that handle. Enum options cross to
 * native code as integers, feature maps cross as parallel arrays of codes and flags, and the
 * selection style is fetched once and cached in a field. After clearHandle has run, every accessor
 * throws.
 */
package com.torrerio.mapping;

import com.torrerio.data.GeoStyle;
import com.torrerio.data.Unit;

import java.util.LinkedHashMap;

/**
 * 海图显示设置类
 */
public class ChartSetting extends com.torrerio.data.InternalHandle{

	/**
	 * Cached wrapper for the native selection style. It stays null until getSelectionStyle
	 * receives a nonzero native handle, and neither setSelectionStyle nor clearHandle assigns it,
	 * so once filled it keeps pointing at the wrapper first built.
	 */
	private GeoStyle m_selectionStyle=null;
	/**
	 * Package-private, so instances come only from code in this package that already holds a
	 * native settings handle; the constructor only stores that handle and creates no native
	 * object.
	 */
	ChartSetting(long handle){
		this.setHandle(handle);
	}
	
	/**
	 * Detaches this wrapper by zeroing the handle, after which the guard at the top of each
	 * accessor throws IllegalStateException. It calls no native release and leaves the cached
	 * selection style untouched.
	 */
	protected void clearHandle() {
		setHandle(0);
		
	}
	
	
	/**
	 * 设置海图件的色彩显示类型
	 * @param displayModeChart 海图的色彩显示类型 
	 */
	public void setDisplayModeChart(DisplayModeChart displayModeChart) {
		// Guard used by every accessor: a zero handle means clearHandle has run or the wrapper was
		// built with 0, so the call stops here before any native method receives the handle. The
		// message comes from InternalResource using the method name, the
		// Handle_ObjectHasBeenDisposed key and the mapping_resources bundle.
		if(this.getHandle()==0){
			String message = InternalResource.loadString("setDisplayModeChart()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// The enum crosses to native code as its integer value(); a null argument fails with
		// NullPointerException at that call, since this method makes no null check of its own.
		ChartSettingNative.jni_SetDisplayModeChart(getHandle(),displayModeChart.value());
	}

	/**
	 * 返回海图的色彩显示类型 
	 * @return 海图的色彩显示类型 
	 */
	public DisplayModeChart getDisplayModeChart() {
		if(this.getHandle()==0){
			String message = InternalResource.loadString("getDisplayModeChart()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Native code answers with a plain integer, which parseUGCValue maps back to the matching
		// DisplayModeChart constant; the cast narrows its general result to that type.
		int result = ChartSettingNative.jni_GetDisplayModeChart(getHandle());
		return (DisplayModeChart)InternalEnum.parseUGCValue(DisplayModeChart.class, result);
	}

	/**
	 * 设置海图的色彩颜色
	 * @param colourModeChart 海图的色彩颜色 
	 */
	public void setColourModeChart(ColourModeChart colourModeChart) {
		if(this.getHandle()==0){
			String message = InternalResource.loadString("setColourModeChart()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Same integer round trip as the display mode: value() goes out here, and
		// getColourModeChart turns the native integer back into a ColourModeChart constant with
		// parseUGCValue.
		ChartSettingNative.jni_SetColourModeChart(this.getHandle(),colourModeChart.value());
	}

	/**
	 * 返回海图的色彩颜色
	 * @return 海图的色彩颜色 
	 */
	public ColourModeChart getColourModeChart() {
		if(this.getHandle()==0){
			String message = InternalResource.loadString("getDisplayModeChart()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		int result = ChartSettingNative.jni_GetColourModeChart(this.getHandle());
		return (ColourModeChart)InternalEnum.parseUGCValue(ColourModeChart.class, result);
	}
	
	/**
	 * 设置显示海图的显示名称
	 * @param displayTypeName 海图的显示名称
	 */
	public void setDisplayTypeName(String displayTypeName) {
		if(this.getHandle()==0){
			String message = InternalResource.loadString("setDisplayTypeName()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// The name is handed to native code exactly as given; no null or empty check is made in
		// Java, so what such input does is decided by the native side.
		ChartSettingNative.jni_SetDisplayTypeName(this.getHandle(),displayTypeName);		
	}
	
	/**
	 * 返回显示海图的显示名称
	 * @return 海图的显示名称
	 */
	public String getDisplayTypeName(){
		if(this.getHandle()==0){
			String message = InternalResource.loadString("getDisplayTypeName()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Read fresh from native code on each call; nothing is stored in Java, so the result
		// always reflects the current native value.
		return ChartSettingNative.jni_GetDisplayTypeName(this.getHandle());
	}
	
	/**
	 * 设置海图字体的名称
	 * @param fontName 字体的名称 
	 */
	public void setFontName(String fontName) {
		if(this.getHandle()==0){
			String message = InternalResource.loadString("setFontName()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		ChartSettingNative.jni_SetFontName(this.getHandle(),fontName);
	}

	/**
	 * 返回海图字体的名称
	 * @return 字体的名称 
	 */
	public String getFontName() {
		if(this.getHandle()==0){
			String message = InternalResource.loadString("getFontName()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		String fontName=null;
		// The local set to null and then overwritten has no effect; the result is just the native
		// return value.
		fontName=ChartSettingNative.jni_GetFontName(this.getHandle());
		return fontName;
	}

	/**
	 * 设置海图字体的大小
	 * @param fontSize 字体的大小 
	 */
	public void setFontSize(double fontSize) {
		if(this.getHandle()==0){
			String message = InternalResource.loadString("setFontSize()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Any double is forwarded, including zero or negative sizes; among the setters in this
		// class only setDisplayScaleFactor checks a numeric range.
		ChartSettingNative.jni_SetFontSize(this.getHandle(),fontSize);
	}

	/**
	 * 返回海图字体的大小
	 * @return 字体的大小 
	 */
	public double getFontSize() {
		if(this.getHandle()==0){
			String message = InternalResource.loadString("getFontSize()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		double fontSize=0;
		// Like the other getters, this returns the native value directly; the initial 0 is always
		// replaced before return.
		fontSize= ChartSettingNative.jni_GetFontSize(this.getHandle());
		return fontSize;
	}

	/**
	 * 设置海图的点符号是否被简化使用
	 * @param simplifiedMarker 如果海图点符号被简化则为 true，否则为 false
	 */
	public void setSimplifiedMarker(boolean simplifiedMarker) {
		if(this.getHandle()==0){
			String message = InternalResource.loadString("setSimplifiedMarker()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Boolean options such as this one pass straight through to native code, and the matching
		// is-getter reads them back from native code each time rather than from a Java field.
		ChartSettingNative.jni_SetSimplifiedMarker(this.getHandle(),simplifiedMarker);
	}

	/**
	 * 获取海图的点符号是否被简化使用
	 * @return 如果海图点符号被简化则为 true，否则为 false
	 */
	public boolean isSimplifiedMarker() {
		if(this.getHandle()==0){
			String message = InternalResource.loadString("isSimplifiedMarker()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return ChartSettingNative.jni_IsSimplifiedMarker(this.getHandle());		
	}
	
	/**
	 * 设置区域边为符号是否有效，带边框的有效
	 * @param symbolizedAreaBoundary 区域边为符号是否有效
	 */
	public void setSymbolizedAreaBoundary(boolean symbolizedAreaBoundary){
		if(this.getHandle()==0){
			String message = InternalResource.loadString("setSymbolizedAreaBoundary()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Pass-through of the boundary-symbolization flag; no Java-side state changes.
		ChartSettingNative.jni_SetSymbolizedAreaBoundary(this.getHandle(),symbolizedAreaBoundary);
	}

	/**
	 * 获取区域边为符号是否有效，带边框的有效
	 * @return  区域边为符号是否有效
	 */
	public boolean isSymbolizedAreaBoundary(){
		if(this.getHandle()==0){
			String message = InternalResource.loadString("isSymbolizedAreaBoundary()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return ChartSettingNative.jni_IsSymbolizedAreaBoundary(this.getHandle());
	}
	
	/**
	 * 设置是否显示海图的文本描述
	 * @param displayTextMessage 如果海图文本描述可见则为 true，否则为 false
	 */
	public void setDisplayTextMessage(boolean displayTextMessage) {
		if(this.getHandle()==0){
			String message = InternalResource.loadString("setDisplayTextMessage()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Pass-through of the text-description flag; the paired getter reads the same native
		// option.
		ChartSettingNative.jni_SetDisplayTextMessage(this.getHandle(),displayTextMessage);
	}

	/**
	 * 获取是否显示海图的文本描述
	 * @return 如果海图文本描述可见则为 true，否则为 false
	 */
	public boolean isDisplayTextMessage() {
		if(this.getHandle()==0){
			String message = InternalResource.loadString("isDisplayTextMessage()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return ChartSettingNative.jni_IsDisplayTextMessage(this.getHandle());		
	}

	/**
	 * 设置是否显示海图水深
	 * @param displaySounding 水深可见则为 true，否则为 false
	 */
	public void setDisplaySounding(boolean displaySounding){
		if(this.getHandle()==0){
			String message = InternalResource.loadString("setDisplaySounding()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Pass-through of the sounding-visibility flag; the value is stored only in native code.
		ChartSettingNative.jni_SetDisplaySounding(this.getHandle(),displaySounding);
	}

	/**
	 * 获取是否显示海图水深
	 * @return 如果海图水深可见则为 true，否则为 false
	 */
	public boolean isDisplaySounding() {
		if(this.getHandle()==0){
			String message = InternalResource.loadString("isDisplaySounding()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return ChartSettingNative.jni_IsDisplaySounding(this.getHandle());		
	}
	
	/**
	 * 设置打开海图时最小比例尺控制是否有效
	 * @param minVisibleScaleEnabled 最小比例尺控制是否有效
	 */
	public void setMinVisibleScaleEnabled(boolean minVisibleScaleEnabled){
		if(this.getHandle()==0){
			String message = InternalResource.loadString("setMinVisibleScaleEnabled()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Pass-through of the minimum-visible-scale flag; this class never reads it back except
		// through isMinVisibleScaleEnabled.
		ChartSettingNative.jni_SetMinVisibleScaleEnabled(this.getHandle(),minVisibleScaleEnabled);
	}
	
	/**
	 * 获取打开海图时最小比例尺控制是否有效
	 * @return 最小比例尺控制是否有效
	 */
	public boolean isMinVisibleScaleEnabled(){
		if(this.getHandle()==0){
			String message = InternalResource.loadString("isMinVisibleScaleEnabled()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return ChartSettingNative.jni_IsMinVisibleScaleEnabled(this.getHandle());		
	}
	
	
	
	/**
	* 设置是否本地化显示文本
	* @param localizationDisplayText  是否本地化显示文本
	*/
	public void setLocalizationDisplayText(boolean localizationDisplayText){
		if(this.getHandle()==0){
			String message = InternalResource.loadString("setLocalizationDisplayText()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Pass-through of the localization flag for display text.
		ChartSettingNative.jni_SetLocalizationDisplayText(this.getHandle(),localizationDisplayText);
	}

	/**
	 * 获取是否本地化显示文本
	 * @return 是否本地化显示文本
	 */
	public boolean isLocalizationDisplayText(){
		if(this.getHandle()==0){
			String message = InternalResource.loadString("isLocalizationDisplayText()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return ChartSettingNative.jni_IsLocalizationDisplayText(this.getHandle());
	}
	
	
	/**
	 * 获取是否显示元物标
	 * @return 是否显示元物标
	 */
	public boolean isDisplayMetaObject(){
		// This and the following accessors build the same disposed-handle message with the method
		// name written in a different letter case; only the lookup name differs, the behaviour is
		// the same.
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"IsDisplayMetaObject()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(message);
		}
		// Returns the native flag for meta objects directly.
		return ChartSettingNative.jni_IsDisplayMetaObject(getHandle());
	}

	/**
	 * 设置是否显示元物标
	 * @param displayMetaObject 是否显示元物标
	 */
	public void setDisplayMetaObject(boolean displayMetaObject){
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"SetDisplayMetaObject()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(message);
		}

		// Pass-through of the meta-object flag.
		ChartSettingNative.jni_SetDisplayMetaObject(getHandle(), displayMetaObject);
	}


	/**
	 * 获取是否显示海图的单元名称
	 * @return 是否显示海图的单元名称
	 */
	public boolean isDisplayCellName() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"IsDisplayCellName()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(message);
		}
		// Returns the native cell-name flag directly.
		return ChartSettingNative.jni_IsDisplayCellName(getHandle());
	}

	/**
	 * 设置是否显示海图的单元名称
	 * @param displayCellName  是否显示海图的单元名称
	 */
	public void setDisplayCellName(boolean displayCellName) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"SetDisplayCellName()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(message);
		}
		// Pass-through of the cell-name flag.
		ChartSettingNative.jni_SetDisplayCellName(getHandle(), displayCellName);
	}
	
	
	/**
	 * 设置是否显示安全等深线标注
	 * @param displaySafetyContourLabel 如果显示安全等深线标注则为 true，否则为 false
	 */
	public void setDisplaySafetyContourLabel(boolean displaySafetyContourLabel) {
		if(this.getHandle()==0){
			String message = InternalResource.loadString("setDisplaySafetyContourLabel()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Controls only the label of the safety contour; the contour value itself is set by
		// setSafetyContour.
		ChartSettingNative.jni_SetDisplaySafetyContourLabel(this.getHandle(),displaySafetyContourLabel);	
		
	}


	/**
	 * 返回是否显示安全等深线标注值
	 * @return 如果显示安全等深线标注值则为 true，否则为 false
	 */
	public boolean isDisplaySafetyContourLabel() {
		if(this.getHandle()==0){
			String message = InternalResource.loadString("isDisplaySafetyContourLabel()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return ChartSettingNative.jni_IsDisplaySafetyContourLabel(this.getHandle());	
	}

	/**
	 * 设置安全等深线值
	 * @param safetyContour 安全等深线值
	 */
	public void setSafetyContour(double safetyContour) {
		if(this.getHandle()==0){
			String message = InternalResource.loadString("setSafetyContour()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Safety, shallow and deep contour values each go through their own native setter; the
		// Java side enforces no order among them, so for example shallow 10, safety 5 and deep 2
		// are forwarded exactly as given.
		ChartSettingNative.jni_SetSafetyContour(this.getHandle(), safetyContour);	
		
	}


	/**
	 * 返回安全等深线值
	 * @return 安全等深线值
	 */
	public double getSafetyContour() {
		if(this.getHandle()==0){
			String message = InternalResource.loadString("getSafetyContour()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return ChartSettingNative.jni_GetSafetyContour(this.getHandle());	
	}

	/**
	 * 设置浅水深
	 * @param shallowContour 浅水深
	 */
	public void setShallowContour(double shallowContour) {
		if(this.getHandle()==0){
			String message = InternalResource.loadString("setShallowContour()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Forwarded unchecked, like the other contour values; negative or zero input reaches
		// native code as is.
		ChartSettingNative.jni_SetShallowContour(this.getHandle(), shallowContour);	
		
	}


	/**
	 * 返回浅水深值
	 * @return 浅水深值
	 */
	public double getShallowContour() {
		if(this.getHandle()==0){
			String message = InternalResource.loadString("getShallowContour()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return ChartSettingNative.jni_GetShallowContour(this.getHandle());	
	}

	/**
	 * 设置深水深值
	 * @param deepContour 深水深值
	 */
	public void setDeepContour(double deepContour) {
		if(this.getHandle()==0){
			String message = InternalResource.loadString("setDeepContour()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Forwarded unchecked; getDeepContour reads back whatever native code then holds.
		ChartSettingNative.jni_SetDeepContour(this.getHandle(), deepContour);	
		
	}


	/**
	 * 返回深水深值
	 * @return 深水深值
	 */
	public double getDeepContour() {
		if(this.getHandle()==0){
			String message = InternalResource.loadString("getDeepContour()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return ChartSettingNative.jni_GetDeepContour(this.getHandle());	
	}
	
	/**
	 * 设置安全水深
	 * @param safeDepth 安全水深
	 */
	public void setSafetyDepth(double safeDepth) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("SetSafetyDepth()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(message);
		}
		// Safety depth is a separate native value from the safety contour: each has its own native
		// setter and getter, and setting one does not call the other.
		ChartSettingNative.jni_SetSafetyDepth(getHandle(), safeDepth);
	}

	/**
	 * 获取安全水深
	 * @return 安全水深
	 */
	public double getSafetyDepth() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("GetSafetyDepth()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(message);
		}
		return ChartSettingNative.jni_GetSafetyDepth(getHandle());
	}
	
	
	/**
	 * 是否显示其他等深线label<br>
	 * @param showContourLabel 是否显示其他等深线label
	 */
	public void setDisplayOtherContourLabel(boolean showContourLabel) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"SetDisplayOtherContourLabel()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(message);
		}
		// Pass-through of the flag for labels on contours other than the safety contour.
		ChartSettingNative.jni_SetDisplayOtherContourLabel(getHandle(),
				showContourLabel);
	}
	
	/**
	 * 获取是否显示其他等深线label<br>
	 * @return 是否显示其他等深线label
	 */
	public boolean isDisplayOtherContourLabel() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"IsDisplayOtherContourLabel()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(message);
		}
		return ChartSettingNative.jni_IsDisplayOtherContourLabel(getHandle());
	}
	
	/**
	 * 是否显示两种颜色<br>
	 * @param showTwoShades 是否显示两种颜色
	 */
	public void setDisplayTwoShades(boolean showTwoShades) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"SetDisplayTwoShades()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(message);
		}
		// Pass-through of the two-shades flag.
		ChartSettingNative.jni_SetDisplayTwoShades(getHandle(), showTwoShades);
	}
	
	/**
	 * 获取是否显示两种颜色<br>
	 * @return 是否显示两种颜色
	 */
	public boolean isDisplayTwoShades() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString(
					"IsDisplayTwoShades()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new java.lang.IllegalStateException(message);
		}
		return ChartSettingNative.jni_IsDisplayTwoShades(getHandle());
	}
	

	/**
	 * 设置深度单位
	 * @param depthUnit 深度单位
	 */
	public void setDepthUnit(Unit depthUnit) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setDepthUnit(Unit value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Null is rejected here, before getUGCValue is called, so a missing unit surfaces as
		// IllegalArgumentException rather than a failure inside the enum conversion.
		if (depthUnit == null) {
			String message = InternalResource.loadString("value", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		// Converts the Unit constant to the native integer; getDepthUnit performs the reverse
		// mapping with parseUGCValue.
		int unitType = InternalEnum.getUGCValue(depthUnit);
		ChartSettingNative.jni_SetDepthUnit(this.getHandle(), unitType);
	}

	/**
	 * 返回深度单位
	 * @return 深度单位
	 */
	public Unit getDepthUnit() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getDepthUnit()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		int unitType = ChartSettingNative.jni_GetDepthUnit(this.getHandle());
		// The native integer is mapped back to the matching Unit constant; the cast narrows the
		// general result.
		return (Unit)InternalEnum.parseUGCValue(Unit.class, unitType);
	}
	
	/**
	 * 设置是否使用裁减区域实现文字的压盖检查
	 * @param textClipRegionEnabled 是否使用裁减区域实现文字的压盖检查
	 */
	public void setTextClipRegionEnabled(boolean textClipRegionEnabled) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setTextClipRegionEnabled(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}

		// Pass-through of the text clip-region flag.
		ChartSettingNative.jni_SetTextClipRegionEnabled(this.getHandle(), textClipRegionEnabled);
	}

	/**
	 * 返回是否使用裁减区域实现文字的压盖检查
	 * @return 是否使用裁减区域实现文字的压盖检查
	 */
	public boolean isTextClipRegionEnabled() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("isTextClipRegionEnabled()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return ChartSettingNative.jni_IsTextClipRegionEnabled(this.getHandle());
	}
	
	/**
	 * 设置要素为可显示的
	 * @param features 表示要素代码(key)和是否显示(value)的键值对
	 */
	public void setDisplayableFeature(java.util.Map<String, Boolean> features) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setDisplayFeature(HashMap<String, Boolean> value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		if (features == null) {
			String message = InternalResource.loadString("value", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// The map is flattened into two parallel arrays in keySet iteration order, so codes[i] and
		// values[i] always belong to the same entry. For example a map {A=true, B=false} becomes
		// codes [A, B] and values [true, false]; an empty map sends two empty arrays.
		Object[] keys = features.keySet()
				.toArray();
		int count = keys.length;
		boolean[] values = new boolean[count];
		String[] codes = new String[count];

		for (int i = 0; i < count; i++) {
			String code = (String) keys[i];
			codes[i] = code;
			// Unboxing a null Boolean value here throws NullPointerException, so every entry must
			// carry a non-null flag.
			values[i] = features.get(code)
					.booleanValue();
		}

		ChartSettingNative.jni_SetDisplayableFeature(this.getHandle(), codes,
				values);
	}

	/**
	 * 返回可显示的要素
	 * @return 可显示的要素
	 */
	public java.util.Map<String, Boolean> getDisplayableFeature() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getDisplayFeature()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}

		// The count is fetched first because the arrays must be allocated in Java at the right
		// size before the native call fills them in place.
		int count = ChartSettingNative.jni_GetDisplayableFeatureCount(this.getHandle());
		// A LinkedHashMap keeps the order in which native code returned the codes. If a code
		// appears twice, the later put overwrites the earlier one, so the map can hold fewer
		// entries than count.
		java.util.Map<String, Boolean> featureMap = new LinkedHashMap();
		String[] codes = new String[count];
		boolean[] values = new boolean[count];
		ChartSettingNative.jni_GetDisplayableFeature(this.getHandle(), codes,
				values);

		for (int i = 0; i < count; i++)
			featureMap.put(codes[i], values[i]);

		return featureMap;
	}
	
	/**
	 * 设置可选择的要素
	 * @param features 表示要素代码(key)和可选择否(value)的键值对
	 */
	public void setSelectableFeature(java.util.Map<String, Boolean> features) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setSelectableFeature(HashMap<String, Boolean> value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		if (features == null) {
			String message = InternalResource.loadString("value", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// Same flattening into parallel code and flag arrays as setDisplayableFeature, but the
		// arrays go to the selectable-feature native setter.
		Object[] keys = features.keySet()
				.toArray();
		int count = keys.length;
		boolean[] values = new boolean[count];
		String[] codes = new String[count];

		for (int i = 0; i < count; i++) {
			String code = (String) keys[i];
			codes[i] = code;
			// A null Boolean value for any key throws NullPointerException during unboxing.
			values[i] = features.get(code)
					.booleanValue();
		}

		ChartSettingNative.jni_SetSelectableFeature(this.getHandle(), codes,
				values);
	}
	
	/**
	 * 返回可选择的要素
	 * @return 可选择的要素
	 */
	public java.util.Map<String, Boolean> getSelectableFeature() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getSelectableFeature()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}

		// As in getDisplayableFeature, the count sizes arrays that the native call then fills;
		// codes[i] pairs with values[i].
		int count = ChartSettingNative.jni_GetSelectableFeatureCount(this.getHandle());
		java.util.Map<String, Boolean> featureMap = new LinkedHashMap();
		String[] codes = new String[count];
		boolean[] values = new boolean[count];
		ChartSettingNative.jni_GetSelectableFeature(this.getHandle(), codes,
				values);

		for (int i = 0; i < count; i++)
			featureMap.put(codes[i], values[i]);

		return featureMap;
	}
	
	/**
	 * 选中的GeoStyle
	 * @return GeoStyle
	 */
	public GeoStyle getSelectionStyle() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getSelectionStyle()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}

		// Lazy fetch: the native style handle is requested only while the cache is empty. A zero
		// handle leaves the field null, so the method returns null and tries again on the next
		// call.
		if (m_selectionStyle == null) {
			long handle = ChartSettingNative.jni_GetSelectionStyle(this.getHandle());
			if (handle != 0) {
				// The wrapper is built around the native style handle once and then reused for
				// every later call.
				m_selectionStyle = InternalGeoStyle.createInstance(handle);
			}
		}
		return m_selectionStyle;
	}

	/**
	 * 设置几何目标被选中时的风格,风格对海图面目标有效
	 * @param style 选择风格
	 */
	public void setSelectionStyle(GeoStyle style) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setSelectionStyle(GeoStyle style)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		if (style == null) {
			String message = InternalResource.loadString("style", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		// A style wrapper with a zero handle has been disposed, so it is rejected as an invalid
		// argument rather than passed on as handle 0.
		long nStyle = com.torrerio.data.InternalHandle.getHandle(style);
		if (nStyle == 0) {
			String message = InternalResource.loadString("style", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(message);
		}

		ChartSettingNative.jni_SetSelectionStyle(this.getHandle(), nStyle);
		// Called after the native call so that the style object stays referenced until the native
		// set has finished. The cached m_selectionStyle is not replaced here.
		InternalHandleDisposable.makeSureNativeObjectLive(style);
	}

	/**
	 * 返回是否显示低精度的点符号
	 * @return 显示低精度的点符号则为 true，否则为 false
	 */
	public boolean isDisplayLowAccurateMarker(){
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("isDisplayLowAccurateMarker()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Returns the native low-accuracy marker flag directly.
		return ChartSettingNative.jni_IsDisplayLowAccurateMarker(getHandle());
	}
	
	/**
	 * 设置是否显示低精度的点符号
	 * @param value 显示低精度的点符号则为 true，否则为 false
	 */
	public void setDisplayLowAccurateMarker(boolean value){
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setDisplayLowAccurateMarker(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}

		// Pass-through of the low-accuracy marker flag.
		ChartSettingNative.jni_SetDisplayLowAccurateMarker(getHandle(), value);		
	}
	
	/**
	 * 返回海图显示比例尺因子
	 * @return 海图显示比例尺因子
	 */
	public double getDisplayScaleFactor(){
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getDisplayScaleFactor()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Returns the native scale factor directly, with no conversion.
		return ChartSettingNative.jni_GetDisplayScaleFactor(getHandle());
	}
	
	/**
	 * 设置海图显示比例尺因子
	 * @param value 海图显示比例尺因子，不能为负
	 */
	public void setDisplayScaleFactor(double value){
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setDisplayScaleFactor(double value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Only negative values are refused, and they raise IllegalStateException with the
		// Global_ArgumentShouldNotBeNegative message: -0.5 throws, while 0.0 and 2.0 are
		// forwarded.
		if(value<0){
			String message = InternalResource.loadString("value", "Global_ArgumentShouldNotBeNegative", "mapping_resources");
			throw new IllegalStateException(message);
		}
		ChartSettingNative.jni_SetDisplayScaleFactor(getHandle(),value);
	}
	
	/**
	 * 返回是否显示海图方框
	 * @return 是否显示海图方框
	 */
	public boolean isDisplayBorder(){
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("isDisplayBorder()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Returns the native border flag directly.
		return ChartSettingNative.jni_IsDisplayBorder(getHandle());
	}
	
	/**
	 * 设置是否显示海图方框
	 * @param value true 显示海图方框,否则不显示
	 */
	public void setDisplayBorder(boolean value){
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setDisplayBorder(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Pass-through of the border flag.
		ChartSettingNative.jni_SetDisplayBorder(getHandle(),value);
	}

}
