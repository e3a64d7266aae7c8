/*
 * Exposes a graduated-symbol theme whose state lives in a native object reached through the handle
 * kept by Theme. Nearly every public accessor first rejects a zero handle and then forwards to a
 * matching ThemeGraduatedSymbolNative call, turning GraduatedMode to and from its native integer
 * code. The four GeoStyle fields are a lazy cache of wrappers around native style handles. They
 * are filled on the first get and emptied by clearLocalVariable, which runs after a successful
 * fromXML and whenever clearHandle runs. Style setters hand the native side a clone rather than
 * the caller's object. dispose deletes the native object and then calls clearHandle, which empties
 * the cache before zeroing the handle.
 */
package com.torrerio.mapping;

import com.torrerio.data.DatasetVector;
import com.torrerio.data.GeoStyle;

/**
 * <p>
 * SuperMap iMobile ThemeGraduatedSymbol对象，也称为等级符号专题图对象。
 * 
 * <p>
 * 等级符号专题图通过符号的位置来表示地理环境，用符号大小表示数量，分多个等级，表示数据的变换规律。就是按照用户指定的方式计算出符号，并且编制一个符号的等级表，加在专题要素图层上进行输出。
 */
public class ThemeGraduatedSymbol extends Theme{
	/**
	 * 引导线风格。
	 */
	private GeoStyle m_leaderLineStyle = null;
	/**
	 * 负数风格。
	 */
	private GeoStyle m_negativeStyle = null;
	/**
	 * 正数风格。
	 */
	private GeoStyle m_positiveStyle = null;
	/**
	 * 零风格。
	 */
	private GeoStyle m_zeroStyle = null;

	/**
	 * 构造函数。
	 */
	public ThemeGraduatedSymbol() {
		// A fresh native object is created and marked disposable, so dispose() on this instance is
		// allowed to delete it.
		setHandle(ThemeGraduatedSymbolNative.jni_New(), true);
	}

