/*
 * Wraps a native label theme, held as a long handle and driven through static ThemeLabelNative
 * calls. Almost every public method first rejects a zero handle (a disposed object) with
 * IllegalStateException, then converts enums with InternalEnum or clones a style, and forwards to
 * the native side, which holds the real settings. Java-side wrappers for styles, the label matrix,
 * the mixed text style and the per-range items are created lazily or kept in a list that must
 * match the native breakpoint count. fromXML, clear, setLabels and clearHandle drop or rebuild
 * those wrappers. Mutating calls take the inherited m_lock.
 */
package com.torrerio.mapping;

import com.torrerio.data.ColorGradientType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.JoinItems;
import com.torrerio.data.Size2D;
import com.torrerio.data.TextStyle;
import com.torrerio.data.Toolkit;

import java.util.ArrayList;

/**
 * Instances created by the public constructors or by makeDefault own their native object, because
 * the disposable flag is passed as true. The package constructor lets the caller choose, and
 * dispose refuses an object marked not disposable.
 */
public class ThemeLabel extends Theme{

	/**
	 * Holds one ThemeLabelItem per range item, in native order. Its size must equal getCount(),
	 * because getItem and refreshLabelItemStyle check positions against the native count but read
	 * from this list. For that reason every add, split, merge, clear and XML load updates it right
	 * after the native call succeeds.
	 */
	private ArrayList m_labelItems = null;
	/**
	 * Lazily built wrapper around the native background style handle. Once built it is returned by
	 * every getBackStyle call until fromXML or clearHandle releases it and sets it back to null.
	 */
	private GeoStyle m_backStyle = null;
	/**
	 * Cached the same way as m_backStyle, but for the native leader line style, and released at
	 * the same points.
	 */
	private GeoStyle m_leaderLineStyle = null;
	/**
	 * Wrapper for the native uniform text style, created on the first getUniformStyle call that
	 * finds a non-zero handle and released only in clearHandle.
	 */
	private TextStyle m_uniformStyle = null;
	/**
	 * Non-null only after getUniformMixedStyle found the mixed style enabled natively, or after
	 * setUniformMixedStyle installed one. Passing null to that setter releases it and disables the
	 * mixed style.
	 */
	private MixedTextStyle m_mixedTextStyle = null;
	/**
	 * Table-form labels. Filling this field goes together with switching the native label type to
	 * TABLE, since both getLabels and setLabels do that. setLabels(null) empties it and switches
	 * the type back to TEXT.
	 */
	private LabelMatrix m_labelMatrix = null;
	/**
	 * Parent theme, stored only through the package method setParent. getParent returns it
	 * unchanged, and it stays null if setParent was never called.
	 */
	private ThemeLabel m_themeLabel = null;
	/**
	 * Reused result of getTextExtentInflation. Each call overwrites its width and height, so a
	 * caller that keeps the returned object sees it change on the next call.
	 */
	private Size2D m_size2D;
	/**
	 * Java-side record of the range mode. Every constructor sets it to NONE, and the range
	 * makeDefault factory replaces it with the mode it was given. getRangeMode reads the native
	 * value rather than this field.
	 */
	private RangeMode m_rangeMode;
	/**
	 * The range and unique item collections are built with this theme as owner in every
	 * constructor. clear, fromXML and clearHandle forward to both of them.
	 */
	private ThemeLabelRangeItems m_ThemeLabelRangeItems = null;
	private com.torrerio.mapping.ThemeLabelUniqueItems m_ThemeLabelUniqueItems = null;
	
	/**
	 * Creates a fresh native theme owned by this object, resets it to native defaults and starts
	 * with no range items and no cached wrappers.
	 */
	public ThemeLabel() {
		super();
		super.setHandle(ThemeLabelNative.jni_New(),true);
		// reset needs the handle set on the line above, because reset throws IllegalStateException
		// when the handle is still zero.
		reset();
		m_labelItems = new ArrayList();
		m_rangeMode = RangeMode.NONE;
		m_ThemeLabelRangeItems = new ThemeLabelRangeItems(this);
		m_ThemeLabelUniqueItems = new ThemeLabelUniqueItems(this);
	}
	
