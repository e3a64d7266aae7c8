/*
 * Wraps a native hypsometric (layered color) setting that the constructor creates through jni_New
 * and dispose frees. Each getter and setter first checks that the handle is non-zero and throws
 * IllegalStateException otherwise. Most properties are read and written straight through
 * HypsometricSettingNative. Line color and coverage region are also cached in Java fields, and
 * their getters return the cached values instead of querying native code. The color table crosses
 * the boundary as parallel arrays of keys and packed ARGB ints, and mode enums travel as ints
 * through value() and InternalEnum.parseUGCValue.
 */
package com.torrerio.realspace;

import com.torrerio.data.Geometry;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * <p>
 * 分层设色接口
 * </p>
 */
public class HypsometricSetting extends InternalHandleDisposable {

	/**
	 * Opaque cyan (red 0, green 255, blue 255, alpha 255). getLineColor returns this object until
	 * setLineColor replaces it.
	 */
	private Color m_lineColor = new Color(0, 255, 255, 255);

	/**
	 * Cached clone of the last accepted coverage region; it stays null until setCoverageRegion
	 * succeeds.
	 */
	private Geometry m_coverageRegion = null;

	public HypsometricSetting() {
		// The native object is created here, and passing true to setHandle registers this wrapper
		// as its owner. dispose releases it.
		setHandle(HypsometricSettingNative.jni_New(), true);
	}

	/**
	 * 获取颜色插值的间隔
	 * 
	 * @return 颜色插值的间隔
	 */
	public double getInterval() {
		// A zero handle means dispose has run. Every getter and setter checks this first and
		// throws IllegalStateException.
		if (getHandle() == 0) {
			// 获取颜色插值的间隔。
			String message = InternalResource.loadString("getInterval()",

			"Handle_ObjectHasBeenDisposed",

			"realspace_resources");
			throw new IllegalStateException(message);
		}

		return HypsometricSettingNative.jni_GetInterval(getHandle());
	}

	/**
	 * 设置颜色插值的间隔
	 * 
	 * @param interval
	 *            颜色插值的间隔
	 */
	public void setInterval(double interval) {
		if (getHandle() == 0) {
			// 设置颜色插值的间隔。
			String message = InternalResource.loadString("setInterval()",

			"Handle_ObjectHasBeenDisposed",

			"realspace_resources");
			throw new IllegalStateException(message);
		}

		// There is no check on the interval's sign or size; the value goes to native code as
		// given.
		HypsometricSettingNative.jni_SetInterval(getHandle(), interval);
	}

	/**
	 * 获取分层边线颜色
	 * 
	 * @return 分层边线颜色
	 */
	public Color getLineColor() {
		if (getHandle() == 0) {
			// 获取分层边线颜色。
			String message = InternalResource.loadString("getLineColor()",

			"Handle_ObjectHasBeenDisposed",

			"realspace_resources");
			throw new IllegalStateException(message);
		}

		// Returns the cached Color, not a native value, so it reflects only what setLineColor
		// stored through this wrapper.
		return m_lineColor;
	}

	/**
	 * 
	 * 设置分层边线颜色
	 * 
	 * @param lineColor
	 *            分层边线颜色
	 */
	public void setLineColor(Color lineColor) {
		if (getHandle() == 0) {
			// 设置分层边线颜色。
			String message = InternalResource.loadString("setLineColor()",

			"Handle_ObjectHasBeenDisposed",

			"realspace_resources");
			throw new IllegalStateException(message);
		}

		// getRGB packs alpha, red, green and blue into one int. Opaque red is 0xFFFF0000 (-65536),
		// which sign-extends into the long parameter. The Color is cached only after the native
		// call returns.
		HypsometricSettingNative.jni_SetLineColor(getHandle(),
				lineColor.getRGB());
		m_lineColor = lineColor;
	}

	/**
	 * 获取分层色彩覆盖范围
	 * 
	 * @return 分层色彩覆盖范围
	 */
	public Geometry getCoverageRegion() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getCoverageRegion()",

			"Handle_ObjectHasBeenDisposed",