	/**
	 * 构造函数。
	 * 
	 * @param themeGraduatedSymbol
	 *            ThemeGraduatedSymbol。
	 */
	public ThemeGraduatedSymbol(ThemeGraduatedSymbol themeGraduatedSymbol) {
		// The argument is checked in two steps: a null reference first, then a zero handle, which
		// means the source was already disposed or cleared; each case loads its own message.
		if (themeGraduatedSymbol == null) {
			String message = InternalResource.loadString("themeGraduatedSymbol", 
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		long handleValue = themeGraduatedSymbol.getHandle();

		if (handleValue == 0) {
			String message = InternalResource.loadString("graduatedSymbol", 
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		// The native clone is an independent object owned by this new wrapper, so later changes or
		// disposal of either theme do not touch the other.
		setHandle(ThemeGraduatedSymbolNative.jni_Clone(handleValue), true);
		// Referencing the source after the native call keeps it reachable until the clone has
		// finished reading its handle.
		InternalHandleDisposable.makeSureNativeObjectLive(themeGraduatedSymbol);
	}

	/**
	 * 由底层对象句柄构造。
	 * 
	 * @param handle
	 *            指向 C++ 对象的句柄。
	 * @param disposable
	 *            是否可销毁标志。
	 */
	ThemeGraduatedSymbol(long handle, boolean disposable) {
		// Wraps an existing native handle. When disposable is false, dispose() throws instead of
		// deleting, which suits handles whose native object is owned elsewhere.
		setHandle(handle, disposable);
	}

	/**
	 * 获取专题图公式字符串。它是一个合法的表达式字符串，指定等级符号专题图的将要显示的几何对象的数值表达式。
	 * 
	 * @return 返回当前等级符号专题图的Expression字符串。
	 */
	public String getExpression() {
		// This zero-handle guard opens nearly every accessor; a handle becomes zero through
		// dispose() or clearHandle(), after which any call fails with this message instead of
		// reaching native code.
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getExpression()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		return ThemeGraduatedSymbolNative.jni_GetExpression(getHandle());
	}

	/**
	 * 设置专题图公式字符串，指定几何对象的数值。
	 * 
	 * @param value
	 *            专题图公式字符串。
	 */
	public void setExpression(String value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setExpression(String value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		// The write is made while holding the shared m_lock that fromXML also holds, so an
		// expression change cannot interleave with an XML reload on the same object.
		m_lock.lock();
		ThemeGraduatedSymbolNative.jni_SetExpression(getHandle(), value);
		m_lock.unlock();
	}

	/**
	 * 获取等级符号专题图的显示模式。
	 * 
	 * @return 返回表示等级符号专题图显示模式的 {@link GraduatedMode} 枚举值。
	 */
	public GraduatedMode getGraduatedMode() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getRangeMode()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// The native side stores the mode as an integer code; InternalEnum maps it back to the
		// matching GraduatedMode constant.
		int graduatedModeValue = ThemeGraduatedSymbolNative.jni_GetGraduatedMode(getHandle());

		return (GraduatedMode) InternalEnum.parseUGCValue(GraduatedMode.class, graduatedModeValue);
	}

	/**
	 * 设置等级符号专题图的显示模式。显示模式通过{@link GraduatedMode} 值来指定。
	 * 
	 * @param value
	 *            等级符号专题图的显示模式，指定 {@link GraduatedMode} 枚举值。
	 */
	public void setGraduatedMode(GraduatedMode value) {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("setRangeMode(RangeMode value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// Null is rejected here because InternalEnum.getUGCValue needs an actual constant to
		// produce the native integer code.
		if (value == null) {
			String message = InternalResource.loadString("value", 
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// Inverse of the mapping in getGraduatedMode, so a mode that is set and then read comes
		// back as the same constant.
		int graduatedModeValue = InternalEnum.getUGCValue(value);

		ThemeGraduatedSymbolNative.jni_SetGraduatedMode(getHandle(), graduatedModeValue);
	}

	/**
	 * 获取专题图在 X 轴方向上相对于列中心点的偏移值。
	 * 
	 * @return 返回当前设置的专题图在 X 轴上相对于专题图中心点的偏移，即原点位置的偏移值。
	 */
	public String getOffsetX() {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("getOffsetX()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// The offset is kept as a string on both sides and is returned exactly as the native
		// object reports it; no parsing happens in Java.
		return ThemeGraduatedSymbolNative.jni_GetOffsetX(getHandle());

	}

	/**
	 * 设置专题图在 X 轴方向上相对于列中心点的偏移值。
	 * 
	 * @param value
	 *            专题图在 X 轴方向上相对于列中心点的偏移值。
	 */
	public void setOffsetX(String value) {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("setOffsetX(String value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// Only null is refused; an empty or whitespace string is forwarded to the native setter
		// unchanged.
		if (value == null) {
			String message = InternalResource.loadString("value", 
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		// Whether this string is read as an absolute or a percentage offset is controlled
		// separately by setOffsetFixed.
		ThemeGraduatedSymbolNative.jni_SetOffsetX(getHandle(), value);
	}

	/**
	 * 获取专题图在 Y 轴方向上相对于列中心点的偏移值。
	 * 
	 * @return 返回当前设置的专题图在 Y 轴上相对于专题图中心点的偏移，即原点位置的偏移值。
	 */
	public String getOffsetY() {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("getOffsetY()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		return ThemeGraduatedSymbolNative.jni_GetOffsetY(getHandle());
	}

	/**
	 * 设置专题图在 Y 轴方向上相对于列中心点的偏移值。
	 * 
	 * @param value
	 *            专题图在 Y 轴方向上相对于列中心点的偏移。
	 */
	public void setOffsetY(String value) {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("setOffsetY(String value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		if (value == null) {
			String message = InternalResource.loadString("value", 
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		ThemeGraduatedSymbolNative.jni_SetOffsetY(getHandle(), value);

	}

	/**
	 * 获取等级符号的引导线风格。
	 * 
	 * @return 返回当前等级符号专题图的引导线风格。
	 */
	public GeoStyle getLeaderLineStyle() {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("getLeaderLineStyle()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// 如果本地成员变量为空，则从底层对象获取
		if (m_leaderLineStyle == null) {
			long handleValue = ThemeGraduatedSymbolNative.jni_GetLeaderLineStyle(getHandle());

			if (handleValue != 0) {
				m_leaderLineStyle = InternalGeoStyle.createInstance(handleValue);
			}
		}
		return m_leaderLineStyle;
	}

	/**
	 * 设置等级符号的引导线风格。
	 * 
	 * @param style
	 *            设置等级符号的引导线风格实例。
	 */
	public void setLeaderLineStyle(GeoStyle style) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setLeaderLineStyle(GeoStyle style)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		if (style == null) {
			String message = InternalResource.loadString("style", 
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// A style whose own handle is zero has been disposed and cannot be cloned, so it is
		// refused before clone() runs.
		if (com.torrerio.data.InternalHandleDisposable.getHandle(style) == 0) {
			String message = InternalResource.loadString("style", 
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// The native object receives a clone, so the caller keeps full control of the original and
		// may change or dispose it without affecting this theme.
		GeoStyle clonedStyle = style.clone();
		long handleValue = com.torrerio.data.InternalHandleDisposable.getHandle(clonedStyle);

		ThemeGraduatedSymbolNative.jni_SetLeaderLineStyle(getHandle(), handleValue);
		// Referencing the clone after the native call keeps it reachable until
		// jni_SetLeaderLineStyle has used its handle.
		InternalHandleDisposable.makeSureNativeObjectLive(clonedStyle);
	}

	/**
	 * 获取用于指示是否显示符号引导线。当 Value 为 True 时，表示显示符号引导线；当 Value 为 False 时，表示不显示符号引导线。
	 * 
	 * @return 当 Value 为 True 时，表示显示符号引导线；当 Value 为 False 时，表示不显示符号引导线。
	 */
	public boolean isLeaderLineDisplayed() {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("getIsLeaderLineDisplayed()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// Read from the native object on every call; unlike the styles, the boolean flags are not
		// cached in Java.
		return ThemeGraduatedSymbolNative.jni_GetIsLeaderLineDisplayed(getHandle());

	}

	/**
	 * 设置用于指示是否显示符号引导线。当 Value 为 True 时，表示显示符号引导线；当 Value 为 False 时，表示不显示符号引导线。
	 * 
	 * @param value
	 *            设置是否显示符号引导线的 Boolean 值。
	 */
	public void setLeaderLineDisplayed(boolean value) {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("setIsLeaderLineDisplayed(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		ThemeGraduatedSymbolNative.jni_SetIsLeaderLineDisplayed(getHandle(), value);
	}

	/**
	 * 获取数据是否流向引导线。
	 * 
	 * @return 如果值为True时，数据流向引导线，反之，则不流向引导线。
	 */
	public boolean isFlowEnabled() {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("getIsFlowEnabled()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		return ThemeGraduatedSymbolNative.jni_GetIsFlowEnabled(getHandle());

	}

	/**
	 * 设置数据流向引导线。如果值为True时，数据流向引导线，反之，则不流向引导线。
	 * 
	 * @param value
	 *            布尔值。
	 */
	public void setFlowEnabled(boolean value) {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("setIsFlowEnabled(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		ThemeGraduatedSymbolNative.jni_SetIsFlowEnabled(getHandle(), value);

	}

	/**
	 * 获取当前负数的风格。
	 * 
	 * @return 负数风格。
	 */
	public GeoStyle getNegativeStyle() {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("getNegativeStyle()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// 如果本地成员变量为空，则从底层对象获取
		if (m_negativeStyle == null) {
			long handleValue = ThemeGraduatedSymbolNative.jni_GetNegativeStyle(getHandle());
			if (handleValue != 0) {
				m_negativeStyle = InternalGeoStyle.createInstance(handleValue);
			}
		}
		return m_negativeStyle;
	}

	/**
	 * 设置负数的风格。
	 * 
	 * @param style
	 *            风格。
	 */
	public void setNegativeStyle(GeoStyle style) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setNegativeStyle(GeoStyle style)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		if (style == null) {
			String message = InternalResource.loadString("style", 
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		if (com.torrerio.data.InternalHandleDisposable.getHandle(style) == 0) {
			String message = InternalResource.loadString("style", 
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// As in setLeaderLineStyle, the native theme is given a clone of the argument, not the
		// caller's instance.
		GeoStyle clonedStyle = style.clone();
		long handleValue = com.torrerio.data.InternalHandleDisposable.getHandle(clonedStyle);

		ThemeGraduatedSymbolNative.jni_SetNegativeStyle(getHandle(), handleValue);
		InternalHandleDisposable.makeSureNativeObjectLive(clonedStyle);
	}

	/**
	 * 获取当前是否用 NegativeStyle 符号风格渲染等级符号专题图中数值为负数的几何对象 。
	 * 
	 * @return 如果用 NegativeStyle 符号风格渲染等级符号专题图中数值为负数的几何对象，则为 True，否则为 False。
	 */
	public boolean isNegativeDisplayed() {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("getIsNegativeDisplayed()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// This flag decides whether the negative style is used for negative values; the style
		// itself is set through setNegativeStyle.
		return ThemeGraduatedSymbolNative.jni_GetIsNegativeDisplayed(getHandle());

	}

	/**
	 * 设置是否用 NegativeStyle 符号风格渲染等级符号专题图中数值为负数的几何对象。
	 * 
	 * @param value
	 *            如果 value 为 True，则用 NegativeStyle 符号风格渲染等级符号专题图中数值为负数的几何对象；否则为
	 *            False。
	 */
	public void setNegativeDisplayed(boolean value) {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("setIsNegativeDisplayed(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		ThemeGraduatedSymbolNative.jni_SetIsNegativeDisplayed(getHandle(), value);
	}

	/**
	 * 获取零风格。
	 * 
	 * @return GeoStyle。
	 */
	public GeoStyle getZeroStyle() {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("getZeroStyle()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// 如果本地成员变量为空，则从底层对象获取
		if (m_zeroStyle == null) {
			long handleValue = ThemeGraduatedSymbolNative.jni_GetZeroStyle(getHandle());

			if (handleValue != 0) {
				m_zeroStyle = InternalGeoStyle.createInstance(handleValue);
			}
		}
		return m_zeroStyle;

	}

	/**
	 * 设置零数的风格。
	 * 
	 * @param style
	 *            风格。
	 */
	public void setZeroStyle(GeoStyle style) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setZeroStyle(GeoStyle style)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		if (style == null) {
			String message = InternalResource.loadString("style", 
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		if (com.torrerio.data.InternalHandleDisposable.getHandle(style) == 0) {
			String message = InternalResource.loadString("style", 
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// The validated style is cloned first, and only the clone's handle reaches native code.
		GeoStyle clonedStyle = style.clone();

		long handleValue = com.torrerio.data.InternalHandleDisposable.getHandle(clonedStyle);

		ThemeGraduatedSymbolNative.jni_SetZeroStyle(getHandle(), handleValue);
		InternalHandleDisposable.makeSureNativeObjectLive(clonedStyle);
	}

	/**
	 * 获取当前是否用 ZeroStyle 符号风格渲染等级符号专题图中数值为 0 的几何对象。
	 * 
	 * @return 如果用 ZeroStyle 符号风格渲染等级符号专题图中数值为 0 的几何对象，则为 True，否则为 False。
	 */
	public boolean isZeroDisplayed() {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("getIsZeroDisplayed()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		return ThemeGraduatedSymbolNative.jni_GetIsZeroDisplayed(getHandle());
	}

	/**
	 * 设置是否用 ZeroStyle 符号风格渲染等级符号专题图中数值为 0 的几何对象。
	 * 
	 * @param value
	 *            如果 value 为 True，则用 ZeroStyle
	 *            符号风格渲染等级符号专题图中数值为0的几何对象；否则为 False。
	 */
	public void setZeroDisplayed(boolean value) {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("setIsZeroDisplayed(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		ThemeGraduatedSymbolNative.jni_SetIsZeroDisplayed(getHandle(), value);
	}

	/**
	 * 获取正数的风格。
	 * 
	 * @return GeoStyle。
	 */
	public GeoStyle getPositiveStyle() {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("getPositiveStyle()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// 如果本地成员变量为空，则从底层对象获取
		if (m_positiveStyle == null) {
			long handleValue = ThemeGraduatedSymbolNative.jni_GetPositiveStyle(getHandle());

			if (handleValue != 0) {
				m_positiveStyle = InternalGeoStyle.createInstance(handleValue);
			}
		}
		return m_positiveStyle;
	}

	/**
	 * 设置正数的风格。
	 * 
	 * @param style
	 *            风格。
	 */
	public void setPositiveStyle(GeoStyle style) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setPositiveStyle(GeoStyle style)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		if (style == null) {
			String message = InternalResource.loadString("style", 
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		if (com.torrerio.data.InternalHandleDisposable.getHandle(style) == 0) {
			String message = InternalResource.loadString("style", 
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// Cloning decouples the caller's style from the one the native theme stores.
		GeoStyle clonedStyle = style.clone();
		long handleValue = com.torrerio.data.InternalHandleDisposable.getHandle(clonedStyle);

		ThemeGraduatedSymbolNative.jni_SetPositiveStyle(getHandle(), handleValue);
		InternalHandleDisposable.makeSureNativeObjectLive(clonedStyle);
	}

	/**
	 * 获取基准值，该值用于设置动态比例的等级符号。
	 * 
	 * @return 返回 等级符号专题图的基准值。
	 */
	public double getBaseValue() {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("getBaseValue()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		return ThemeGraduatedSymbolNative.jni_GetBaseValue(getHandle());

	}

	/**
	 * 设置基准值。
	 * 
	 * @param value
	 *            基准值，其值不能小于 0。
	 */
	public void setBaseValue(double value) {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("setBaseValue(double value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		// Only strictly negative values are refused, and they raise IllegalStateException rather
		// than IllegalArgumentException. For example, 0 and 2.5 pass, while -0.5 throws.
		if (value < 0) {
			String message = InternalResource.loadString("setBaseValue(double value)",
					"Global_IndexOutOfBounds",
					"mapping_resources");
			throw new IllegalStateException(message);

		}

		ThemeGraduatedSymbolNative.jni_SetBaseValue(getHandle(), value);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.torrerio.mapping.Theme#fromXML(java.lang.String)
	 */
	@Override
	public boolean fromXML(String xml) {
		// Blank input counts as empty: "   " trims to length 0 and is rejected, just like null.
		if (xml == null || xml.trim().length() == 0) {
			String message = InternalResource.loadString("xml", 
					"Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		boolean result;
		// The lock is held across the load and the cache reset, so no other locked call runs
		// between the two.
		m_lock.lock();

		// The load itself is delegated to Theme.fromXML.
		result = super.fromXML(xml);
		// A successful load can replace the native styles, so the cached wrappers are dropped and
		// the next getter fetches fresh handles. A failed load leaves the cache untouched.
		if (result) {
			clearLocalVariable();
		}
		m_lock.unlock();

		return result;
	}

	/**
	 * 偏移方式,是否为绝对值方式
	 * 
	 * @return 是绝对值方式还是百分比方式
	 */
	public boolean isOffsetFixed(){
		// Unlike most accessors here, a disposed object makes this method throw
		// IllegalStateException.
		if (getHandle() == 0) {
			String message = InternalResource.loadString("IsOffsetFixed()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}

		// Returns the native flag that tells whether setOffsetX/setOffsetY strings are absolute or
		// percentage offsets.
		return ThemeGraduatedSymbolNative.jni_isOffsetFixed(getHandle());
	}
	/**
	 * 偏移方式
	 * 
	 * @param value
	 *            是绝对值方式还是百分比方式。
	 */
	public void setOffsetFixed(boolean value){
		if (getHandle() == 0) {
			String message = InternalResource.loadString("SetOffsetFixed(boolean value)",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}

		ThemeGraduatedSymbolNative.jni_setOffsetFixed(getHandle(), value);
	}
	
	
	/**
	 * 返回当前等级符号专题图的字符串描述。 返回值的详细说明如下： BaseValue = Value
	 * Expression = Value
	 * IsFlowEnabled = value
	 * IsLeaderLineDisplayed = Value
	 * IsNegativeDisplayed = Value 
	 * IsZeroDisplayed = Value 
	 * OffsetX = Value 
	 * OffsetY = Value 
	 * GraduatedMode = Value
	 * 
	 * @return 返回当前等级符号的字符串描述。
	 */
	@Override
	public String toString() {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("toString()",
					"Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// Each value is read through the public getters, so every field goes through the handle
		// guard and a native call. The text starts with "{" and ends with "}" plus a newline, for
		// example "{BaseValue = 0.0,Expression = POP,...,GraduatedMode = X}".
		StringBuffer sb = new StringBuffer();

		sb.append("{BaseValue = ");
		sb.append(getBaseValue());
		sb.append(",Expression = ");
		sb.append(getExpression());
		sb.append(",IsFlowEnabled = ");
		sb.append(isFlowEnabled());
		sb.append(",IsLeaderLineDisplayed = ");
		sb.append(isLeaderLineDisplayed());
		sb.append(",IsNegativeDisplayed = ");
		sb.append(isNegativeDisplayed() );
		sb.append(",IsZeroDisplayed = ");
		sb.append(isZeroDisplayed());
		sb.append(",OffsetX = ");
		sb.append(getOffsetX());
		sb.append(",OffsetY = ");
		sb.append(getOffsetY());

		sb.append(",GraduatedMode = ");
		// Prints the enum constant name rather than its native integer code.
		sb.append(getGraduatedMode().name());
		sb.append("}\n");
		return sb.toString();
	}

	/**
	 * 清除当前 ThemeGraduatedSymbol 对象所占用的资源。
	 */

	public void dispose() {

		// Wrappers built with disposable set to false refuse disposal, so only an owning wrapper
		// can delete the native object.
		if (!getIsDisposable()) {
			String message = InternalResource.loadString("dispose()",
					"Handle_UndisposableObject",
					"mapping_resources");
			throw new UnsupportedOperationException(message);
		}
		// A second dispose() finds a zero handle and does nothing, so repeated calls are harmless.
		if (getHandle() != 0) {
			ThemeGraduatedSymbolNative.jni_Delete(getHandle());
			// Runs after the native delete and also empties the style cache through the override
			// below.
			clearHandle();
		}
	}

	/**
	 * 使用默认参数创建一个等级符号专题图。
	 * 
	 * @param dataset
	 *            设置等级符号专题图的数据集对象。
	 * @param rangeExpression
	 *            等级符号专题图的公式字符串，一般都是字段名。
	 * @param graduatedMode
	 *            等级符号专题图的显示模式。显示模式通过{@link GraduatedMode} 指定。
	 * @return 根据指定的参数创建的等级符号专题图。
	 */
	public static ThemeGraduatedSymbol makeDefault(DatasetVector dataset, String rangeExpression,
			GraduatedMode graduatedMode) {

		if (dataset == null) {
			String message = InternalResource.loadString("dataset", 
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// The dataset handle is read first so that a disposed dataset is reported separately from
		// a null one.
		long datasetHandle = InternalHandle.getHandle(dataset);

		if (datasetHandle == 0) {
			String message = InternalResource.loadString("dataset", 
					"Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// The expression must contain a non-whitespace character; it is passed to native code
		// unchanged, untrimmed.
		if (rangeExpression == null || rangeExpression.trim().length() == 0) {
			String message = InternalResource.loadString("rangeExpression", 
					"Global_StringIsNullOrEmpty",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		if (graduatedMode == null) {
			String message = InternalResource.loadString("graduatedMode", 
					"Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// The native factory gets only the dataset and the expression; the mode is applied
		// afterwards through setGraduatedMode.
		long handleValue = ThemeGraduatedSymbolNative.jni_MakeDefault(datasetHandle,
				rangeExpression);
		ThemeGraduatedSymbol result = null;

		// When the native factory returns a zero handle, the method returns null instead of
		// throwing, so callers must check the result.
		if (handleValue != 0) {
			// Created as disposable, so the caller owns the new native object and is responsible
			// for disposing it.
			result = new ThemeGraduatedSymbol(handleValue, true);
			result.setGraduatedMode(graduatedMode);
		}

		return result;
	}

	/**
	 * For each cached style wrapper, calls InternalGeoStyle.clearHandle and then nulls the field,
	 * so the next getter builds a new wrapper from whatever handle the native theme now holds.
	 */
	private void clearLocalVariable() {
		if (m_leaderLineStyle != null) {
			InternalGeoStyle.clearHandle(m_leaderLineStyle);
			m_leaderLineStyle = null;
		}
		if (m_negativeStyle != null) {
			InternalGeoStyle.clearHandle(m_negativeStyle);
			m_negativeStyle = null;
		}

		if (m_positiveStyle != null) {
			InternalGeoStyle.clearHandle(m_positiveStyle);
			m_positiveStyle = null;
		}

		if (m_zeroStyle != null) {
			InternalGeoStyle.clearHandle(m_zeroStyle);
			m_zeroStyle = null;
		}

	}

	@Override
	protected void clearHandle() {
		// The cache is emptied before the handle is set to zero, so no cached wrapper outlives the
		// native theme it was taken from.
		clearLocalVariable();
		setHandle(0);
	}
}
