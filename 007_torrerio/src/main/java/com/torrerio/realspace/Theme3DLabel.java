/*
 * Wraps a native 3D label theme and passes label expression, uniform text style, numeric precision
 * and custom-style settings through ThemeLabel3DNative. Every accessor except getCustomStyle and
 * toString first checks for a zero handle and throws IllegalStateException. The uniform text style
 * wrapper is cached on first read, and clearHandle clears that wrapper's handle along with this
 * object's. The custom style is kept both in a Java field and, by handle, on the native side.
 */
package com.torrerio.realspace;

import com.torrerio.data.TextStyle;

public class Theme3DLabel extends Theme3D {
	
	/**
	 * Holds the last value applied by setCustomStyle. getCustomStyle returns this field rather
	 * than reading native state, so it is null on new, copied or handle-wrapped objects until
	 * setCustomStyle is called.
	 */
	LabelCustomStyle labelCustomStyle;
	
	public Theme3DLabel() {
		long theme3DLabelHandle = ThemeLabel3DNative.jni_New(); 
		// Owning handle, so dispose deletes this native object.
		setHandle(theme3DLabelHandle, true);
	}
	
	/**
	 * 拷贝构造函数。
	 * 
	 * @param themeLabel3D   表示待复制的源数据；
	 */
	public Theme3DLabel(Theme3DLabel themeLabel3D){
		if( null == themeLabel3D) {
			String strMsg = InternalResource.loadString("themeLabel3D", "Global_ArgumentNull", "realspace_resources");
			throw new IllegalArgumentException(strMsg);
		}
		if(themeLabel3D.getHandle() ==0L) {
			String strMsg = InternalResource.loadString("themeLabel3D", "GlobalArgument_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalArgumentException(strMsg);
		}
		// The copy owns its own cloned native object, independent of the source.
		setHandle(ThemeLabel3DNative.jni_Clone(themeLabel3D.getHandle()), true);
	}
	
	/**
	 * The caller chooses ownership; when disposable is false, dispose throws instead of deleting.
	 */
	Theme3DLabel(long handle, boolean disposable) {
		setHandle(handle, disposable);
	}
	/**
	 * 获取用于创建文本的字段名称或其表达式
	 * 
	 * @return String 返回使用字段名称或表达式。
	 */
	public String getLabelExpression() {
		long theme3DLabelHandle = getHandle();
		if( theme3DLabelHandle == 0L) {
			String strMsg = InternalResource.loadString("getLabelExpression()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(strMsg);
		}
		return ThemeLabel3DNative.jni_GetLabelExpression(theme3DLabelHandle);
	}
	/**
	 * 设置用于创建文本的字段名称或其表达式
	 * 
	 * @param  value   表示字段名称或表达式，为null时按空字符串处理
	 */
	public void setLabelExpression(String value) {
		long theme3DLabelHandle = getHandle();
		if( theme3DLabelHandle == 0L) {
			String strMsg = InternalResource.loadString("setLabelExpression(String value)",
					"Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(strMsg);
		}
		
		if(value == null ) {
			value = "";
		}
		
		ThemeLabel3DNative.jni_SetLabelExpression(theme3DLabelHandle, value);
	}
	/**
	 * 获取标签专题图的统一文本风格。
	 * 
	 * @return TextStyle 返回标签专题图的统一文本风格。
	 */
	public TextStyle getUniformStyle() {
		long theme3DLabelHandle = getHandle();
		if( theme3DLabelHandle == 0L){
			String strMsg = InternalResource.loadString("getUniformStyle()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(strMsg);
		}
		
		// The wrapper is created once from the native style handle and then reused. It stays null,
		// and is fetched again, while that handle is zero.
		if (this.m_uniformStyle == null) {
			long textStyleHandle = ThemeLabel3DNative.jni_GetUniformStyle(theme3DLabelHandle);
			if (textStyleHandle != 0L) {
				this.m_uniformStyle =  InternalTextStyle.createInstance(textStyleHandle); 
			}
		}
		return this.m_uniformStyle;
	}
	/**
	 * 设置标签专题图的统一文本风格，传入风格的副本会被设置到对象中。
	 * 
	 * @param   style   表示统一文本风格。
	 * @exception IllegalArgumentException
	 *                如果传入的值为<code>null</code>。
	 */
	public void setUniformStyle(TextStyle style) {
		long theme3DLabelHandle = getHandle();
		if(theme3DLabelHandle == 0L) {
			String strMsg = InternalResource.loadString("setUniformStyle(TextStyle style)",
					"Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(strMsg);
		}
				
		if (style == null) {
			String strMsg = InternalResource.loadString("style", "Global_ArgumentNull", "realspace_resources");
			throw new IllegalArgumentException(strMsg);
		}
		
		if (InternalHandle.getHandle(style) == 0L) {
			String strMsg = InternalResource.loadString("style", "GlobalArgument_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalArgumentException(strMsg);
		}
		// A clone's handle is stored natively, so later edits to the caller's style do not affect
		// the theme. The source stays referenced until after the native call.
		long handle = InternalHandle.getHandle(style.clone());
		ThemeLabel3DNative.jni_SetUniformStyle(theme3DLabelHandle, handle);
		InternalHandleDisposable.makeSureNativeObjectLive(style); 
	}
	
	/**
	 * 获取参与标签表达式计算的数字数据的精度。 
	 * 当标签表达式中的字段类型为浮点类型时，该精度就是浮点字段值精确到小数点后的位数。
	 * 未设置精度时返回-1，表示全精度输出。 
	 * @return int 标签精度值 
	 */
	public int getNumericPrecision() {
		long theme3DLabelHandle = getHandle();
		if(theme3DLabelHandle == 0L) {
			String strMsg = InternalResource.loadString("getNumericPrecision()", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(strMsg);
		}
		String precision = ThemeLabel3DNative.jni_GetNumericPrecision(theme3DLabelHandle);
		// An empty string means no precision was set. Otherwise the digits between "." and "f" are
		// parsed: "0.3f" gives 3 and "0.0f" gives 0.
		if (precision.equals("")) {
			return -1;
		}
		// 精度以 "0.<位数>f" 的格式保存
		precision = precision.substring(precision.indexOf(".")+1, precision.indexOf("f"));
		return Integer.parseInt(precision);
	}
	/**
	 * 设置参与标签表达式计算的数字数据的精度。 
	 * 当标签表达式中的字段类型为浮点类型时，该精度就是浮点字段值精确到小数点后的位数。
	 * 传入负数时，全精度输出。 
	 * @param value 要设置的标签精度值
	 */
	public void setNumericPrecision(int value) {
		long theme3DLabelHandle = getHandle();
		if( theme3DLabelHandle == 0L) {
			String strMsg = InternalResource.loadString("setNumericPrecision(int value)",
					"Handle_ObjectHasBeenDisposed", "realspace_resources");
			throw new IllegalStateException(strMsg);
		}
		String srtPrecision ="";
		// Negative values store the empty string, which getNumericPrecision reports as -1. A value
		// of 2 is stored as "0.2f".
		if (value >= 0) {
			srtPrecision = "0." + value + "f"; 
		}
		ThemeLabel3DNative.jni_SetNumericPrecision(theme3DLabelHandle, srtPrecision);
	}
	
	public void dispose() {
		// Non-disposable objects throw. Because the handle is zeroed after deletion, repeated
		// calls do nothing.
		if (getIsDisposable() ) {
			long theme3DLabelHandle = getHandle();
			if(theme3DLabelHandle != 0L) {
				ThemeLabel3DNative.jni_Delete(theme3DLabelHandle);
				clearHandle();
			}
		} else {
			String strMsg = InternalResource.loadString("dispose()", "Handle_UndisposableObject",
					"realspace_resources");
			throw new UnsupportedOperationException(strMsg);
		}
	}
	
	/**
	 * 设置标签专题图是否为用户通过程序代码自定义的样式。
	 * @param bcustom true则为自定义样式，false则不为自定义样式
	 */
	public void setIsCustomStyle(boolean bcustom) {
		long theme3DLabelHandle = getHandle();
		if( theme3DLabelHandle == 0L) {
			String strMsg = InternalResource.loadString("setIsCustomStyle", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(strMsg);
		}
		ThemeLabel3DNative.jni_SetISCustomStyle(theme3DLabelHandle, bcustom);	
	}
	
	/**
	 * 判断标签专题图是否为用户通过程序代码自定义的样式。
	 * @return 标签专题图是否为用户自定义样式。
	 */
	public boolean isCustomStyle() {
		long theme3DLabelHandle = getHandle();
		if( theme3DLabelHandle == 0L) {
			String strMsg = InternalResource.loadString("isCustomStyle", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(strMsg);
		}
		return ThemeLabel3DNative.jni_IsCustomStyle(theme3DLabelHandle);
	}
	/**
	 * 获取最近一次设置的标签自定义样式。
	 * 
	 * @return 标签的自定义样式，未设置时为null。
	 */
	public LabelCustomStyle getCustomStyle() {
		return this.labelCustomStyle;
	}
	
	/**
	 * 设置标签专题图的自定义样式。
	 * 
	 * @param labelValue 标签的自定义样式，为null时使用新建的默认样式。
	 */
	public void setCustomStyle(LabelCustomStyle labelValue) {
		long theme3DLabelHandle = getHandle();
		if( theme3DLabelHandle == 0L) {
			String strMsg = InternalResource.loadString("setCustomStyle", "Handle_ObjectHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(strMsg);
		}
		if( labelValue == null ) {
			this.labelCustomStyle = new LabelCustomStyle();
		}else {
			this.labelCustomStyle = labelValue;
		}
		
		// The handle of the stored style, including a newly built default, is what the native
		// theme receives.
		long customStyleHandle = InternalHandle.getHandle(this.labelCustomStyle);
		 
		ThemeLabel3DNative.jni_SetCustomStyle(theme3DLabelHandle, customStyleHandle);	
	}
	/**
	 * 获取ThemeLabel3D的描述信息。
	 * @return String 返回描述属性值。
	 */
	public String toString() {
		// getLabelExpression throws on a disposed object. The style part uses TextStyle's
		// toString, or "null" when no native style exists.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("{LabelExpression=");
		stringBuffer.append(getLabelExpression());
		stringBuffer.append(",UniformStyle=");
		stringBuffer.append(getUniformStyle());
		stringBuffer.append("}");
		return stringBuffer.toString();
	}
	
	protected void clearHandle() {
		// Only the cached style's handle is cleared; the field keeps the wrapper.
		if (this.m_uniformStyle != null) {
			InternalTextStyle.clearHandle(this.m_uniformStyle);
		}
		setHandle(0L);
	}
	
	//Theme3DLabel的统一风格缓存。
	TextStyle m_uniformStyle;

}