			"realspace_resources");
			throw new IllegalStateException(message);
		}

		return m_coverageRegion;
	}

	/**
	 * 
	 * 设置分层色彩覆盖范围
	 * 
	 * @param coverageRegion
	 *            分层色彩覆盖范围
	 */
	public void setCoverageRegion(Geometry coverageRegion) {
		if (getHandle() == 0) {
			// 设置分层颜色的覆盖区域。
			String message = InternalResource.loadString("setCoverageRegion()",
					"Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		} else if (coverageRegion == null) {
			String message = InternalResource.loadString("geometry",
					"Global_ArgumentNull",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		} else {
			if (InternalHandle.getHandle(coverageRegion) != 0) {
				// Native code receives a clone flagged not disposable. The cache then stores a
				// further clone of that clone, not temp itself.
				Geometry temp = coverageRegion.clone();
				InternalHandleDisposable.setIsDisposable(temp, false);
				long geometryHandle = InternalHandle.getHandle(temp);

				HypsometricSettingNative.jni_SetCoverRegion(getHandle(),
						geometryHandle);
				m_coverageRegion = temp.clone();
			}
		}
	}

	/**
	 * 获取分层色彩的透明度。
	 * 
	 * @return 分层色彩的透明度。
	 */
	public double getOpacity() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getOpacity()",

			"Handle_ObjectHasBeenDisposed",

			"realspace_resources");
			throw new IllegalStateException(message);
		}

		return HypsometricSettingNative.jni_GetOpacity(getHandle());
	}

	/**
	 * 
	 * 设置分层色彩的透明度。
	 * 
	 * @param opacity
	 *            需要设置的透明度
	 */
	public void setOpacity(double opacity) {
		if (getHandle() == 0) {
			// 出错，无法设置该属性。
			String message = InternalResource.loadString("setOpacity()",

			"Handle_ObjectHasBeenDisposed",

			"realspace_resources");
			throw new IllegalStateException(message);
		}

		// Forwarded with no range check.
		HypsometricSettingNative.jni_SetOpacity(getHandle(), opacity);
	}

	/**
	 * 获取要显示的海拔最小值
	 * 
	 * @return 要显示的海拔最小值
	 */
	public double getMinVisibleAltitude() {
		if (getHandle() == 0) {
			// 获取要显示的海拔的最小值。
			String message = InternalResource.loadString(
					"getMinVisibleAltitude()",

					"Handle_ObjectHasBeenDisposed",

					"realspace_resources");
			throw new IllegalStateException(message);
		}

		return HypsometricSettingNative.jni_GetMinVisibleValue(getHandle());
	}

	/**
	 * 设置要显示海拔最小值
	 * 
	 * @param minVisibleAltitude
	 *            要显示的海拔最小值
	 */
	public void setMinVisibleAltitude(double minVisibleAltitude) {
		if (getHandle() == 0) {
			// 设置要显示的海拔的最小值。
			String message = InternalResource.loadString(
					"setMinVisibleAltitude()",

					"Handle_ObjectHasBeenDisposed",

					"realspace_resources");
			throw new IllegalStateException(message);
		}

		// Minimum and maximum are set independently; nothing here keeps the minimum below the
		// maximum.
		HypsometricSettingNative.jni_SetMinVisibleValue(getHandle(),
				minVisibleAltitude);
	}

	/**
	 * 获取要显示的海拔最大值
	 * 
	 * @return 要显示的海拔最大值
	 */
	public double getMaxVisibleAltitude() {
		if (getHandle() == 0) {
			// 获取要显示的海拔的最大值。
			String message = InternalResource.loadString(
					"getMaxVisibleAltitude()",

					"Handle_ObjectHasBeenDisposed",

					"realspace_resources");
			throw new IllegalStateException(message);
		}

		return HypsometricSettingNative.jni_GetMaxVisibleValue(getHandle());
	}

	/**
	 * 设置要显示的海拔最大值
	 * 
	 * @param maxVisibleAltitude
	 *            要显示的海拔最大值
	 */
	public void setMaxVisibleAltitude(double maxVisibleAltitude) {
		if (getHandle() == 0) {
			// 设置要显示的海拔的最大值。
			String message = InternalResource.loadString(
					"setMaxVisibleAltitude()",

					"Handle_ObjectHasBeenDisposed",

					"realspace_resources");
			throw new IllegalStateException(message);
		}

		HypsometricSettingNative.jni_SetMaxVisibleValue(getHandle(),
				maxVisibleAltitude);
	}

	/**
	 * <p>
	 * 设置颜色字典表。
	 * </p>
	 * <p>
	 * 该方法设置颜色字典表。需要用户提供键值对的高程字典和颜色字典。
	 * </p>
	 * 
	 * @param colorTable
	 *            颜色字典表。
	 */
	public void setColorDictTable(HashMap<Double, Color> colorTable) {
		if (getHandle() == 0) {
			// 设置颜色插值的表。
			String message = InternalResource.loadString(
					"setColorDictTable()",

					"Handle_ObjectHasBeenDisposed",

					"realspace_resources");
			throw new IllegalStateException(message);
		}

		// Converts the map into parallel arrays. HashMap iteration order is unspecified, but
		// Keys[i] and Colors[i] come from the same entry, so pairs stay aligned. For {100.0 →
		// opaque blue}, the arrays are [100.0] and [0xFF0000FF]. The map and each color must be
		// non-null, because size() and getRGB() are called on them.
		int length = colorTable.size();
		double[] Keys = new double[length];
		int[] Colors = new int[length];
		Color ColorTemp = null;
		Iterator<Map.Entry<Double, Color>> it = colorTable.entrySet().iterator();

		for (int i = 0; i < length; i++) {
			Map.Entry<Double, Color> entry = it.next();
			Keys[i] = entry.getKey();
			ColorTemp = entry.getValue();
			Colors[i] = ColorTemp.getRGB();
		}
		HypsometricSettingNative.jni_SetColorDictTable(getHandle(), Keys,
				Colors);
	}

	/**
	 * 获取颜色字典表
	 * 
	 * @return 颜色字典表。
	 */
	public HashMap<Double, Color> getColorDictTable() {
		if (getHandle() == 0) {
			// 获取分层设色的颜色字典。
			String message = InternalResource.loadString(
					"getColorDictTable()", "Handle_ObjectHasBeenDisposed",

					"realspace_resources");
			throw new IllegalStateException(message);
		}

		HashMap<Double, Color> tempHash = new HashMap<Double, Color>();
		// Keys and packed colors arrive as two arrays matched by position. The loop runs over
		// Keys.length and reads ColorsTemp at the same index.
		double[] Keys = HypsometricSettingNative.jni_GetColorTable_Keys(getHandle());
		int[] ColorsTemp = HypsometricSettingNative.jni_GetColotTable_Colors(getHandle());
		Color[] ColorTemp = new Color[ColorsTemp.length];

		for (int i = 0; i < Keys.length; i++) {
			// The true flag keeps the alpha byte, so 0x80FF0000 becomes red with alpha 128. A
			// repeated key overwrites the earlier entry in the map.
			ColorTemp[i] = new Color(ColorsTemp[i], true);
			tempHash.put(Keys[i], ColorTemp[i]);
		}
		return tempHash;
	}

	/**
	 * 获取分层渲染模式
	 * 
	 * @return 分层渲染模式
	 */
	public DisplayMode getDisplayMode() {
		if (getHandle() == 0) {
			// 获取分层设色的模式。
			String message = InternalResource.loadString("getDisplayMode()",

			"Handle_ObjectHasBeenDisposed",

			"realspace_resources");
			throw new IllegalStateException(message);
		}

		// The native int is mapped back to a DisplayMode constant. setDisplayMode sends
		// mode.value(), so a null mode throws NullPointerException there.
		int uDisPlayMode = HypsometricSettingNative.jni_GetDisplayMode(getHandle());
		return (DisplayMode) InternalEnum.parseUGCValue(DisplayMode.class,
				uDisPlayMode);
	}

	/**
	 * 设置分层渲染模式
	 * 
	 * @param mode
	 *            分层渲染模式
	 */
	public void setDisplayMode(DisplayMode mode) {
		if (getHandle() == 0) {
			// 设置分层设色的模式。
			String message = InternalResource.loadString(
					"setDisplayMode()", "Handle_ObjectHasBeenDisposed",

					"realspace_resources");
			throw new IllegalStateException(message);
		}

		HypsometricSettingNative.jni_SetDisplayMode(getHandle(), mode.value());
	}

	/**
	 * 获取分层分析模式
	 * 
	 * @return 分层分析模式
	 */
	public AnalysisMode getAnalysisMode() {
		if (getHandle() == 0) {
			// 获取分层设色的分析模式。
			String message = InternalResource.loadString("getAnalysisMode()",

			"Handle_ObjectHasBeenDisposed",

			"realspace_resources");
			throw new IllegalStateException(message);
		}

		int uAnalystMode = HypsometricSettingNative.jni_GetAnalstMode(getHandle());
		return (AnalysisMode) InternalEnum.parseUGCValue(AnalysisMode.class,
				uAnalystMode);
	}

	/**
	 * 设置分层分析模式
	 * 
	 * @param mode
	 *            分层分析模式
	 */
	public void setAnalysisMode(AnalysisMode mode) {
		if (getHandle() == 0) {
			// 设置分层设色的分析模式。
			String message = InternalResource.loadString("setAnalysisMode()",

			"Handle_ObjectHasBeenDisposed",

			"realspace_resources");
			throw new IllegalStateException(message);
		}
		HypsometricSettingNative.jni_SetAnalstMode(getHandle(), mode.value());
	}

	/**
	 * 获取分层的过滤模式
	 * 
	 * @return 分层的过滤模式
	 */
	public FilteringMode getFilteringMode() {
		if (getHandle() == 0) {
			// 获取分层设色的过滤模式。
			String message = InternalResource.loadString("getFilteringMode()",

			"Handle_ObjectHasBeenDisposed",

			"realspace_resources");
			throw new IllegalStateException(message);
		}

		int uFilteringMode = HypsometricSettingNative.jni_GetFilteringMode(getHandle());
		return (FilteringMode) InternalEnum.parseUGCValue(FilteringMode.class,
				uFilteringMode);
	}

	/**
	 * 设置分层的过滤模式
	 * 
	 * @param mode
	 *            分层的过滤模式
	 */
	public void setFilteringMode(FilteringMode mode) {
		if (getHandle() == 0) {
			// 设置分层设色的过滤模式。
			String message = InternalResource.loadString(
					"setFilteringMode()", "Handle_ObjectHasBeenDisposed",

					"realspace_resources");
			throw new IllegalStateException(message);
		}

		HypsometricSettingNative.jni_SetFilteringMode(getHandle(), mode.value());
	}

	/**
	 * 释放分层设色参数的资源
	 */
	public void dispose() {
		// Deletes the native object only when a handle exists, then zeroes it. A second dispose
		// therefore does nothing, and every later getter or setter throws IllegalStateException.
		if (getHandle() != 0) {
			HypsometricSettingNative.jni_Delete(getHandle());
		}
		setHandle(0);
	}
}
