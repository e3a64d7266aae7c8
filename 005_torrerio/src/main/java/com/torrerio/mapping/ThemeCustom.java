/*
 * Custom theme whose styles are each stored in the native object as a string expression: fill back
 * and fore colors, gradient angle, offsets and mode, opacity, fill symbol, line color, symbol and
 * width, and marker size, angle and symbol, plus an ARGB color-mode flag. Each getter checks the
 * handle and reads from ThemeCustomNative. Each setter checks the handle and writes while holding
 * m_lock, which may be a layer's lock. The public constructors create or clone a native object the
 * wrapper owns and may dispose. The package constructor wraps an existing handle with a
 * caller-chosen disposable flag, and Theme.createInstance passes false. The deprecated offset
 * accessors only delegate to their Ratio counterparts.
 */
package com.torrerio.mapping;

/**
 * <p>
 * 自定义的专题图
 * </p>
 */
public class ThemeCustom extends Theme {

	/**
	 * 创建自定义专题图对象。
	 */
	public ThemeCustom() {
		// The native object is created here and marked disposable, so dispose may delete it later.
		setHandle(ThemeCustomNative.jni_New(), true);
	}
	
	/**
	 * Rejects a null source and a disposed source, each with IllegalArgumentException. Otherwise
	 * the native object is cloned, so the new wrapper owns a separate copy and later changes to
	 * either theme do not reach the other.
	 */
	public ThemeCustom(ThemeCustom themeCustom){
		if (themeCustom == null) {
			String err = InternalResource.loadString("themeCustom", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(err);
		}

		long handle = themeCustom.getHandle();
		if (handle == 0) {
			String err = InternalResource.loadString("themeCustom", "Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(err);
		}

		setHandle(ThemeCustomNative.jni_Clone(handle), true);
		// The source is passed here after jni_Clone, so it stays referenced until the clone call
		// has returned.
		InternalHandleDisposable.makeSureNativeObjectLive(themeCustom);
	}

	/**
	 * 重写toString 方法，返回字符串形式表示当前ThemeCustom的各项属性
	 * 
	 * @return 返回当前自定义专题图对象的各项属性，字符串的形式返回。
	 */
	@Override
	public String toString() {
		// Each getter below calls native code, so a disposed theme makes toString throw
		// IllegalStateException. The output has the form {Name="value",...}; for example, a back
		// color of RED gives FillBackColorExpression="RED". A null expression appears as null, and
		// the ARGB flag is not included.
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("{");
		strBuf.append("FillBackColorExpression=\"");
		strBuf.append(getFillBackColorExpression());
		strBuf.append("\",");
		strBuf.append("FillForeColorExpression=\"");
		strBuf.append(getFillForeColorExpression());
		strBuf.append("\",");
		strBuf.append("FillGradientAngleExpression=\"");
		strBuf.append(getFillGradientAngleExpression());
		strBuf.append("\",");
		strBuf.append("FillGradientOffsetXExpression=\"");
		// The deprecated getter is used here, so the label keeps the name
		// FillGradientOffsetXExpression while the value comes from the Ratio getter.
		strBuf.append(getFillGradientOffsetXExpression());
		strBuf.append("\",");
		strBuf.append("FillGradientOffsetYExpression=\"");
		strBuf.append(getFillGradientOffsetYExpression());
		strBuf.append("\",");
		strBuf.append("FillGradientModeExpression=\"");
		strBuf.append(getFillGradientModeExpression());
		strBuf.append("\",");
		strBuf.append("FillOpaqueRateExpression=\"");
		strBuf.append(getFillOpaqueRateExpression());
		strBuf.append("\",");
		strBuf.append("FillSymbolIDExpression=\"");
		strBuf.append(getFillSymbolIDExpression());
		strBuf.append("\",");
		strBuf.append("LineColorExpression=\"");
		strBuf.append(getLineColorExpression());
		strBuf.append("\",");
		strBuf.append("LineSymbolIDExpression=\"");
		strBuf.append(getLineSymbolIDExpression());
		strBuf.append("\",");
		strBuf.append("LineWidthExpression=\"");
		strBuf.append(getLineWidthExpression());
		strBuf.append("\",");
		strBuf.append("MarkerAngleExpression=\"");
		strBuf.append(getMarkerAngleExpression());
		strBuf.append("\",");
		strBuf.append("MarkerSizeExpression=\"");
		strBuf.append(getMarkerSizeExpression());
		strBuf.append("\",");
		strBuf.append("MarkerSymbolIDExpression=\"");
		strBuf.append(getMarkerSymbolIDExpression());
		// The last entry closes its quote without a comma before the brace.
		strBuf.append("\"");
		strBuf.append("}");

		return strBuf.toString();

	}
	
	

	/**
	 * The disposable check runs before the handle check. A wrapper built with disposable false
	 * therefore throws even when its handle is already zero, while an owned wrapper that was
	 * already disposed simply returns.
	 */
	public void dispose(){
		if (!getIsDisposable()) {
			String err = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "mapping_resources");
			throw new UnsupportedOperationException(err);
		}

		if (getHandle() == 0) {
			return;
		}
		ThemeCustomNative.jni_Delete(getHandle());
		// Resetting the handle to zero makes every later accessor fail its guard instead of
		// passing the deleted native object.
		setHandle(0, true);
	}

	/**
	 * 用于设置或获取字段（风格）的背景色。
	 * 
	 * @return 返回字段（风格）的背景色
	 */
	public String getFillBackColorExpression() {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("getFillBackColorExpression()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(err);
		}

		// Reads do not take m_lock; only the setters lock it.
		return ThemeCustomNative.jni_GetFillBackColorExpression(getHandle());
	}

	/**
	 * 用于设置或获取字段（风格）的背景色。
	 * 
	 * @param value
	 *            字段（风格）的背景色。
	 */
	public void setFillBackColorExpression(String value) {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("setFillBackColorExpression(String value)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(err);
		}

		// Holding the lock serializes this write with the other setters, and with the layer when
		// the lock came from createInstance. The native setter takes the value first and the
		// handle second.
		m_lock.lock();
		ThemeCustomNative.jni_SetFillBackColorExpression(value, getHandle());
		m_lock.unlock();
	}

	/**
	 * 用于设置或获取要素的前景色。
	 * 
	 * @return 返回要素的前景色。
	 */
	public String getFillForeColorExpression() {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("getFillForeColorExpression()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(err);
		}

		return ThemeCustomNative.jni_GetFillForeColorExpression(getHandle());
	}

	/**
	 * 用于设置或获取要素的前景色。
	 * 
	 * @param value
	 *            要素的前景色
	 */
	public void setFillForeColorExpression(String value) {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("setFillForeColorExpression(String value)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(err);
		}

		m_lock.lock();
		// The value is forwarded as given, null included; Java does no parsing or checking of the
		// expression.
		ThemeCustomNative.jni_SetFillForeColorExpression(value, getHandle());
		m_lock.unlock();
	}

	/**
	 * 获取填充渐变的角度表达式。
	 * 
	 * @return 返回填充渐变的角度表达式。
	 */
	public String getFillGradientAngleExpression() {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("getFillGradientAngleExpression()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(err);
		}

		return ThemeCustomNative.jni_GetFillGradientAngleExpression(getHandle());
	}

	/**
	 * 设置填充渐变的角度表达式。
	 * 
	 * @param value
	 *            填充渐变的角度
	 */
	public void setFillGradientAngleExpression(String value) {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("setFillGradientAngleExpression(String value)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(err);
		}

		m_lock.lock();
		// The angle is kept as an expression string, so no numeric range is enforced on the Java
		// side.
		ThemeCustomNative.jni_SetFillGradientAngleExpression(value, getHandle());
		m_lock.unlock();
	}
	
	/**
	 * 已过时，建议使用 getFillGradientOffsetRatioXExpression 方法替代。
	 * 获取填充渐变的 X 方向偏移率表达式。
	 * 
	 * @return 返回填充渐变的 X 方向偏移率表达式。
	 */
	@Deprecated
	public String getFillGradientOffsetXExpression() {
		// Only forwards, so the handle check and native read happen in the Ratio method.
		return getFillGradientOffsetRatioXExpression();
	}
	

	/**
	 * 获取填充渐变的 X 方向偏移率表达式。
	 * 
	 * @return 返回填充渐变的 X 方向偏移率表达式。
	 */
	public String getFillGradientOffsetRatioXExpression() {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("getFillGradientOffsetXExpression()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(err);
		}

		// The error text uses the old method name, so the message is the same whichever of the two
		// getters was called.
		return ThemeCustomNative.jni_GetFillGradientOffsetXExpression(getHandle());
	}
	
	/**
	 * 已过时，建议使用 setFillGradientOffsetRatioXExpression 方法替代。
	 * 设置填充渐变的 X 方向偏移率表达式。
	 * 
	 * @param value
	 *            填充渐变的 X 方向偏移率表达式。
	 */
	@Deprecated
	public void setFillGradientOffsetXExpression(String value) {
		// Only forwards, so locking and the handle check happen in the Ratio setter.
		setFillGradientOffsetRatioXExpression(value);
	}

	/**
	 * 设置填充渐变的 X 方向偏移率表达式。
	 * 
	 * @param value
	 *            填充渐变的 X 方向偏移率表达式。
	 */
	public void setFillGradientOffsetRatioXExpression(String value) {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("setFillGradientOffsetXExpression(String value)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(err);
		}

		m_lock.lock();
		// Writes the same native value that the deprecated X setter also reaches.
		ThemeCustomNative.jni_SetFillGradientOffsetXExpression(value, getHandle());
		m_lock.unlock();
	}

	/**
	 * 已过时，建议使用 getFillGradientOffsetRatioYExpression 方法替代。
	 * 获取填充渐变的 Y 方向偏移率表达式。
	 * 
	 * @return 返回填充渐变的 Y 方向偏移率表达式。
	 */
	@Deprecated
	public String getFillGradientOffsetYExpression() {
		// Only forwards to the Ratio getter for Y.
		return getFillGradientOffsetRatioYExpression();
	}

	/**
	 * 获取填充渐变的 Y 方向偏移率表达式。
	 * 
	 * @return 返回填充渐变的 Y 方向偏移率表达式。
	 */
	public String getFillGradientOffsetRatioYExpression() {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("getFillGradientOffsetYExpression()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(err);
		}

		return ThemeCustomNative.jni_GetFillGradientOffsetYExpression(getHandle());
	}
	
	/**
	 * 已过时，建议使用 setFillGradientOffsetRatioYExpression 方法替代。
	 * 设置填充渐变的 Y 方向偏移率表达式。
	 * 
	 * @param value
	 *            填充渐变的 Y 方向偏移率表达式。
	 */
	@Deprecated
	public void setFillGradientOffsetYExpression(String value) {
		// Only forwards to the Ratio setter for Y, so both names change one native value.
		setFillGradientOffsetRatioYExpression(value);
	}
	
	/**
	 * 设置填充渐变的 Y 方向偏移率表达式。
	 * 
	 * @param value
	 *            填充渐变的 Y 方向偏移率表达式。
	 */
	public void setFillGradientOffsetRatioYExpression(String value) {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("setFillGradientOffsetYExpression(String value)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(err);
		}

		m_lock.lock();
		// The error text above uses the deprecated name, so the message is the same from either
		// entry.
		ThemeCustomNative.jni_SetFillGradientOffsetYExpression(value, getHandle());
		m_lock.unlock();
	}

	/**
	 * 获取填充渐变的模式表达式。
	 * 
	 * @return 返回填充渐变的模式表达式。
	 */
	public String getFillGradientModeExpression() {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("getFillGradientModeExpression(String value)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(err);
		}

		return ThemeCustomNative.jni_GetFillGradientModeExpression(getHandle());
	}

	/**
	 * 用于设置或获取渐变模式。
	 * 
	 * @param value
	 *            渐变模式
	 */
	public void setFillGradientModeExpression(String value) {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("setFillGradientModeExpression(String value)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(err);
		}

		m_lock.lock();
		// The mode is passed as a string, not as an enum, so Java accepts any text.
		ThemeCustomNative.jni_SetFillGradientModeExpression(value, getHandle());
		m_lock.unlock();
	}

	/**
	 * 获取要素的风格透明度。
	 * 
	 * @return 返回要素的风格透明度。
	 */
	public String getFillOpaqueRateExpression() {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("getFillOpaqueRateExpression()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(err);
		}

		return ThemeCustomNative.jni_GetFillOpaqueRateExpression(getHandle());
	}

	/**
	 * 用于设置或获取要素的风格透明度。
	 * 
	 * @param value
	 *            表示要素风格透明度。
	 */
	public void setFillOpaqueRateExpression(String value) {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("setFillOpaqueRateExpression(String value)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(err);
		}

		m_lock.lock();
		// The opacity rate is also kept as an expression string with no Java-side range check.
		ThemeCustomNative.jni_SetFillOpaqueRateExpression(value, getHandle());
		m_lock.unlock();
	}

	/**
	 * 用于设置或获取填充风格的风格 ID。
	 * 
	 * @return 填充风格的风格 ID。
	 */
	public String getFillSymbolIDExpression() {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("getFillSymbolIDExpression()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(err);
		}

		return ThemeCustomNative.jni_GetFillSymbolIDExpression(getHandle());
	}

	/**
	 * 用于设置或获取填充风格的风格 ID。
	 * 
	 * @param value
	 *            填充风格的风格 ID。
	 */
	public void setFillSymbolIDExpression(String value) {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("setFillSymbolIDExpression(String value)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(err);
		}

		m_lock.lock();
		// The symbol ID goes in as an expression string rather than a number.
		ThemeCustomNative.jni_SetFillSymbolIDExpression(value, getHandle());
		m_lock.unlock();

	}

	/**
	 * 用于设置或获取要素的线颜色。
	 * 
	 * @return 要素的线颜色
	 */
	public String getLineColorExpression() {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("getLineColorExpression()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(err);
		}

		return ThemeCustomNative.jni_GetLineColorExpression(getHandle());
	}

	/**
	 * 用于设置或获取要素的线颜色。
	 * 
	 * @param value
	 *            要素的线颜色
	 */
	public void setLineColorExpression(String value) {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("setLineColorExpression(String value)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(err);
		}

		m_lock.lock();
		// Same locking pattern and argument order as the other expression setters.
		ThemeCustomNative.jni_SetLineColorExpression(value, getHandle());
		m_lock.unlock();
	}

	/**
	 * 用于设置或获取线风格的风格 ID。
	 * 
	 * @return 线风格的风格 ID。
	 */
	public String getLineSymbolIDExpression() {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("getLineSymbolIDExpression()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(err);
		}
		return ThemeCustomNative.jni_GetLineSymbolIDExpression(getHandle());
	}

	/**
	 * 用于设置或获取线风格的风格 ID。
	 * 
	 * @param value
	 *            线风格的风格 ID。
	 */
	public void setLineSymbolIDExpression(String value) {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("setLineSymbolIDExpression(String value)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(err);
		}

		m_lock.lock();
		ThemeCustomNative.jni_SetLineSymbolIDExpression(value, getHandle());
		m_lock.unlock();
	}

	/**
	 * 用于设置或获取要素的线宽。
	 * 
	 * @return 要素的线宽。
	 */
	public String getLineWidthExpression() {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("getLineWidthExpression()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(err);
		}

		return ThemeCustomNative.jni_GetLineWidthExpression(getHandle());
	}

	/**
	 * 用于设置或获取要素的线宽。
	 * 
	 * @param value
	 *            要素的线宽。
	 */
	public void setLineWidthExpression(String value) {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("setLineWidthExpression(String value)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(err);
		}
		m_lock.lock();
		// The width is an expression string, so units and range are left to the native side.
		ThemeCustomNative.jni_SetLineWidthExpression(value, getHandle());
		m_lock.unlock();

	}

	/**
	 * 获取点要素的大小。
	 * 
	 * @return 要素的大小。
	 */
	public String getMarkerSizeExpression() {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("getMarkerSizeExpression()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(err);
		}

		return ThemeCustomNative.jni_GetMarkerSizeExpression(getHandle());
	}

	/**
	 * 设置点要素的大小。
	 * 
	 * @param value
	 *            要素的大小。
	 */
	public void setMarkerSizeExpression(String value) {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("setMarkerSizeExpression(String value)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(err);
		}

		m_lock.lock();
		// Writes the marker size under the shared lock, like every other setter.
		ThemeCustomNative.jni_SetMarkerSizeExpression(value, getHandle());
		m_lock.unlock();
	}

	/**
	 * 获取点要素的风格角度表达式。
	 * 
	 * @return 返回点要素的风格角度表达式。
	 */
	public String getMarkerAngleExpression() {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("getMarkerAngleExpression()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(err);
		}

		return ThemeCustomNative.jni_GetMarkerAngleExpression(getHandle());
	}

	/**
	 * 设置点要素的风格角度表达式。
	 * 
	 * @param value
	 *            要素的风格角度表达式。
	 */
	public void setMarkerAngleExpression(String value) {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("setMarkerAngleExpression(String value)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(err);
		}
		m_lock.lock();
		// Writes the marker angle under the shared lock, like every other setter.
		ThemeCustomNative.jni_SetMarkerAngleExpression(value, getHandle());
		m_lock.unlock();
	}

	/**
	 * 获取要素的风格 ID。
	 * 
	 * @return 要素的风格 ID。
	 */
	public String getMarkerSymbolIDExpression() {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("getMarkerSymbolIDExpression()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(err);
		}

		return ThemeCustomNative.jni_GetMarkerSymbolIDExpression(getHandle());
	}

	/**
	 * 设置要素的风格 ID。
	 * 
	 * @param value
	 *            表示要素的风格 ID。
	 */
	public void setMarkerSymbolIDExpression(String value) {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("setMarkerSymbolIDExpression(String value)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(err);
		}
		m_lock.lock();
		// Writes the marker symbol ID under the shared lock, like every other setter.
		ThemeCustomNative.jni_SetMarkerSymbolIDExpression(value, getHandle());
		m_lock.unlock();
	}

	/**
	 * 是否使用 ARGB 颜色模式。
	 * 
	 * @return 如果使用 ARGB 颜色模式，则返回 true，否则返回 false。
	 */
	public boolean getIsColorModeARGB() {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("getIsColorModeARGB()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(err);
		}

		// This flag is a boolean held natively, unlike the string expressions, and toString does
		// not include it.
		return ThemeCustomNative.jni_GetIsColorModeARGB(getHandle());
	}

	/**
	 * 设置是否使用 ARGB 颜色模式。
	 * 
	 * @param value
	 *            如果设置为 true，则使用 ARGB 颜色模式，否则不使用。
	 */
	public void setIsColorModeARGB(boolean value) {
		if (getHandle() == 0) {
			String err = InternalResource.loadString("setIsColorModeARGB(boolean value)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(err);
		}
		m_lock.lock();
		// Unlike the expression setters, this native call takes the handle first and the value
		// second.
		ThemeCustomNative.jni_SetIsColorModeARGB(getHandle(), value);
		m_lock.unlock();
	}
	
	/**
	 * 由已有句柄构造对象，仅供包内使用。
	 */
	ThemeCustom(long handle, boolean disposable) {
		// Wraps an existing native object without creating or cloning one. The disposable flag
		// decides whether dispose may delete it, and Theme.createInstance passes false.
		setHandle(handle, disposable);
	}

}