	/**
	 * Clones the native theme of the argument. The Java wrappers are not copied: one new
	 * ThemeLabelItem is constructed with this theme for each item in the source's list, and fresh
	 * range and unique collections are created.
	 */
	public ThemeLabel(ThemeLabel themeLabel) {
		super();
		if(themeLabel == null){
			String template = InternalResource.loadString("themeLabel", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(template);			
		}
		// A disposed source has a zero handle and could not be cloned natively, so it is rejected
		// before any native call.
		if (themeLabel.getHandle() == 0){
			String template = InternalResource.loadString("themeLabel", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(template);
		}
		super.setHandle(ThemeLabelNative.jni_Clone(themeLabel.getHandle()),true);
		m_labelItems = new ArrayList();
		// The item count comes from the source's Java list, not from the clone's native count.
		// This relies on the source keeping its list in step with its native items.
		int size = themeLabel.getLabelItemsList().size();
		
		// Passing the source here keeps it referenced until after its handle and list size have
		// been read.
		InternalHandleDisposable.makeSureNativeObjectLive(themeLabel);
		
			for(int i=0;i<size;i++)
			{
				ThemeLabelItem item = new ThemeLabelItem(this);
				m_labelItems.add(item);
			}
		m_ThemeLabelRangeItems = new ThemeLabelRangeItems(this);
		m_ThemeLabelUniqueItems = new ThemeLabelUniqueItems(this);
		m_rangeMode = RangeMode.NONE;
	}
	
	/**
	 * Wraps an existing native handle, as the makeDefault factories do. The native side stores
	 * range breakpoints, and n+1 breakpoints bound n items, so the list gets value count minus one
	 * wrappers. For example, 4 breakpoints give 3 items, and a count of 0 or 1 leaves the list
	 * empty because the loop bound is then -1 or 0.
	 */
	ThemeLabel(long handle, boolean isDisposable) {
		super();
		super.setHandle(handle, isDisposable);
		int count = ThemeLabelNative.jni_GetValueCount(getHandle());
		m_labelItems = new ArrayList();
		for(int i=0;i<count-1;i++){
			ThemeLabelItem item = new ThemeLabelItem(this);
			m_labelItems.add(item);
		}	
		m_ThemeLabelRangeItems = new ThemeLabelRangeItems(this);
		m_ThemeLabelUniqueItems = new ThemeLabelUniqueItems(this);
		m_rangeMode = RangeMode.NONE;
	}

	/**
	 * 指定索引号获得Item对象
	 * @param index 索引号
	 * @return Item对象
	 * @deprecated
	 */
	public ThemeLabelItem getItem(int index) {
		// A disposed theme throws IllegalStateException before the index is examined.
		if(getHandle() == 0){
			String template = InternalResource.loadString("getItem(int index)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		// The bound comes from the native count while the item comes from the Java list, so the
		// two must agree. Valid indexes run from 0 to getCount()-1; any other index throws
		// IllegalArgumentException, not IndexOutOfBoundsException.
		int count = getCount();
		if((index >= 0) && (index < count))
		{
			return (ThemeLabelItem)(m_labelItems.get(index));
		}
		else{
			String template = InternalResource.loadString("index", "Global_IndexOutOfBounds", "mapping_resources");
			throw new IllegalArgumentException(template);			
		}
	}	

	/**
	 * 获得Item对象的个数
	 * @return Item对象的个数
	 * @deprecated
	 */
	public int getCount() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("getCount()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		// The native value count is the number of breakpoints, and there is one item fewer. Zero
		// or one breakpoint both mean no items. For example, breakpoints 0, 10, 20 give a count of
		// 3 and 2 items.
		int count = ThemeLabelNative.jni_GetValueCount(getHandle());
		if(count == 0 || count == 1){
			return 0;
		}else{
			return count-1;
		}		
	}

	/**
	 * 返回背景风格
	 * @return 背景风格
	 */
	public GeoStyle getBackStyle() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("getBackStyle()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		// The wrapper is built once from the native handle. If the native side returns 0, the
		// field stays null, null is returned, and the next call asks the native side again.
		if(m_backStyle == null)
		{
			long geoStyleHandle = ThemeLabelNative.jni_GetBackStyle(getHandle());
			if(geoStyleHandle != 0)
			{
				m_backStyle = InternalGeoStyle.createInstance(geoStyleHandle);
			}		
		}
		return m_backStyle;
	}	

	/**
	 * 设置背景风格
	 * @param style
	 */
	public void setBackStyle(GeoStyle style) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("setBackStyle(GeoStyle style)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		if(style == null)
		{
			String template = InternalResource.loadString("style", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(template);			
		}
		// A style with a zero handle has been disposed, and its handle could not be passed on.
		if (com.torrerio.data.InternalHandleDisposable.getHandle(style) == 0) {
			String template = InternalResource.loadString("style", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(template);			
		}
		// The native side receives the handle of a clone rather than the caller's style, so the
		// caller's object is never handed to the theme.
		GeoStyle tempGeoStyle = style.clone();
		long geoStyleHandle = com.torrerio.data.InternalHandleDisposable.getHandle(tempGeoStyle);
		ThemeLabelNative.jni_SetBackStyle(getHandle(),geoStyleHandle);
		
		// Passing the clone here keeps it referenced until after the native call has received its
		// handle.
		InternalHandleDisposable.makeSureNativeObjectLive(tempGeoStyle);
	}	

	/**
	 * 返回标签背景形状
	 * @return 标签背景形状
	 * LabelBackShape:标签背景的形状。包括盒形、平行四边形、椭圆和菱形。
	 * <p>
	 * LabelBackShape.NONE: 无形状。
	 * <p>
	 * LabelBackShape.RECT:盒状背景。
	 * <p>
	 * LabelBackShape.ROUNDRECT:圆角盒状背景。
	 * <p>
	 * LabelBackShape.PARALLELOGRAM:平行四边形背景。
	 * <p>
	 * LabelBackShape.ELLIPSE:椭圆背景。
	 * <p>
	 * LabelBackShape.RHOMBUS:菱形背景。
	 * <p>
	 * LabelBackShape.TRIANGLE:三角形背景。
	 * <p>
	 * LabelBackShape.TRIANGLE1:向上三角形背景，表示斜上方时使用此识别。
	 * <p>
	 * LabelBackShape.TRIANGLE2:向右三角形背景，表示斜右方时使用此识别。
	 * <p>
	 * LabelBackShape.TRIANGLE3:向左三角形背景，表示斜左方时使用此识别。
	 */
	public LabelBackShape getBackShape() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("getBackShape()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		// The native integer is mapped back to the enum with InternalEnum.parseUGCValue.
		// setBackShape uses getUGCValue for the reverse mapping.
		int backShape = ThemeLabelNative.jni_GetBackShape(getHandle());
		return  (LabelBackShape)InternalEnum.parseUGCValue(LabelBackShape.class,backShape);
	}	

	/**
	 * 设置标签背景形状
	 * @param value 标签背景形状 LabelBackShape:标签背景的形状。包括盒形、平行四边形、椭圆和菱形。
	 * <p>
	 * LabelBackShape.NONE: 无形状。
	 * <p>
	 * LabelBackShape.RECT:盒状背景。
	 * <p>
	 * LabelBackShape.ROUNDRECT:圆角盒状背景。
	 * <p>
	 * LabelBackShape.PARALLELOGRAM:平行四边形背景。
	 * <p>
	 * LabelBackShape.ELLIPSE:椭圆背景。
	 * <p>
	 * LabelBackShape.RHOMBUS:菱形背景。
	 * <p>
	 * LabelBackShape.TRIANGLE:三角形背景。
	 * <p>
	 * LabelBackShape.TRIANGLE1:向上三角形背景，表示斜上方时使用此识别。
	 * <p>
	 * LabelBackShape.TRIANGLE2:向右三角形背景，表示斜右方时使用此识别。
	 * <p>
	 * LabelBackShape.TRIANGLE3:向左三角形背景，表示斜左方时使用此识别。
	 */
	public void setBackShape(LabelBackShape value) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("setBackShape(LabelBackShape value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		if(value == null)
		{
			String template = InternalResource.loadString("value", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(template);			
		}
		// A null enum was rejected above, because getUGCValue needs a constant to map.
		int isBackShape =  InternalEnum.getUGCValue(value);
		ThemeLabelNative.jni_SetBackShape(getHandle(),isBackShape);
	}	

	/**
	 * 获得标签最大显示长度
	 * @return 标签最大显示长度
	 */
	public int getMaxLabelLength() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("getMaxLabelLength()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		return ThemeLabelNative.jni_GetMaxLabelLength(getHandle());
	}

	/**
	 * 设置标签最大显示长度
	 * @param value 标签最大显示长度
	 */
	public void setMaxLabelLength(int value) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("setMaxLabelLength(int value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		// Zero is accepted; only negative lengths are rejected, with IllegalArgumentException.
		if(value < 0)
		{
			String template = InternalResource.loadString("value", "ThemeLabel_TheArgumentOfMaxLabelLengthShouldBePositive", "mapping_resources");
			throw new IllegalArgumentException(template);						
		}	
		ThemeLabelNative.jni_SetMaxLabelLength(getHandle(),value);
	}

	/**
	 * 返回超过标签长度时的处理方式
	 * @return 超过标签长度时的处理方式
	 * OverLengthLabelMode:标签超过最大长度时的处理方式
	 * <p>
	 * OverLengthLabelMode.NONE:以整体形式显示。
	 * <p>
	 * OverLengthLabelMode.USER:指定的标签长度。
	 * <p>
	 * OverLengthLabelMode.WORDWRAP:自动换行。
	 */
	
	public OverLengthLabelMode getOverLengthMode() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("getOverLengthMode()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		// Same integer-to-enum mapping as getBackShape, here for the over-length mode.
		int overLengthLabelMode = ThemeLabelNative.jni_GetOverLengthMode(getHandle());
		return (OverLengthLabelMode)InternalEnum.parseUGCValue(OverLengthLabelMode.class, overLengthLabelMode);
	}

	/**
	 * 设置超过标签长度时的处理方式
	 * @param value 超过标签长度时的处理方式 OverLengthLabelMode:标签超过最大长度时的处理方式
	 * <p>
	 * OverLengthLabelMode.NONE:以整体形式显示。
	 * <p>
	 * OverLengthLabelMode.USER:指定的标签长度。
	 * <p>
	 * OverLengthLabelMode.WORDWRAP:自动换行。
	 */
	
	public void setOverLengthMode(OverLengthLabelMode value) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("setOverLenghMode(OverLengthLabelMode value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		if(value == null){
			String template = InternalResource.loadString("value", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(template);			
		}
		// The enum is turned into its native integer only after the null check above.
		int isValue = InternalEnum.getUGCValue(value);
		ThemeLabelNative.jni_SetOverLengthMode(getHandle(), isValue);
	}
	
    /**
     * 返回沿线注记模式下，同一串文本是否使用相同的旋转角度。
     * @return true 表示将同一串文本使用相同的旋转角度，否则表示不做旋转角度的统一。
     */
	public boolean isFlowEnabled() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("getIsFlowEnabled()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		// Plain read of the native flag. No lock is taken, as with the other boolean getters in
		// this class.
		return ThemeLabelNative.jni_GetIsFlowEnabled(getHandle());
	}

	/**
     * 设置沿线注记模式下，同一串文本是否使用相同的旋转角度。
	 * @param value true 表示将同一串文本使用相同的旋转角度，否则表示不做旋转角度的统一。
	 */
	public void setFlowEnabled(boolean value) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("setIsFlowEnabled(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		ThemeLabelNative.jni_SetIsFlowEnabled(getHandle(), value);
	}

	/**
	 * Reads the native flag written by setSmallGeometryLabeled, after the usual disposed-handle
	 * check.
	 */
	public boolean isSmallGeometryLabeled() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("isSmallGeometryLabeled()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		return ThemeLabelNative.jni_GetIsSmallGeometryLabeled(getHandle());
	}


	/**
	 * 设置是否进行小对象的注记
	 * @param value 是否进行小对象的注记
	 */
	public void setSmallGeometryLabeled(boolean value) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("setSmallGeometryLabeled(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		ThemeLabelNative.jni_SetSmallGeometryLabeled(getHandle(), value);
	}	

	/**
	 * 获得沿线方向
	 * @return 沿线方向
	 */	
	
	public AlongLineDirection getAlongLineDirection() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("getAlongLineDirection()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);		}
		// The native direction code is turned into an AlongLineDirection; toString calls name() on
		// the result.
		int alongLineDirection = ThemeLabelNative.jni_GetAlongLineDirection(getHandle());
		return (AlongLineDirection)InternalEnum.parseUGCValue(AlongLineDirection.class, alongLineDirection);
	}

	/**
	 * 设置沿线方向
	 * @param value 沿线方向
	 */	
	
	public void setAlongLineDirection(AlongLineDirection value) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("setAlongLineDirection(AlongLineDirection value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		if(value == null)
		{
			String template = InternalResource.loadString("value", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(template);						
		}		
		// Converted to its native code only after a null value has been rejected.
		int alongLineDirection = InternalEnum.getUGCValue(value);
		ThemeLabelNative.jni_SetAlongLineDirection(getHandle(), alongLineDirection);
	}

	/**
	 * 返回沿线文化方向
	 * @return 沿线文化方向
	 */		
	public AlongLineCulture getAlongLineCulture() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("getAlongLineCulture()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		// Same enum round trip as the direction getter, for the along-line culture.
		int alongLineCulture = ThemeLabelNative.jni_GetAlongLineCulture(getHandle());
		return (AlongLineCulture)InternalEnum.parseUGCValue(AlongLineCulture.class, alongLineCulture);
	}

	/**
	 * 设置沿线文化方向
	 * @param value 沿线文化方向
	 */	
	public void setAlongLineCulture(AlongLineCulture value) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("setAlongLineCulture(AlongLineCulture value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		if(value == null)
		{
			String template = InternalResource.loadString("value", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(template);						
		}		
		int alongLineCulture = InternalEnum.getUGCValue(value);
		ThemeLabelNative.jni_SetAlongLineCulture(getHandle(), alongLineCulture);
	}

	/**
	 * 返回是否沿线注记
	 * @return 是否沿线注记
	 */	
	public boolean isAlongLine() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("isAlongLine()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		// The along-line flag lives only natively; nothing is cached in Java.
		return ThemeLabelNative.jni_GetIsAlongLine(getHandle());
	}

	/**
	 * 设置是否沿线注记
	 * @param value 是否沿线注记
	 */	
	public void setAlongLine(boolean value) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("setIsAlongLine(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		ThemeLabelNative.jni_SetIsAlongLine(getHandle(), value);
	}

	/**
	 * Returns whether labels are repeated along a line.
	 */
	public boolean isLabelRepeated() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("isLabelRepeated()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);
		}
		return ThemeLabelNative.jni_GetIsLabelRepeated(getHandle());
	}

	/**
	 * Sets whether labels are repeated along a line.
	 */
	public void setLabelRepeated(boolean value) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("setLabelRepeated(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);
		}
		ThemeLabelNative.jni_SetIsLabelRepeated(getHandle(), value);
	}

	/**
	 * 是否固定符号或文字的角度
	 * @return 是否固定符号或文字的角度
	 */	
	public boolean isAngleFixed() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("getIsAngleFixed()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		// Plain forward to the native flag; setAngleFixed writes the same value back.
		return ThemeLabelNative.jni_GetIsAngleFixed(getHandle());
	}
	
	/**
	 * 设置是否固定符号或文字的角度
	 * @param value 是否固定符号或文字的角度
	 */	
	public void setAngleFixed(boolean value) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("setIsAngleFixed(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		ThemeLabelNative.jni_SetIsAngleFixed(getHandle(), value);
	}


	/**
	 * 获得避让标签冲突
	 * @return 是否互相避让(TRUE:避让，FALSE:不避让)
	 */
	public boolean isOverlapAvoided() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("getIsOverlapAvoided()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		// Reads the native overlap-avoidance flag; toString reports it under isOverlapAvoided.
		return ThemeLabelNative.jni_GetIsOverlapAvoid(getHandle());		
	}

	/**
	 * 设置避让标签冲突
	 * @param value 是否互相避让(TRUE:避让，FALSE:不避让)
	 */		
	public void setOverlapAvoided(boolean value) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("setIsOverlapAvoided(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		ThemeLabelNative.jni_SetIsOverlapAvoid(getHandle(),value);
	}

	/**
	 * 是否固定重复注记间隔的换算关系
	 * @return 是否固定重复注记间隔的换算关系
	 */			
	public boolean isRepeatIntervalFixed() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("isRepeatIntervalFixed()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		// Reads the native repeat-interval flag; no Java-side state is involved.
		return ThemeLabelNative.jni_GetRepeatIntervalFixed(getHandle());
	}

	/**
	 * 设置是否固定重复注记间隔的换算关系
	 * @param value 是否固定重复注记间隔的换算关系
	 */	
	public void setRepeatIntervalFixed(boolean value) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("setRepeatIntervalFixed(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		ThemeLabelNative.jni_SetRepeatIntervalFixed(getHandle(), value);
	}

	/**
	 * 获得Label进行重复注记的间隔
	 * @return Label进行重复注记的间隔
	 */
	public double getLabelRepeatInterval() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("getLabelRepeatInterval()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		return ThemeLabelNative.jni_GetLabelRepeatInterval(getHandle());
	}

	/**
	 * 设置Label进行重复注记的间隔
	 * @param value Label进行重复注记的间隔
	 */				
	public void setLabelRepeatInterval(double value) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("setLabelRepeatInterval(double value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		// The interval is sent to native as given; no range check is made here, so zero or
		// negative values pass.
		ThemeLabelNative.jni_SetLabelRepeatInterval(getHandle(), value);
	}

	/**
	 * 获得标签X轴坐标偏移量
	 * @return 标签X轴坐标偏移量
	 */				
	public String getOffsetX() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("getOffsetX()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		// Offsets are kept natively as strings. The setter turns null into an empty string, so
		// this may return an empty string.
		return ThemeLabelNative.jni_GetOffsetX(getHandle());
	}

	/**
	 * 设置标签X轴坐标偏移量
	 * @param value 标签X轴坐标偏移量
	 */				
	public void setOffsetX(String value) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("setOffsetX(String value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		// Null becomes an empty string, so the native call never receives null.
		if (value == null){
			value = "";
		}
		ThemeLabelNative.jni_SetOffsetX(getHandle(), value);

	}

	/**
	 * 获得标签Y轴坐标偏移量
	 * @return 标签Y轴坐标偏移量
	 */				
	public String getOffsetY() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("getOffsetY()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		return ThemeLabelNative.jni_GetOffsetY(getHandle());
	}

	/**
	 * 设置标签Y轴坐标偏移量
	 * @param value 标签Y轴坐标偏移量
	 */				
	public void setOffsetY(String value) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("setOffsetY(String value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		if (value == null){
			value = "";
		}
		ThemeLabelNative.jni_SetOffsetY(getHandle(), value);
	}

	/**
	 * 获得引导线风格
	 * @return 引导线风格
	 */				
	public GeoStyle getLeaderLineStyle() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("getLeaderLineStyle()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		// Built lazily in the same way as getBackStyle. It stays null while the native handle is
		// 0.
		if(m_leaderLineStyle == null)
		{
			long geoStyleHandle = ThemeLabelNative.jni_GetLeaderLineStyle(getHandle());
			if(geoStyleHandle != 0)
			{
				m_leaderLineStyle = InternalGeoStyle.createInstance(geoStyleHandle);	
			}		
		}
		return m_leaderLineStyle;
	}

	/**
	 * 设置引导线风格
	 * @param style 引导线风格
	 */				
	public void setLeaderLineStyle(GeoStyle style) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("setLeaderLineStyle(GeoStyle style)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		if(style == null)
		{
			String template = InternalResource.loadString("style", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(template);			
		}
		if (com.torrerio.data.InternalHandleDisposable.getHandle(style) == 0) {
			String template = InternalResource.loadString("style", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(template);			
		}
		// As in setBackStyle, only a clone's handle reaches the native side.
		GeoStyle tempGeoStyle = style.clone();
		long geoStyleHandle = com.torrerio.data.InternalHandleDisposable.getHandle(tempGeoStyle);
		ThemeLabelNative.jni_SetLeaderLineStyle(getHandle(), geoStyleHandle);		
		
		// Keeps the clone referenced until the native call has taken its handle.
		InternalHandleDisposable.makeSureNativeObjectLive(tempGeoStyle);
	}

	/**
	 * 获得是否显示指线
	 * @return 是否显示指线
	 */				
	public boolean isLeaderLineDisplayed() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("getIsLeaderLineDisplayed()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		// Plain read of the native leader-line flag.
		return ThemeLabelNative.jni_GetIsLeaderLineDisplayed(getHandle());
	}

	/**
	 * 设置是否显示指线
	 * @param value 是否显示指线
	 */				
	public void setLeaderLineDisplayed(boolean value) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("setIsLeaderLineDisplayed(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		ThemeLabelNative.jni_SetIsLeaderLineDisplayed(getHandle(), value);
	}

	/**
	 * 获得分段表达式
	 * @return 分段表达式
	 */				
	public String getRangeExpression() {
		if (getHandle() == 0) {
			String template = InternalResource.loadString("getRangeExpression()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		return ThemeLabelNative.jni_GetRangeExpression(getHandle());
	}

	/**
	 * 设置分段表达式
	 * @param value 分段表达式
	 */
	public void setRangeExpression(String value) {
		if (getHandle() == 0) {
			String template = InternalResource.loadString("setRangeExpression(String value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		// Null is stored as an empty string here and in every other expression setter.
		if (value == null) {
			value = "";
		}
		// Unlike the label-style expression setters below, this write and the one in
		// setUniqueExpression are made without taking m_lock.
		ThemeLabelNative.jni_SetRangeExpression(getHandle(), value);
	}

	/**
	 * 获得单值表达式
	 * @return 单值表达式
	 */				
	public String getUniqueExpression() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("getUniqueExpression()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		return ThemeLabelNative.jni_GetUniqueExpression(getHandle());
	}

	/**
	 * 设置单值表达式
	 * @param value 单值表达式
	 */
	public void setUniqueExpression(String value) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("setUniqueExpression(String value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		if(value == null){
			value = "";
		}
		ThemeLabelNative.jni_SetUniqueExpression(getHandle(), value);
	}

	/**
	 * 获得标签表达式
	 * @return 标签表达式
	 */				
	public String getLabelExpression() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("getLabelExpression()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		return ThemeLabelNative.jni_GetLabelExpression(getHandle());		
	}

	/**
	 * 设置标签表达式
	 * @param value 标签表达式
	 */
	public void setLabelExpression(String value) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("setLabelExpression(String value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		if(value == null){
			value = "";
		}
		// This setter and the explode, size, font type, colour and angle expression setters hold
		// m_lock around the native write, while their getters read without it.
		m_lock.lock();
		ThemeLabelNative.jni_SetLabelExpression(getHandle(), value);	
		m_lock.unlock();
	}

	/**
	 * 获得 X 方向的偏移表达式
	 * @return X 方向的偏移表达式
	 */
	public String getExplodeXExpression() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("getExplodeXExpression()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		return ThemeLabelNative.jni_GetExplodeXExpression(getHandle());		
	}

	/**
	 * 设置 X 方向的偏移表达式
	 * @param value X 方向的偏移表达式
	 */
	public void setExplodeXExpression(String value) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("setExplodeXExpression(String value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		if(value == null){
			value = "";
		}
		// Same locking pattern as setLabelExpression, for the X offset expression.
		m_lock.lock();
		ThemeLabelNative.jni_SetExplodeXExpression(getHandle(), value);	
		m_lock.unlock();
	}

	/**
	 * 获得 Y 方向的偏移表达式
	 * @return Y 方向的偏移表达式
	 */
	
	public String getExplodeYExpression() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("getExplodeYExpression()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		return ThemeLabelNative.jni_GetExplodeYExpression(getHandle());		
	}

	/**
	 * 设置 Y 方向的偏移表达式
	 * @param value Y 方向的偏移表达式
	 */
	public void setExplodeYExpression(String value) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("setExplodeYExpression(String value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		if(value == null){
			value = "";
		}
		m_lock.lock();
		ThemeLabelNative.jni_SetExplodeYExpression(getHandle(), value);	
		m_lock.unlock();
	}
	
	/**
	 * 返回标签字体大小的表达式
	 * @return 标签字体大小的表达式
	 */
	public String getLabelSizeExpression() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("getLabelSizeExpression()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		return ThemeLabelNative.jni_GetLabelSizeExpression(getHandle());	
	}

	/**
	 * 设置标签字体大小的表达式
	 * @param value 标签字体大小的表达式
	 */
	
	public void setLabelSizeExpression(String value) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("setLabelSizeExpression(String value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		if(value == null){
			value = "";
		}
		m_lock.lock();
		ThemeLabelNative.jni_SetLabelSizeExpression(getHandle(), value);	
		m_lock.unlock();
	}	
	
	/**
	 * 返回标签字体类型的表达式
	 * @return 标签字体类型的表达式
	 */			
	public String getLabelFontTypeExpression() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("getLabelFontTypeExpression()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		return ThemeLabelNative.jni_GetLabelFontTypeExpression(getHandle());
		
	}

	/**
	 * 设置标签字体类型的表达式
	 * @param value 标签字体类型的表达式
	 */
	public void setLabelFontTypeExpression(String value) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("setLabelFontTypeExpression(String value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		if(value == null){
			value = "";
		}
		m_lock.lock();
		ThemeLabelNative.jni_SetLabelFontTypeExpression(getHandle(), value);	
		m_lock.unlock();
	}	

	/**
	 * 返回标签字体颜色的表达式
	 * @return 标签字体颜色的表达式
	 */
	public String getLabelColorExpression() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("getLabelColorExpression()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		return ThemeLabelNative.jni_GetLabelColorExpression(getHandle());
	}

	/**
	 * 设置标签字体颜色的表达式
	 * @param value 标签字体颜色的表达式
	 */	
	public void setLabelColorExpression(String value) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("setLabelColorExpression(String value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		if(value == null){
			value = "";
		}
		m_lock.lock();
		ThemeLabelNative.jni_SetLabelColorExpression(getHandle(), value);	
		m_lock.unlock();
	}	

	/**
	 * 返回标签旋转角度表达式
	 * @return 标签旋转角度表达式
	 */
	public String getLabelAngleExpression() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("getLabelAngleExpression()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		return ThemeLabelNative.jni_GetLabelAngleExpression(getHandle());
	}

	/**
	 * 设置标签旋转角度表达式
	 * @param value 标签旋转角度表达式
	 */
	public void setLabelAngleExpression(String value) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("setLabelAngleExpression(String value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		if(value == null){
			value = "";
		}
		m_lock.lock();
		ThemeLabelNative.jni_SetLabelAngleExpression(getHandle(), value);	
		m_lock.unlock();
	}

	/**
	 * 返回标签字体风格
	 * @return 标签字体风格
	 */				
	public TextStyle getUniformStyle() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("getUniformStyle()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		// Created once from the native handle; a handle of 0 leaves it null and the next call asks
		// again.
		if(m_uniformStyle == null)
		{
			long textStyleHandle = ThemeLabelNative.jni_GetUniformStyle(getHandle());
			if(textStyleHandle != 0)
			{
				m_uniformStyle = InternalTextStyle.createInstance(textStyleHandle);
			}		
		}
		return m_uniformStyle;
	}

	/**
	 * 设置标签字体风格
	 * @param style 标签字体风格
	 */
	public void setUniformStyle(TextStyle style) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("setUniformStyle(TextStyle style)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		if(style == null)
		{
			String template = InternalResource.loadString("style", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(template);			
		}
		if (InternalHandle.getHandle(style) == 0) {
			String template = InternalResource.loadString("style", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(template);			
		}
		// The clone is made before taking the lock; only the handle read and the native write run
		// under it.
		TextStyle tempTextStyle = style.clone();
		m_lock.lock();
		long textStyleHandle = InternalHandle.getHandle(tempTextStyle);
		ThemeLabelNative.jni_SetUniformStyle(getHandle(), textStyleHandle);
		m_lock.unlock();
		
		InternalHandle.getHandle(style);
		InternalHandle.getHandle(tempTextStyle);
		
		// Keeps the clone referenced until the native call has used its handle.
		InternalHandleDisposable.makeSureNativeObjectLive(tempTextStyle);
	}


	/**
	 * 将指定的Item对象（标签项）增加到第一个标签项之前
	 * @param item
	 * @return 成功则返回true, 失败则返回false 
	 * @deprecated
	 */	
	public boolean addToHead(ThemeLabelItem item) {
		// Delegates with normalize false, so reversed or misaligned bounds throw instead of being
		// corrected.
		return addToHead(item, false);
	}

	/**
	 * 将指定的Item对象（标签项）增加到最后一个标签项之后
	 * @param item
	 * @return 成功则返回true, 失败则返回false 
	 * @deprecated
	 */	
	public boolean addToTail(ThemeLabelItem item) {
		// Delegates with normalize false, so misaligned bounds throw instead of being adjusted.
		return addToTail(item, false);
	}

	/**
	 * 返回分行文本显示时是否中心对齐（LABEL表达式文本对齐方式的样式设置）
	 * @return 分行文本显示时是否中心对齐（true:中心对齐）
	 */
	public boolean isOptimizeMutilineAlignment() {
		if (getHandle() == 0) {
			String template = InternalResource.loadString("getOptimizeMutilineAlignment()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}				
		// Reads the native alignment flag that setOptimizeMutilineAlignment writes.
		return ThemeLabelNative.jni_GetOptimizeMutilineAlignment(getHandle());
	}	

	/**
	 * 设置分行文本显示时是否中心对齐（LABEL表达式文本对齐方式的样式设置）
	 * @param value 分行文本显示时是否中心对齐（true:中心对齐）
	 */
	public void setOptimizeMutilineAlignment(boolean value){
		if (getHandle() == 0) {
			String template = InternalResource.loadString("setOptimizeMutilineAlignment(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}				
		ThemeLabelNative.jni_SetOptimizeMutilineAlignment(getHandle(), value);
	}

	/**
	 * 将指定的Item对象（标签项）增加到第一个标签项之前
	 * @param item
	 * @param normalize
	 * @return 成功则返回true, 失败则返回false 
	 * @deprecated
	 */	
	public boolean addToHead(ThemeLabelItem item, boolean normalize) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("addToHead(ThemeLabelItem item)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		// Start must be below end. With normalize, the bounds are swapped in the caller's own
		// item, so 20..10 becomes 10..20. Equal bounds, judged by Toolkit.isZero, return false.
		// Without normalize it throws IllegalArgumentException.
		if(item.getStart() >= item.getEnd())
		{
			if (normalize){
				if (Toolkit.isZero(item.getStart() - item.getEnd())) {
					return false;
				}
				Double temp = item.getStart();
				item.setStart(item.getEnd());
				item.setEnd(temp);
			}else{
				String template = InternalResource.loadString("item", "ThemeLabel_TheEndShouldBeBiggerTheStart", "mapping_resources");
				throw new IllegalArgumentException(template);			
			}
		}
		
		// A new head item must end exactly at the current first breakpoint. With breakpoints 10,
		// 20, 30, the item 5..10 fits, while 5..12 throws or, with normalize, is cut to 5..10.
		// With no items yet the bounds are sent as given.
		if(getCount()>0)
		{
			double head = ThemeLabelNative.jni_GetValueAt(getHandle(),0);
			if(!Toolkit.isZero(item.getEnd() - head)){
				if (normalize) {
					item.setEnd(head);
				}else{
					String template = InternalResource.loadString("item.getEnd()", "ThemeLabel_InvalidEndOfItem", "mapping_resources");
					throw new IllegalArgumentException(template);			
				}				
			}
			
			// With the end now equal to the head, a start at or above the head would leave an
			// empty or reversed item, so it returns false. For example, head 10 with start 10 or
			// 15.
			double start = item.getStart();
			if (Toolkit.isZero(start - head) || start > head) {
				return false;
			}
		}
		// From here the lock is held. The native side gets a copy of the item's values, and on
		// success an empty wrapper is inserted at position 0 so the list shifts the same way as
		// the native items.
		m_lock.lock();
		ThemeLabelItem itemTemp = new ThemeLabelItem(item);
		TextStyle textStyle = itemTemp.getStyle();
		long textStyleHandle = InternalHandle.getHandle(textStyle);
		boolean flag = ThemeLabelNative.jni_AddToHead(getHandle(), itemTemp.getCaption(), itemTemp.isVisible(), textStyleHandle, itemTemp.getStart(), itemTemp.getEnd(), itemTemp.getOffsetX(), itemTemp.getOffsetY());
		
		if(flag){
			ThemeLabelItem itemNew = new ThemeLabelItem(this);
			m_labelItems.add(0, itemNew);
			// Runs after the list insert so the style array read natively and the list have the
			// same length.
			refreshLabelItemStyle();
		}
		m_lock.unlock();
		return flag;
	}

	/**
	 * 将指定的Item对象（标签项）增加到最后一个标签项之后
	 * @param item
	 * @param normalize
	 * @return 成功则返回true,失败则返回false
	 * @deprecated
	 */	
	public boolean addToTail(ThemeLabelItem item, boolean normalize){
		if(getHandle() == 0){
			String template = InternalResource.loadString("addToTail(ThemeLabelItem item)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		// Same start/end normalization as addToHead, including the swap on the caller's item and
		// false for equal bounds.
		if(item.getStart() >= item.getEnd()) 
		{
			if (normalize) {
				if (Toolkit.isZero(item.getStart() - item.getEnd())) {
					return false;
				}
				Double temp = item.getStart();
				item.setStart(item.getEnd());
				item.setEnd(temp);				
			}else{
				String template = InternalResource.loadString("item", "ThemeLabel_TheEndShouldBeBiggerTheStart", "mapping_resources");
				throw new IllegalArgumentException(template);		
			}			
		}
		int count = getCount();
		if(count>0)
		{
			// count items have count+1 breakpoints, so index count is the last one. For example,
			// breakpoints 10, 20, 30 give a count of 2 and a tail of 30.
			double tail = ThemeLabelNative.jni_GetValueAt(getHandle(), count);
			// The new item must start at that tail. With normalize its start is moved there;
			// without it, a mismatch throws.
			if(!Toolkit.isZero(item.getStart() - tail)){
				if (normalize) {
					item.setStart(tail);
				}else{
					String template = InternalResource.loadString("item.getStart()", "ThemeLabel_InavlidStartOfItem", "mapping_resources");
					throw new IllegalArgumentException(template);			
				}
			}		
			double end = item.getEnd();
			// An end at or below the tail would give an empty or reversed item, so it returns
			// false. For example, tail 30 with end 30 or 25.
			if (Toolkit.isZero(tail - end) || end < tail) {
				return false;
			}
		}
		
		m_lock.lock();
		ThemeLabelItem itemTemp = new ThemeLabelItem(item);
		TextStyle textStyle = itemTemp.getStyle();
		long textStyleHandle = InternalHandle.getHandle(textStyle);
		boolean flag = ThemeLabelNative.jni_AddToTail(getHandle(), itemTemp.getCaption(), itemTemp.isVisible(), textStyleHandle, itemTemp.getStart(), itemTemp.getEnd(), itemTemp.getOffsetX(), itemTemp.getOffsetY());
		
		if(flag){
			ThemeLabelItem itemNew = new ThemeLabelItem(this);
			// Appended at the end of the list to match the native tail insertion, before styles
			// are re-read.
			m_labelItems.add(itemNew);
			refreshLabelItemStyle();
		}		
		m_lock.unlock();
		return flag;
	}

	/** 
	 * 将索引号为 Index 的Item对象（标签项）切割为两个，即其对应的属性区间被切割为两个子区间。然后将所指定的两个风格字符分别赋予此二子区间。 
	 * @param index
	 * @param splitValue
	 * @param style1
	 * @param caption1
	 * @param style2
	 * @param caption2
	 * @return 成功则返回true, 失败则返回false
	 * @deprecated
	 */
	public boolean split(int index, double splitValue, TextStyle style1,
			String caption1, TextStyle style2, String caption2) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("split(int index, double splitValue, TextStyle style1, String caption1, TextStyle style2, String caption2)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		// Valid indexes run from 0 to getCount()-1. Others throw IndexOutOfBoundsException, unlike
		// getItem, which throws IllegalArgumentException.
		int count = getCount();
		if((index >= 0) && (index < count))
		{
			if (style1 == null)
			{
				String template = InternalResource.loadString("style1", "Global_ArgumentNull", "mapping_resources");
				throw new IllegalArgumentException(template);			
			}
			if (com.torrerio.data.InternalHandle.getHandle(style1) == 0) {
				String template = InternalResource.loadString("style1", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalArgumentException(template);			
			}
			if (style2 == null)
			{
				String template = InternalResource.loadString("style2", "Global_ArgumentNull", "mapping_resources");
				throw new IllegalArgumentException(template);			
			}
			if (com.torrerio.data.InternalHandle.getHandle(style2) == 0) {
				String template = InternalResource.loadString("style2", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalArgumentException(template);			
			}
			// Item index spans breakpoints index and index+1, and the split value must lie
			// strictly inside them. For an item 10..20, 15 is accepted, while 10 or 20 throws.
			double start = ThemeLabelNative.jni_GetValueAt(getHandle(),index);
			double end = ThemeLabelNative.jni_GetValueAt(getHandle(), index+1);
			if (splitValue <= start || splitValue >= end) {
				String template = InternalResource.loadString("splitValue", "ThemeLabel_InvalidSplitValue", "mapping_resources");
				throw new IllegalArgumentException(template);			
			}
			
			// Both styles are cloned, and only the clones' handles are passed to the native split.
			TextStyle style1Temp = style1.clone();
			TextStyle style2Temp = style2.clone();
			long textStyle1Handle = com.torrerio.data.InternalHandle.getHandle(style1Temp);
			long textStyle2Handle = com.torrerio.data.InternalHandle.getHandle(style2Temp);
			// Captions must contain text other than whitespace; null, empty or blank captions
			// throw.
			if(caption1 == null || caption1.trim().length() == 0){
				String template = InternalResource.loadString("caption1", "Global_StringIsNullOrEmpty", "mapping_resources");
				throw new IllegalArgumentException(template);			
			}
			if(caption2 == null || caption2.trim().length() == 0){
				String template = InternalResource.loadString("caption2", "Global_StringIsNullOrEmpty", "mapping_resources");
				throw new IllegalArgumentException(template);			
			}
			
			m_lock.lock();
			boolean flag = ThemeLabelNative.jni_Split(getHandle(), index, splitValue, textStyle1Handle, caption1, textStyle2Handle, caption2);
			
			// Passing the clones here keeps them referenced until after the native split has used
			// their handles.
			InternalHandleDisposable.makeSureNativeObjectLive(style1Temp);
			InternalHandleDisposable.makeSureNativeObjectLive(style2Temp);
			
			// The native split turns one item into two, so a single new wrapper goes right after
			// the split one. For example, splitting index 1 of 3 items gives 4, with the new
			// wrapper at position 2.
			if(flag){
				ThemeLabelItem item = new ThemeLabelItem(this);
				m_labelItems.add(index+1, item);
				refreshLabelItemStyle();
			}
			m_lock.unlock();
			return flag;
		}
		else{
			String template = InternalResource.loadString("index", "Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(template);			
		}
	}

	/**
	 * 合并Item标签项
	 * @param index 合并的起始索引号
	 * @param count 要合并的标签项个数
	 * @param style 合并后标签项的风格
	 * @param caption 合并后的标签内容
	 * @return 成功则返回true, 失败则返回false
	 * @deprecated
	 */
	public boolean merge(int index, int count, TextStyle style, String caption) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("merge(int index, int count, TextStyle style, String caption)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}				
		int countIndex = getCount();
		// The start index must name an existing item; otherwise IndexOutOfBoundsException is
		// thrown.
		if((index >= 0) && (index < countIndex))
		{
			// Accepts a count from 0 up to the number of items from index to the end, and a
			// negative count fails the first test. For example, with 5 items and index 3, count
			// may be 0, 1 or 2.
			if (index + count>=index && index + count<=countIndex)
			{
		
			if(caption == null || caption.trim().length() == 0){
				String template = InternalResource.loadString("caption", "Global_StringIsNullOrEmpty", "mapping_resources");
				throw new IllegalArgumentException(template);			
			}
			if (style == null) {
				String template = InternalResource.loadString("style", "Global_ArgumentNull", "mapping_resources");
				throw new IllegalArgumentException(template);			
			}
			if (com.torrerio.data.InternalHandle.getHandle(style) == 0) {
				String template = InternalResource.loadString("style", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalArgumentException(template);			
			}
			// A count of 0 reports success after the argument checks, without touching the native
			// object.
			if(count == 0){
				return true;
			}
			m_lock.lock();
			// The clone is made under the lock, and only its handle goes to the native merge.
			TextStyle styleTemp = style.clone();
			long textStyleHandle = com.torrerio.data.InternalHandle.getHandle(styleTemp);
			boolean flag = ThemeLabelNative.jni_Merge(getHandle(), index, count, textStyleHandle, caption);
			
			InternalHandleDisposable.makeSureNativeObjectLive(styleTemp);
			
			// On success the wrapper at index takes the merged end from native breakpoint index+1,
			// plus the caption and a fresh clone of the style. The count-1 wrappers after it are
			// released and removed, so merge(1, 3) on 5 items removes the wrappers at positions 2
			// and 3 and leaves 3.
			if(flag){
				ThemeLabelItem item = (ThemeLabelItem)m_labelItems.get(index);
				double end = ThemeLabelNative.jni_GetValueAt(getHandle(), index + 1);
				item.setEnd(end);
				item.setCaption(caption);
				item.setStyle(style.clone());
				// Removing repeatedly at index+1 works because each removal shifts the next
				// wrapper into that position.
				for (int i=0;i<count-1; i++)
				{
					((ThemeLabelItem)m_labelItems.get(index + 1)).clearHandle();
					m_labelItems.remove(index + 1);
				}
				refreshLabelItemStyle();
			}
			m_lock.unlock();
			return flag;
			
			}
			else{
				String template = InternalResource.loadString("count", "ThemeLabel_TheCountIsInvalid", "mapping_resources");
				throw new IllegalArgumentException(template);			
			}
		}
		else{
			String template = InternalResource.loadString("index", "Global_IndexOutOfBounds", "mapping_resources");
			throw new IndexOutOfBoundsException(template);			
		}

	}

	/**
	 * 删除所有Item标签项
	 * @deprecated
	 */	
	public void clear() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("clear()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		m_lock.lock();
		// After the native clear, the item wrappers are released and both item collections drop
		// their handles. The list itself stays allocated so later adds can fill it again.
		ThemeLabelNative.jni_Clear(getHandle());
		if(m_labelItems !=null)
			clearLabelItemsList();	
		m_ThemeLabelUniqueItems.clearHandle();
		m_ThemeLabelRangeItems.clearHandle();
		m_lock.unlock();
	}

	/**
	 * 创建分段专题图标签。
	 * @param dataset 数据集对象的引用。
	 * @param rangeExpression 进行分段的字段表达式。
	 * @param rangeMode 分段方法。
	 * @param rangeParameter 分段参数
	 * @return 分段专题图标签
	 */	
	public static ThemeLabel makeDefault(DatasetVector dataset, String rangeExpression, RangeMode rangeMode, double rangeParameter) {
		// Passes null for the gradient and the join items; the full overload replaces them with
		// YELLOWRED and a new empty JoinItems.
		return makeDefault(dataset, rangeExpression, rangeMode, rangeParameter, null, null);
	}

	/**
	 * 创建分段专题图标签。
	 * @param dataset 数据集对象的引用。
	 * @param rangeExpression 进行分段的字段表达式。
	 * @param rangeMode 分段方法。
	 * @param rangeParameter 分段参数
	 * @param colorGradientType 颜色渐变类型
	 * @return 分段专题图标签
	 */	
	public static ThemeLabel makeDefault(DatasetVector dataset, String rangeExpression, RangeMode rangeMode, double rangeParameter, ColorGradientType colorGradientType){
		// Passes null join items, which the full overload replaces with a new empty JoinItems.
		return makeDefault(dataset, rangeExpression, rangeMode, rangeParameter, colorGradientType, null);
	}

	/**
	 * 创建分段专题图标签。
	 * @param dataset 数据集对象的引用。
	 * @param rangeExpression 进行分段的字段表达式。
	 * @param rangeMode 分段方法。
	 * @param rangeParameter 分段参数
	 * @param colorGradientType 颜色渐变类型
	 * @param joinItems 连接项
	 * @return 分段专题图标签
	 */	
	public static ThemeLabel makeDefault(DatasetVector dataset, String rangeExpression, RangeMode rangeMode, double rangeParameter, ColorGradientType colorGradientType, JoinItems joinItems) {
		long datasetVector = InternalHandle.getHandle(dataset);
		long themeLabelHandle = 0;
		// A zero dataset handle means the dataset was disposed, and it is rejected with
		// IllegalArgumentException.
		if(datasetVector  == 0){
			String template = InternalResource.loadString("dataset", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(template);
		}
		if(rangeExpression == null || rangeExpression.trim().length() == 0){
			String template = InternalResource.loadString("rangeExpression", "Global_StringIsNullOrEmpty", "mapping_resources");
			throw new IllegalArgumentException(template);
		}
		// Missing join items are replaced with a new empty JoinItems, so the native call always
		// receives a handle.
		if(joinItems == null){
			joinItems = new JoinItems();
		}
		long joinItemsHandle = InternalHandle.getHandle(joinItems);
		if(joinItemsHandle == 0){
			String template = InternalResource.loadString("joinItems", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(template);
		}
		if(rangeMode == null){
			String template = InternalResource.loadString("rangeMode", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(template);
		}
		// For these four modes rangeParameter must be at least 1, so 0.5 throws. CUSTOMINTERVAL
		// only rejects negative values, so 0 passes. Any other mode passes rangeParameter
		// unchecked.
		if(rangeMode.equals(RangeMode.EQUALINTERVAL) || rangeMode.equals(RangeMode.SQUAREROOT) || rangeMode.equals(RangeMode.LOGARITHM)||rangeMode.equals(RangeMode.QUANTILE)){
			if(rangeParameter<1){
				String template = InternalResource.loadString("rangeParameter", "ThemeLabel_TheArgumentOfRangeParameterShouldNotBeLessThanOneRange", "mapping_resources");
				throw new IllegalArgumentException(template);
			}
		}
		if(rangeMode.equals(RangeMode.CUSTOMINTERVAL)){
			if(rangeParameter<0){
				String template = InternalResource.loadString("rangeParameter", "ThemeLabel_TheArgumentOfRangeParameterShouldBePositive", "mapping_resources");
				throw new IllegalArgumentException(template);
			}
		}
		if(colorGradientType == null){
			colorGradientType = ColorGradientType.YELLOWRED;
		}
		int mode1 = InternalEnum.getUGCValue(rangeMode);
		int colorGradient1 = InternalEnum.getUGCValue(colorGradientType);
		// Both enums are sent as their native integer codes. A zero result means native creation
		// failed, and the method then returns null instead of throwing.
		themeLabelHandle = ThemeLabelNative.jni_MakeDefault(datasetVector, rangeExpression, joinItemsHandle, mode1, rangeParameter, colorGradient1);
		ThemeLabel themeLabel = null;
		if(themeLabelHandle != 0){
			// The new wrapper owns the handle and records the requested mode in m_rangeMode.
			themeLabel = new ThemeLabel(themeLabelHandle, true);
			themeLabel.setRangeMode(rangeMode);
		}	
		return themeLabel;
	}	

	/**
	 * 定位属于指定数据的标签项（Item）的位置。
	 * @param value 指定的数值
	 * @return 标签项的索引号
	 * @deprecated
	 */	
	public int indexOf(double value) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("indexOf(double value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		int i;
		// Copies every breakpoint first, then scans adjacent pairs for the half-open range
		// values[i] to values[i+1], including the start and excluding the end. With 10, 20, 30,
		// the value 20 gives 1, 30 gives -1 because the last bound is excluded, and 5 gives -1.
		int count = ThemeLabelNative.jni_GetValueCount(getHandle());
		double[] values = new double[count];
		for(i=0;i<count;i++)
		{
			values[i] = ThemeLabelNative.jni_GetValueAt(getHandle(), i);
		}
		for(i=0;i<count-1;i++)
		{
			if(values[i] <= value && value < values[i+1])
			{
				return i;
			}
		}
		return -1;
	}
		
	/**
	 * 将 ThemeLabel 风格倒转。
	 */	
	public void reverseStyle() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("reverseStyle()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		m_lock.lock();
		ThemeLabelNative.jni_ReverseStyle(getHandle());	
		// After the native reversal, each wrapper re-reads its style so the Java items match the
		// reversed order.
		refreshLabelItemStyle();
		m_lock.unlock();
	}

	/**
	 * 返回 ThemeLabel 的默认混合注记风格。
	 * @return MixedTextStyle 对象
	 * @deprecated
	 */	
	public MixedTextStyle getUniformMixedSytle() {
		// Deprecated spelling that forwards unchanged to getUniformMixedStyle.
		return getUniformMixedStyle();
	}

	/**
	 * 返回 ThemeLabel 的默认混合注记风格。
	 * @return MixedTextStyle 对象
	 */	
	public MixedTextStyle getUniformMixedStyle() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("getUniformMixedSytle()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		if(m_mixedTextStyle == null)
		{
			// The wrapper is created only when the native theme reports a mixed style. Otherwise
			// null is returned, and the next call asks again.
			boolean isMixed = ThemeLabelNative.jni_GetUniformMixedSytle(getHandle());
			if(isMixed)
			{
				m_mixedTextStyle = new MixedTextStyle(this);
			}		
		}
		return m_mixedTextStyle;
	}

	/**
	 * 设置 ThemeLabel 的默认混合注记风格。
	 * @param value MixedTextStyle 对象
	 * @deprecated
	 */	
	public void setUniformMixedSytle(MixedTextStyle value) {
		setUniformMixedStyle(value);
	}

	/**
	 * 设置 ThemeLabel 的默认混合注记风格。
	 * @param value MixedTextStyle 对象，为 null 时取消混合注记风格
	 */	
	public void setUniformMixedStyle(MixedTextStyle value) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("setUniformMixedSytle(MixedTextStyle value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		// Null switches the mixed style off natively and releases any cached wrapper.
		if(value == null){
			if(m_mixedTextStyle != null){
				m_mixedTextStyle.clearHandle();
				m_mixedTextStyle = null;
			}
			ThemeLabelNative.jni_SetUniformMixedSytle(getHandle(), false);
			return;
		}
		
		// Otherwise the native flag is set first. The argument's settings are then copied into
		// this theme's own wrapper, so the argument object itself is not stored.
		ThemeLabelNative.jni_SetUniformMixedSytle(getHandle(), true);

		if(m_mixedTextStyle == null){
			m_mixedTextStyle = new MixedTextStyle(this);
		}

		m_mixedTextStyle.setDefaultStyle(value.getDefaultStyle());
		// A null separator leaves the current one unchanged; the default style, separator flag,
		// split indexes and styles are always copied.
		if(value.getSeparator()!=null){
			m_mixedTextStyle.setSeparator(value.getSeparator());
		}

		m_mixedTextStyle.setSeparatorEnabled(value.isSeparatorEnabled());

		m_mixedTextStyle.setSplitIndexes(value.getSplitIndexes());
		m_mixedTextStyle.setStyles(value.getStyles());
	}

	/**
	 * 返回用对象格网表格方式表现的标签
	 * @return 用对象格网表格方式表现的标签
	 */	
	public LabelMatrix getLabels() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("getLabels()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		if(m_labelMatrix == null)
		{
			// Reading the labels has a side effect: when a native matrix exists, the label type is
			// switched to TABLE.
			long labelMatrixHandle = ThemeLabelNative.jni_GetThemeLabelLabelMatrix(getHandle());
			if(labelMatrixHandle != 0)
			{
				m_labelMatrix = new LabelMatrix(labelMatrixHandle,this);	
				int theLabelType = InternalEnum.getUGCValue(LabelType.TABLE);
				ThemeLabelNative.jni_SetThemeLabelType(getHandle(), theLabelType);
			}		
		}
		return m_labelMatrix;	
	}

	/**
	 * 设置用对象格网表格方式表现的标签(该属性设置为Null 时，标签类型转化为以表达式表现的标签)
	 * @param labelMatrix 用对象格网表格方式表现的标签
	 */	
	public void setLabels(LabelMatrix labelMatrix) {
		if(getHandle() == 0){
			String template = InternalResource.loadString("setLabels()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		int theLabelTypeText = InternalEnum.getUGCValue(LabelType.TEXT);
		// Null detaches the matrix: the label type goes back to TEXT and the native matrix is set
		// to handle 0.
		if(labelMatrix == null)
		{		
			if(m_labelMatrix != null){
				m_labelMatrix.clearHandle();
			}
			m_labelMatrix = null;
			ThemeLabelNative.jni_SetThemeLabelType(getHandle(), theLabelTypeText);
			ThemeLabelNative.jni_SetThemeLabelLabelMatrix(getHandle(), 0);
			return;
		}
		
		// A disposed matrix throws IllegalStateException here, not the IllegalArgumentException
		// other setters use.
		if (InternalHandle.getHandle(labelMatrix) == 0) {
			String template = InternalResource.loadString("setLabels()", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		m_lock.lock();
		int theLabelTypeTable = InternalEnum.getUGCValue(LabelType.TABLE);
		ThemeLabelNative.jni_SetThemeLabelType(getHandle(), theLabelTypeTable);
		
		// The native call returns the handle now held by the theme, and the cached wrapper is
		// built on, or refreshed with, that handle rather than the argument's.
		long labelMatrixHandle = ThemeLabelNative.jni_SetThemeLabelLabelMatrix(getHandle(), InternalHandle.getHandle(labelMatrix));
		
		InternalHandleDisposable.makeSureNativeObjectLive(labelMatrix);
		
		if(m_labelMatrix == null)
		{
			m_labelMatrix = new LabelMatrix(labelMatrixHandle,this);	
		}
		else
		{	
			// An existing wrapper drops its old handle before refreshPartsList points it at the
			// returned one.
			m_labelMatrix.clearHandle();
			m_labelMatrix.refreshPartsList(labelMatrixHandle, this);
		}
		m_lock.unlock();
	}

	/**
	 * Returns whatever setParent stored, or null when setParent was never called; only the handle
	 * is checked.
	 */
	public ThemeLabel getParent() {
		if(getHandle() == 0){
			String template = InternalResource.loadString("getParent()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		return m_themeLabel;
	}

	/**
	 * 获取用于表达式计算的数据精度，未设置时返回-1。
	 * @return 用于表达式计算的数据精度。
	 */	
	public int getNumericPrecision() {
		if (getHandle() == 0) {
			String template = InternalResource.loadString("getNumericPrecision()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}				
		// The native side stores precision as a format string, and the digits between '.' and 'f'
		// are parsed. For example, "1.3f" gives 3, while an empty string or one without both
		// characters gives -1.
		String numericalPrecision = ThemeLabelNative.jni_GetNumericPrecision(getHandle());
		if(numericalPrecision.equals(""))
		{
			return -1;
		}else if(numericalPrecision.indexOf(".") != -1 && numericalPrecision.indexOf("f") != -1){
			String temp = numericalPrecision.substring(numericalPrecision.indexOf(".")+1, numericalPrecision.indexOf("f"));
			return Integer.parseInt(temp);
		}else{
			return -1;
		}	
	}	

	/**
	 * 设置用于表达式计算的数据精度，负值表示清除设置。
	 * @param value 用于表达式计算的数据精度。
	 */	
	public void setNumericPrecision(int value) {
		if (getHandle() == 0) {
			String template = InternalResource.loadString("setNumericPrecision(int value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}		
		// Non-negative values become a format string, so 2 becomes "1.2f". Negative values send an
		// empty string, which getNumericPrecision reads back as -1.
		String temp = "";
		if(value>=0){
			temp = "1." + value + "f";
		}
		ThemeLabelNative.jni_SetNumericPrecision(getHandle(), temp);
	}

	/**
	 * 获取标签文本高度的最大值
	 * @return 标签文本高度的最大值
	 */
	public int getMaxTextHeight() {
		if (getHandle() == 0) {
			String template = InternalResource.loadString("getMaxTextHeight()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);
		}
		return ThemeLabelNative.jni_GetMaxTextHeight(getHandle());
	}

	/**
	 * 设置标签文本高度的最大值
	 * @param value 标签文本高度的最大值
	 */	
	public void setMaxTextHeight(int value) {
		if (getHandle() == 0) {
			String template = InternalResource.loadString("setMaxTextHeight(int value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);
		}
		// Negative heights are rejected and zero is allowed; the native write runs under m_lock.
		if(value<0){
			String template = InternalResource.loadString("value", "Global_ArgumentTypeInvalid", "mapping_resources");
			throw new IllegalArgumentException(template);
		}
		m_lock.lock();
		ThemeLabelNative.jni_SetMaxTextHeight(getHandle(), value);
		m_lock.unlock();
	}

	/**
	 * 获取标签文本高度的最小值
	 * @return 标签文本高度的最小值
	 */	
	public int getMinTextHeight() {
		if (getHandle() == 0) {
			String template = InternalResource.loadString("getMinTextHeight()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);
		}
		return ThemeLabelNative.jni_GetMinTextHeight(getHandle());
	}

	/**
	 * 设置标签文本高度的最小值
	 * @param value 标签文本高度的最小值
	 */	
	public void setMinTextHeight(int value) {
		if (getHandle() == 0) {
			String template = InternalResource.loadString("setMinTextHeight(int value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);
		}
		// Same non-negative rule and locking as setMaxTextHeight.
		if(value<0){
			String template = InternalResource.loadString("value", "Global_ArgumentTypeInvalid", "mapping_resources");
			throw new IllegalArgumentException(template);
		}
		m_lock.lock();
		ThemeLabelNative.jni_SetMinTextHeight(getHandle(), value);
		m_lock.unlock();
	}

	/**
	 * 获取标签文本宽度的最大值
	 * @return 标签文本宽度的最大值
	 */	
	public int getMaxTextWidth() {
		if (getHandle() == 0) {
			String template = InternalResource.loadString("getMaxTextHeight()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);
		}
		return ThemeLabelNative.jni_GetMaxTextWidth(getHandle());
	}

	/**
	 * 设置标签文本宽度的最大值
	 * @param value 标签文本宽度的最大值
	 */	
	public void setMaxTextWidth(int value) {
		if (getHandle() == 0) {
			String template = InternalResource.loadString("setMaxTextWidth(int value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);
		}
		// Width limits follow the same rule: negative throws and zero passes.
		if(value<0){
			String template = InternalResource.loadString("value", "Global_ArgumentTypeInvalid", "mapping_resources");
			throw new IllegalArgumentException(template);
		}
		m_lock.lock();
		ThemeLabelNative.jni_SetMaxTextWidth(getHandle(), value);
		m_lock.unlock();
	}

	/**
	 * 获取标签文本宽度的最小值
	 * @return 标签文本宽度的最小值
	 */	
	public int getMinTextWidth() {
		if (getHandle() == 0) {
			String template = InternalResource.loadString("getMinTextWidth()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);
		}
		return ThemeLabelNative.jni_GetMinTextWidth(getHandle());
	}

	/**
	 * 设置标签文本宽度的最小值
	 * @param value 标签文本宽度的最小值
	 */	
	public void setMinTextWidth(int value) {
		if (getHandle() == 0) {
			String template = InternalResource.loadString("setMinTextWidth(int result)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);
		}
		if(value<0){
			String template = InternalResource.loadString("value", "Global_ArgumentTypeInvalid", "mapping_resources");
			throw new IllegalArgumentException(template);
		}
		m_lock.lock();
		ThemeLabelNative.jni_SetMinTextWidth(getHandle(), value);
		m_lock.unlock();
	}

	/**
	 * 获取文本范围的间隔
	 * @return 文本范围的间隔
	 */	
	public Size2D getTextExtentInflation() {
		if (getHandle() == 0) {
			String template = InternalResource.loadString("getTextExtentInflation()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);
		}
		double[]params = new double[2];
		// The native call fills the two-element array with width first, then height.
		ThemeLabelNative.jni_GetTextExtentInflation(getHandle(), params);
		// The first call creates the Size2D, and later calls overwrite that same instance.
		if(m_size2D == null){
			m_size2D = new Size2D(params[0], params[1]);
		}else{
			m_size2D.setWidth(params[0]);
			m_size2D.setHeight(params[1]);
		}
		return m_size2D;
	}	

	/**
	 * 设置文本范围的间隔
	 * @param value 文本范围的间隔
	 */	
	public void setTextExtentInflation(Size2D value) {
		if (getHandle() == 0) {
			String template = InternalResource.loadString("setTextExtentInflation(Size2D value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);
		}		
		// A negative width or height is rejected, and zero is allowed in both.
		if(value.getHeight()<0 || value.getWidth()<0){
			String template = InternalResource.loadString("value", "Global_ArgumentTypeInvalid", "mapping_resources");
			throw new IllegalArgumentException(template);
		}
		ThemeLabelNative.jni_SetTextExtentInflation(getHandle(), value.getWidth(), value.getHeight());
	}	

	/**
	 * 返回是否避免重复注记的值
	 * @return 是否避免重复注记的值
	 */	
	public boolean isRepeatedLabelAvoided() {
		if (getHandle() == 0) {
			String template = InternalResource.loadString("isRepeatedLableAvoided()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);
		}
		// Plain read of the native repeated-label flag.
		return ThemeLabelNative.jni_IsRepeatedLableAvoided(getHandle());
	}		

	/**
	 * 设置是否避免重复注记的值
	 * @param value 是否避免重复注记的值
	 */	
	public void setRepeatedLabelAvoided(boolean value) {
		if (getHandle() == 0) {
			String template = InternalResource.loadString("setRepeatedLableAvoided(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);
		}
		ThemeLabelNative.jni_SetRepeatedLableAvoided(getHandle(), value);
	}		

	/**
	 * 返回是否固定偏移量
	 * @return 是否固定偏移量
	 */
	public boolean isOffsetFixed() {
		if (getHandle() == 0) {
			String template = InternalResource.loadString("IsOffsetFixed()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);
		}
		// Reads the native fixed-offset flag; nothing is cached on the Java side.
		return ThemeLabelNative.jni_isOffsetFixed(getHandle());
	}		

	/**
	 * 设置是否固定偏移量
	 * @param value 是否固定偏移量
	 */	
	public void setOffsetFixed(boolean value) {
		if (getHandle() == 0) {
			String template = InternalResource.loadString("SetOffsetFixed(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);
		}
		ThemeLabelNative.jni_setOffsetFixed(getHandle(), value);
	}	
	
	/**
	 * 返回是否对面状注记对象调整标注位置
	 * @return 是否对面状注记对象调整标注位置（“true”：调整标注位置）
	 */	
	public boolean isAutoAdjustRegionLabel() {
		if (getHandle() == 0) {
			String template = InternalResource.loadString("isAutoAdjustRegionLabel()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);
		}
		// Plain read of the native region-adjust flag.
		return ThemeLabelNative.jni_IsAutoAdjustRegionLabel(getHandle());
	}		

	/**
	 * 设置是否对面状注记对象调整标注位置
	 * @param value 是否对面状注记对象调整标注位置（“true”：调整标注位置）
	 */	
	public void setAutoAdjustRegionLabel(boolean value) {
		if (getHandle() == 0) {
			String template = InternalResource.loadString("setAutoAdjustRegionLabel(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);
		}
		ThemeLabelNative.jni_SetAutoAdjustRegionLabel(getHandle(), value);
	}	

	/**
	 * 返回是否采用连续垂直方式显示字符
	 * @return 是否采用连续垂直方式显示字符（true:采用）
	 */	
	public boolean isVertical() {
		if (getHandle() == 0) {
			String template = InternalResource.loadString("isVertical()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);
		}
		// Reads the native vertical-text flag written by setVertical.
		return ThemeLabelNative.jni_IsVertical(getHandle());
	}		

	/**
	 * 设置是否采用连续垂直方式显示字符
	 * @param value 是否采用连续垂直方式显示字符（true:采用）
	 */	
	public void setVertical(boolean value) {
		if (getHandle() == 0) {
			String template = InternalResource.loadString("setVertical(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);
		}
		ThemeLabelNative.jni_SetVertical(getHandle(), value);
	}	

	/**
	 * 获取文字之间的间隔
	 * @return 文字之间的间隔
	 * @deprecated
	 */	
	public double getTextSpaceing() {
		if (getHandle() == 0) {
			String template = InternalResource.loadString("getTextSpaceing()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);
		}
		return ThemeLabelNative.jni_GetTextSpaceing(getHandle());
	}
	
	/**
	 * Correctly spelled name that forwards to the deprecated getTextSpaceing, including its handle
	 * check.
	 */
	public double getTextSpacing() {
		return getTextSpaceing();
	}

	/**
	 * 设置文字之间的间隔
	 * @param value 文字之间的间隔
	 * @deprecated
	 */
	public void setTextSpaceing(double value) {
		if (getHandle() == 0) {
			String template = InternalResource.loadString("setTextSpaceing(double value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);
		}
		ThemeLabelNative.jni_SetTextSpaceing(getHandle(), value);
	}
	
	/**
	 * Correctly spelled name that forwards to the deprecated setTextSpaceing.
	 */
	public void setTextSpacing(double value) {
		setTextSpaceing(value);
	}

	/**
	 * 释放资源
	 */	
	public void dispose() {
		// An object wrapping a handle it does not own throws UnsupportedOperationException. A
		// second dispose on an owned object does nothing, because the handle is already zero.
		if(!getIsDisposable()){
			String template = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "mapping_resources");
			throw new UnsupportedOperationException(template);
		}
		if(getHandle() != 0)
		{		
			// The native object is deleted before clearHandle releases the Java wrappers and
			// zeroes the handle.
			ThemeLabelNative.jni_Delete(getHandle());
			clearHandle();
		}
	}
	
	/**
	 * 将ThemeLabel转化为字符串形式
	 */	
	public String toString() {
		if (getHandle() == 0) {
			String template = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}		
		// Every value is read live from the native side through the getters. A null style wrapper
		// is printed as "null" by StringBuffer.append.
		StringBuffer sb = new StringBuffer();
		sb.append("{AlongLineDirection =");
		sb.append(getAlongLineDirection().name());
		sb.append(",IsSmallGeometryLabeled = ");
		sb.append(isSmallGeometryLabeled());
		sb.append("BackShape = ");
		sb.append(getBackShape().name());
		sb.append(",BackStyle = ");
		sb.append(getBackStyle());
		sb.append(",Count = ");
		sb.append(getCount());
		sb.append(",IsAlongLine = ");
		sb.append(isAlongLine());
		sb.append(",IsAngleFixed = ");
		sb.append(isAngleFixed());
		sb.append(",IsFlowEnabled = ");
		sb.append(isFlowEnabled());
		sb.append(",IsRepeatIntervalFixed = ");
		sb.append(isRepeatIntervalFixed());
		sb.append(",IsLeaderLineDisplayed = ");
		sb.append(isLeaderLineDisplayed());
		sb.append(",isOverlapAvoided = ");
		sb.append(isOverlapAvoided());
		sb.append(",LabelExpression = ");
		sb.append(getLabelExpression());
		sb.append(",LabelRepeatInterval = ");
		sb.append(getLabelRepeatInterval());
		sb.append(",LeaderLineStyle = ");
		sb.append(getLeaderLineStyle());
		sb.append(",MaxLabelLength = ");
		sb.append(getMaxLabelLength());
		sb.append(",OffsetX = ");
		sb.append(getOffsetX());
		sb.append(",OffsetY = ");
		sb.append(getOffsetY());
		sb.append(",OverLengthMode = ");
		sb.append(getOverLengthMode().name());
		sb.append(",RangeExpression = ");
		sb.append(getRangeExpression());
		sb.append(",UniqueExpression = ");
		sb.append(getUniqueExpression());
		sb.append(",getIsOptimizeMutilineAlignment = ");
		sb.append(isOptimizeMutilineAlignment());
		sb.append("}\n");	
		return sb.toString();
	}

	/** 
	 * 获取点状注记是否四个角均避让
	 * @return 点状注记是否四个角均避让
	 * @deprecated
	 */	
	public boolean isAllDirectionsOverlapedAvoided(){
		// Misspelled name that forwards to isAllDirectionsOverlappedAvoided.
		return isAllDirectionsOverlappedAvoided();
	}
	
	/** 
	 * 获取点状注记是否四个角均避让
	 * @return 点状注记是否四个角均避让
	 * @deprecated
	 */	
	public boolean isAllDirectionsOverlappedAvoided(){
		if (getHandle() == 0) {
			String template = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		// Reads the native flag that setAllDirectionsOverlappedAvoided writes.
		return ThemeLabelNative.jni_IsAllDirectionOverlap(getHandle());
	}	

	
	/**
	 * 获取避让模式
	 * @return 避让模式
	 */
	public AvoidMode getOverlapeAvoidMode(){
		if (getHandle() == 0) {
			String template = InternalResource.loadString("getOverlapeAvoidMode()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		// Unlike the other enum getters, the mode is mapped with AvoidMode.get, and
		// setOverlapeAvoidMode sends value.value() back.
		return AvoidMode.get(ThemeLabelNative.jni_GetOverlapeAvoidMode(getHandle()));
	}
	
	/**
	 * 设置点状注记是否四个角均避让
	 * @param value 点状注记是否四个角均避让
	 * @deprecated
	 */		
	public void setAllDirectionsOverlapedAvoided(boolean value){
		// Misspelled name that forwards to setAllDirectionsOverlappedAvoided.
		setAllDirectionsOverlappedAvoided(value);
	}	
	

	/**
	 * 设置点状注记是否四个角均避让
	 * @param value 点状注记是否四个角均避让
	 * @deprecated
	 */		
	public void setAllDirectionsOverlappedAvoided(boolean value){
		if (getHandle() == 0) {
			String template = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		ThemeLabelNative.jni_SetAllDirectionOverlaped(getHandle(),value);
	}

	/**
	 * 设置避让模式
	 * @param value
	 */
	public void setOverlapeAvoidMode(AvoidMode value)
	{
		if (getHandle() == 0)
		{
			String template = InternalResource.loadString("setOverlapeAvoidMode()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		// The enum's own value() is sent, matching the AvoidMode.get mapping in the getter.
		ThemeLabelNative.jni_SetOverlapeAvoidMode(getHandle(), value.value());
	}
	
	/**
	 * 获得沿线注记间隔比例
	 * @return 沿线注记间隔比例
	 */	
	public double getAlongLineSpaceRatio(){
		if (getHandle() == 0) {
			String template = InternalResource.loadString("getAlongLineSpaceRatio()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		return ThemeLabelNative.jni_GetAlongLineSpaceRatio(getHandle());
	}	

	/**
	 * 设置沿线注记间隔比例
	 * @param value 沿线注记间隔比例
	 */		
	public void setAlongLineSpaceRatio(double value){
		if (getHandle() == 0) {
			String template = InternalResource.loadString("setAlongLineSpaceRatio()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		// Sent to native unchanged; no range check is made here.
		ThemeLabelNative.jni_SetAlongLineSpaceRatio(getHandle(),value);
	}
	
	/**
	 * 根据 XML 字符串设置 ThemeLabel 的信息。
	 * @param xml XML字符串
	 * @return 成功则返回true, 失败则返回false 
	 */	
	@Override
	public boolean fromXML(String xml) {
		boolean flag;
		try {
			// The whole reload runs under m_lock, and the finally block releases it even if
			// super.fromXML throws.
			m_lock.lock();
			flag = super.fromXML(xml);
			if(flag){
				// After a successful load, the cached back and leader style wrappers are released
				// so the next getter builds them from the reloaded native object.
				if(m_backStyle != null){
					InternalGeoStyle.clearHandle(m_backStyle);
					m_backStyle = null;
				}
				
				if(m_leaderLineStyle != null){
					InternalGeoStyle.clearHandle(m_leaderLineStyle);
					m_leaderLineStyle = null;
				}
				// The item wrappers are rebuilt to the reloaded item count, and both item
				// collections refresh their own lists.
				refreshLabelItemsList();
				m_ThemeLabelUniqueItems.refreshLabelItemsList();
				m_ThemeLabelRangeItems.refreshLabelItemsList();
			}
		} finally {
			m_lock.unlock();
		}
		return flag;
	}
	
	/**
	 * Reads the mode from the native object rather than from m_rangeMode.
	 */
	public RangeMode getRangeMode() {
		if (getHandle() == 0) {
			String template = InternalResource.loadString("getRangeMode()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		int value = ThemeLabelNative.jni_GetRangeMode(getHandle());
		return (RangeMode)InternalEnum.parseUGCValue(RangeMode.class, value);
	}

	/**
	 * Read straight from the native object; this class has no matching setter.
	 */
	public double getCustomInterval() {
		if (getHandle() == 0) {
			String template = InternalResource.loadString("getCustomInterval()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		return ThemeLabelNative.jni_GetCustomInterval(getHandle());
	}
	
	/**
	 * Releases every Java-side wrapper before zeroing the handle, and nulls each cached field so
	 * no later access reuses a wrapper whose handle was cleared.
	 */
	@Override
	protected void clearHandle() {
        if(m_labelItems != null){
	        // Unlike clear(), this also sets m_labelItems itself to null.
	        clearLabelItemsList();	
	        m_labelItems = null;
        }

        if(m_backStyle != null){
        	InternalGeoStyle.clearHandle(m_backStyle);
        	m_backStyle = null;
        }
        
        if(m_leaderLineStyle != null){
        	InternalGeoStyle.clearHandle(m_leaderLineStyle);
        	m_leaderLineStyle = null;
        }
        
        if(m_mixedTextStyle!=null){
        	m_mixedTextStyle.clearHandle();
        	m_mixedTextStyle = null;
        }
        
        if(m_labelMatrix!=null){
        	m_labelMatrix.clearHandle();
        	m_labelMatrix = null;
        }
        
        if(m_uniformStyle!=null){
        	InternalTextStyle.clearHandle(m_uniformStyle);
        	m_uniformStyle = null;
        }
		m_ThemeLabelUniqueItems.clearHandle();
		m_ThemeLabelRangeItems.clearHandle();
		m_size2D = null;

        // Zeroing the handle last makes every handle-checking method throw from now on.
        setHandle(0L);
		
	}

	/**
	 * Returns the live list, not a copy; the copy constructor reads its size.
	 */
	ArrayList getLabelItemsList() {
		return m_labelItems;
	}
	
	/**
	 * The only writer of m_themeLabel, which getParent returns.
	 */
	void setParent(ThemeLabel themeLabel){
		m_themeLabel = themeLabel;
	}
	
    /**
     * Clears each wrapper's handle before emptying the list, so no removed wrapper keeps a handle.
     */
    private void clearLabelItemsList(){
  	  int size = m_labelItems.size();
  	  for(int i=0;i<size;i++)
  	  {
  		  ((ThemeLabelItem)m_labelItems.get(i)).clearHandle();
  	  }	
  	  m_labelItems.clear();
    }
    
    /**
     * Discards all wrappers and creates one per current native item; fromXML calls it after the
     * native contents are replaced.
     */
    private void refreshLabelItemsList(){
    	if(m_labelItems != null){
    		clearLabelItemsList();
    	}
    	int themeLabelItemSize = getCount();
        for(int i=0;i<themeLabelItemSize;i++)
        {
      	  ThemeLabelItem item = new ThemeLabelItem(this);
      	  m_labelItems.add(item);
        }	
    }
    
    /**
     * Fetches one style handle per item in a single native call and hands each to the wrapper at
     * the same position. getItem checks bounds against getCount, so the list must already have its
     * new length.
     */
    private void refreshLabelItemStyle() {
		
		int count = getCount();
		long[] styleHandles = new long[count];
		ThemeLabelNative.jni_GetStylesHandle(getHandle(), styleHandles);
		for (int i = 0; i < count; i++) {
			this.getItem(i).refreshStyle(styleHandles[i]);
		}

	}
	
	/**
	 * Called only from the no-argument constructor, after the handle has been set.
	 */
	private void reset(){
		if (getHandle() == 0) {
			String template = InternalResource.loadString("reset()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		ThemeLabelNative.jni_Reset(getHandle());	
	}
	
    /**
     * Private; only the range makeDefault factory calls it, right after wrapping the new handle.
     */
    private void setRangeMode(RangeMode rangeMode){
		m_rangeMode = rangeMode;
	}
	
	/**
	 * 返回该值，该值决定了点对象标注是否采用文本表达式来控制。
	 * True ：表示采用文本表达式来控制。
	 * False ：表示采用符号号码来控制。
	 */	
    public boolean isTextExpression() {
        if (getHandle() == 0) {
            String template = InternalResource.loadString("isTextExpression()", "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(template);
        }
        // Reads the native flag that setTextExpression writes.
        return ThemeLabelNative.jni_GetIsTextExpression(getHandle());
    }    
    
	public void setTextExpression(boolean value) {
        if (getHandle() == 0) {
            String template = InternalResource.loadString("setisTextExpression(boolean value)", "Handle_ObjectHasBeenDisposed",
                    "mapping_resources");
            throw new IllegalStateException(template);
        }
        ThemeLabelNative.jni_SetIsTextExpression(getHandle(), value);
	}     
	
	/**
	 * A single char passed to and from the native side unchanged.
	 */
	public char getSplitSeparator(){
		if (getHandle() == 0) {
			String template = InternalResource.loadString("getSplitSeparator()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		return ThemeLabelNative.jni_GetSplitSeparator(getHandle());
		
	}
	
	public void setSplitSeparator(char value){
		if (getHandle() == 0) {
			String template = InternalResource.loadString("setSplitSeparator(char value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		ThemeLabelNative.jni_SetSplitSeparator(getHandle(),value);
		
	}
	
	/**
	 * Returns the collection built in the constructor. Unlike most getters it does not check the
	 * handle, so it still returns after dispose.
	 */
	public ThemeLabelUniqueItems getUniqueItems(){
		return m_ThemeLabelUniqueItems;
	}
	
	/**
	 * Same as getUniqueItems: no handle check, and the same instance every call.
	 */
	public ThemeLabelRangeItems getRangeItems(){
		return m_ThemeLabelRangeItems;
	}
	
	public boolean isOnTop(){
		if (getHandle() == 0) {
			String template = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		// Reads the native on-top flag written by setOnTop.
		return ThemeLabelNative.jni_IsOnTop(getHandle());
	}

	public void setOnTop(boolean value){
		if (getHandle() == 0) {
			String template = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}		
		ThemeLabelNative.jni_SetOnTop(getHandle(),value);
	}

	/**
	 * 创建单值专题图标签 。
	 * @param values 单值的数组。
	 * @param uniqueExpression 进行单值表达的字段表达式。
	 * @param colorGradientType 定义单值风格的颜色渐变类型。
	 * @param joinItems 连接项
	 * @return 单值专题图标签
	 */
    public static ThemeLabel makeDefault(String[] values, String uniqueExpression, ColorGradientType colorGradientType, JoinItems joinItems) {
        if (values == null) {
            String template = InternalResource.loadString("values", "Global_ArgumentNull", "mapping_resources");
            throw new IllegalArgumentException(template);
        }

        // An empty array is rejected as well as a null one.
        if (values.length == 0) {
            String template = InternalResource.loadString("values", "Global_ArgumentShouldMoreThanZero",
                    "mapping_resources");
            throw new IllegalArgumentException(template);
        }

        if (uniqueExpression == null || uniqueExpression.trim().length()==0) {
            String template = InternalResource.loadString("uniqueExpression", "Global_StringIsNullOrEmpty",
                    "mapping_resources");
            throw new IllegalArgumentException(template);
        }		

		JoinItems joins = joinItems;

		// Missing join items are replaced by a new empty JoinItems, whose handle must be non-zero.
		if (joins == null) {
			joins = new JoinItems();
		}
		long handle = InternalHandle.getHandle(joins);

		if (handle == 0) {
			String template = InternalResource.loadString("joinItems", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(template);
		}

		ThemeLabel themeLabel = null;
		ColorGradientType gradient = colorGradientType;
		// A null gradient becomes YELLOWRED, as in the range factory.
		if (gradient == null) {
			gradient = ColorGradientType.YELLOWRED;
		}

		int ugcColorGradient = InternalEnum.getUGCValue(gradient);
		// Builds the theme from the given values rather than from a dataset. A zero handle makes
		// the method return null.
		long themeLabelHandle = ThemeLabelNative.jni_MakeUniqueDefault2(values, uniqueExpression, handle, ugcColorGradient);

		if (themeLabelHandle != 0) {
			themeLabel = new ThemeLabel(themeLabelHandle, true);
		}
		return themeLabel;
	}

	public static ThemeLabel makeDefault(DatasetVector dataset,
			String uniqueExpression, ColorGradientType colorGradientType, JoinItems joinItems) {
		// The dataset is checked for null and for a zero handle before the expression is examined.
		if (dataset == null) {
			String template = InternalResource.loadString("dataset", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(template);
		}

		long dataHandle = InternalHandle.getHandle(dataset);
		if (dataHandle == 0) {
			String template = InternalResource.loadString("dataset", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(template);
		}		

        if (uniqueExpression == null || uniqueExpression.trim().length()==0) {
            String template = InternalResource.loadString("uniqueExpression", "Global_StringIsNullOrEmpty",
                    "mapping_resources");
            throw new IllegalArgumentException(template);
        }		

		JoinItems joins = joinItems;

		if (joins == null) {
			joins = new JoinItems();
		}
		long handle = InternalHandle.getHandle(joins);

		if (handle == 0) {
			String template = InternalResource.loadString("joinItems", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(template);
		}

		ThemeLabel themeLabel = null;
		ColorGradientType gradient = colorGradientType;
		if (gradient == null) {
			gradient = ColorGradientType.YELLOWRED;
		}

		int ugcColorGradient = InternalEnum.getUGCValue(gradient);
		// The dataset handle, expression, join handle and gradient code go to the native factory.
		// A zero result returns null instead of a wrapper.
		long themeLabelHandle = ThemeLabelNative.jni_MakeUniqueDefault(dataHandle, uniqueExpression, handle, ugcColorGradient);

		if (themeLabelHandle != 0) {
			themeLabel = new ThemeLabel(themeLabelHandle, true);
		}
		return themeLabel;
	}
	
	/**
	 * 返回沿线文字注记之间的最大默认旋转夹角
	 */	
	public int getAlongLineWordAngleRange(){
		if (getHandle() == 0) {
			String template = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}		
		return ThemeLabelNative.jni_GetAlongLineWordAngleRange(getHandle());		
	}

	/**
	 * The angle range is sent to native without a range check.
	 */
	public void setAlongLineWordAngleRange(int value){
		if (getHandle() == 0) {
			String template = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}		
		ThemeLabelNative.jni_SetAlongLineWordAngleRange(getHandle(), value);		
	}
	/**
	 * 获得是否采用沿线标注折线重采样，以光滑重采样点之间连线的取值；
	 * true：表示采用沿线标注光滑机制
	 * false：表示不采用沿线标注光滑机制
	 */
	public boolean isAlongLineResampleSmooth(){
		if (getHandle() == 0) {
			String template = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}		
		// Plain read of the native smoothing flag.
		return ThemeLabelNative.jni_IsAlongLineResampleSmooth(getHandle());		
	}

	public void setAlongLineResampleSmooth(boolean value){
		if (getHandle() == 0) {
			String template = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}		
		ThemeLabelNative.jni_SetAlongLineResampleSmooth(getHandle(), value);	

	}
	/**
	 * 返回沿线注记进行线重采样处理时候的容差。
	 */
	public double getAlongLineResampleTolerance(){
		if (getHandle() == 0) {
			String template = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}		
		return ThemeLabelNative.jni_GetAlongLineResampleTolerance(getHandle());			
	}

	public void setAlongLineResampleTolerance(double value){
		if (getHandle() == 0) {
			String template = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}		
		// The tolerance is forwarded without validation.
		ThemeLabelNative.jni_SetAlongLineResampleTolerance(getHandle(), value);	
	}
	/**
	 * 获得沿线注记采用光滑方式时，计算所需要取得的点数
	 */
	public int getAlongLineSmoothness(){
		if (getHandle() == 0) {
			String template = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}		
		return ThemeLabelNative.jni_GetAlongLineSmoothness(getHandle());			
	}

	public void setAlongLineSmoothness(int value){
		if (getHandle() == 0) {
			String template = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}		
		// The point count is forwarded without validation.
		ThemeLabelNative.jni_SetAlongLineSmoothness(getHandle(), value);
	}

	/**
	 * 获得沿线文字注记的排列方式
	 */
	public AlongLineDrawingMode getAlongLineDrawingMode(){
		if (getHandle() == 0) {
			String template = InternalResource.loadString("GetAlongLineDrawingMode()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}		
		// The native code is mapped back to AlongLineDrawingMode with InternalEnum.parseUGCValue.
		int drawingMode = ThemeLabelNative.jni_GetAlongLineDrawingMode(getHandle());
		return (AlongLineDrawingMode)InternalEnum.parseUGCValue(AlongLineDrawingMode.class, drawingMode);
	}

	/**
	 * 设置沿线文字注记的排列方式
	 */
	public void setAlongLineDrawingMode(AlongLineDrawingMode value){
		if (getHandle() == 0) {
			String template = InternalResource.loadString("setAlongLineDrawingMode(AlongLineDrawingMode value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}
		if(value == null)
		{
			String template = InternalResource.loadString("value", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(template);						
		}		
		// Converted to its native code only after a null value has been rejected.
		int alongLineDrawingMode = InternalEnum.getUGCValue(value);
		ThemeLabelNative.jni_SetAlongLineDrawingMode(getHandle(), alongLineDrawingMode);
	}

	/**
	 * 返回是否对地图点进行稀疏处理
	 */	
	public boolean isRarefyPoints(){
		if (getHandle() == 0) {
			String template = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}		
		return ThemeLabelNative.jni_IsRarefyPoints(getHandle());	
	}

	public void setRarefyPoints(boolean value){
		if (getHandle() == 0) {
			String template = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}		
		// Plain write of the native thinning flag.
		ThemeLabelNative.jni_SetRarefyPoints(getHandle(), value);				
	}

	/**
	 * 返回在进行稀疏处理时，所定义为重复的地图点之间的距离
	 */	
	public double getRarefyPointsRadius(){
		if (getHandle() == 0) {
			String template = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}		
		return ThemeLabelNative.jni_GetRarefyPointsRadius(getHandle());			
	}

	public void setRarefyPointsRadius(double value){
		if (getHandle() == 0) {
			String template = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}		
		// The radius is forwarded without validation.
		ThemeLabelNative.jni_SetRarefyPointsRadius(getHandle(), value);				
	}

	/**
	 * 返回在进行稀疏处理时，所允许绘制的最大点数
	 */	
	public int getRarefyThreshold(){
		if (getHandle() == 0) {
			String template = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}				
		return ThemeLabelNative.jni_GetRarefyThreshold(getHandle());			
	}

	public void setRarefyThreshold(int value){
		if (getHandle() == 0) {
			String template = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);			
		}		
		// The threshold is forwarded without validation.
		ThemeLabelNative.jni_SetRarefyThreshold(getHandle(), value);				
	}

	/**
	 * 返回对面对象进行沿线注记时标签是否可以与自身重叠。
	 * true:标签可以与自身重叠。
	 * false:标签间不能相互重叠
	 */	
	public boolean isAlongLineSelfOverlap()
	{
		if (getHandle() == 0) {
			String template = InternalResource.loadString("isAlongLineSelfOverlap()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);
		}
		return ThemeLabelNative.jni_IsAlongLineSelfOverlap(getHandle());
	}

	/**
	 * 设置对面对象进行沿线注记时标签是否可以与自身重叠。
	 * true:标签可以与自身重叠。
	 * false:标签间不能相互重叠
	 */	
	public void setAlongLineSelfOverlap(boolean value)
	{
		if (getHandle() == 0) {
			String template = InternalResource.loadString("setAlongLineSelfOverlap()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(template);
		}
		// Plain write of the native self-overlap flag.
		ThemeLabelNative.jni_SetAlongLineSelfOverlap(getHandle(), value);
	}	
	

}
