/*
 * Wraps a native matrix-label symbol cell and forwards the symbol-ID field and the style to
 * LabelMatrixSymbolCellNative, refusing every call once the handle is zero. The style is fetched
 * lazily into a cached GeoStyle wrapper. clearHandle drops that wrapper together with the parent
 * reference, so a disposed cell keeps no Java views of its native state. As with the picture cell,
 * public constructors create or clone the native object, while package constructors wrap an
 * existing handle.
 */
package com.torrerio.mapping;

import com.torrerio.data.GeoStyle;

/**
 * <p>
 * LabelMatrixSymbolCell类描述了矩阵标签专题图中的符号。
 * </p>
 */
public class LabelMatrixSymbolCell extends InternalHandleDisposable {

	private ThemeLabel m_themelabel = null;
	private GeoStyle m_geoStyle = null;

	/**
	 * <p>
	 * 构造一个空的LabelMatrixSymbolCell类的实例。
	 * </p>
	 */
	public LabelMatrixSymbolCell() {
		setHandle(LabelMatrixSymbolCellNative.jni_New(), true);
	}

	/**
	 * <p>
	 * 复制构建一个符号项对象。
	 * </p>
	 * 
	 * @param copyfrom
	 *            被复制的对象。
	 */
	public LabelMatrixSymbolCell(LabelMatrixSymbolCell copyfrom) {
		setHandle(LabelMatrixSymbolCellNative.jni_Clone(InternalHandle.getHandle(copyfrom)), true);
	}

	/**
	 * <p>
	 * 获取记录符号ID的专有字段。
	 * </p>
	 * 
	 * @return 保存符号ID的字段名。
	 */
	public String getSymbolIDField() {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("getSymbolIDField()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// The symbol-ID field name is read and written through the native path-field accessors.
		return LabelMatrixSymbolCellNative.jni_GetPathField(getHandle());
	}

	/**
	 * <p>
	 * 指定数据集中记录符号ID的专有字段
	 * </p>
	 * 
	 * @param value
	 *            保存符号ID的字段名。
	 */
	public void setSymbolIDField(String value) {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("setSymbolIDField(String value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		LabelMatrixSymbolCellNative.jni_SetPathField(getHandle(), value);
	}

	/**
	 * <p>
	 * 返回包含该专题图符号项对象的ThemeLabel。
	 * </p>
	 * 
	 * @return ThemeLabel
	 */
	public ThemeLabel getParent() {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("getParent()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return m_themelabel;
	}

	void setParent(ThemeLabel lable) {
		m_themelabel = lable;
	}

	/**
	 * <p>
	 * 获取符号的风格。
	 * </p>
	 * 
	 * @return 符号的风格。
	 */
	public GeoStyle getStyle() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getStyle()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// The first call wraps the native style handle and caches it, and later calls return that
		// same wrapper. A zero native handle leaves the cache null, so null is returned and the
		// next call asks native code again.
		if(m_geoStyle == null){
			long handle = LabelMatrixSymbolCellNative.jni_GetStyle(getHandle());
			if (handle != 0){
				m_geoStyle = InternalGeoStyle.createInstance(handle);
			}
		}
		return m_geoStyle;
	}

	/**
	 * <p>
	 * 设定符号的风格
	 * </p>
	 * 
	 * @param style
	 *            风格对象。
	 */
	public void setStyle(GeoStyle style) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setStyle(GeoStyle style)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}

		// Null and disposed styles are rejected with IllegalArgumentException before anything
		// reaches native code.
		if (style == null) {
			String message = InternalResource.loadString("style", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		if (InternalHandleDisposable.getHandle(style) == 0) {
			String message = InternalResource.loadString("style", "Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// The handle of style.clone() is passed to the native cell, not the handle of the caller's
		// own style object.
		long handle = com.torrerio.data.InternalHandleDisposable.getHandle(style.clone());
		LabelMatrixSymbolCellNative.jni_SetStyle(getHandle(), handle);
	}

	/**
	 * 
	 * <p>
	 * 清理java和引擎端内存资源的方法。
	 * </p>
	 */
	public void dispose() {
		if (!getIsDisposable()) {
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "mapping_resources");
			throw new UnsupportedOperationException(message);
		}
		// A zero handle skips deletion, so calling dispose again after the first call does
		// nothing.
		if (getHandle() != 0) {
			LabelMatrixSymbolCellNative.jni_Delete(getHandle());
			clearHandle();
		}
	}

	LabelMatrixSymbolCell(long handle) {
		setHandle(handle, false);
	}

	LabelMatrixSymbolCell(long handle, ThemeLabel themeLabel) {
		setHandle(handle, false);
		m_themelabel = themeLabel;
	}

	@Override
	protected void clearHandle() {
		setHandle(0);
		m_themelabel = null;
		// The cached style wrapper was made from a handle obtained through this cell, so its
		// handle is cleared as well before the cache is dropped.
		if (m_geoStyle != null) {
			InternalGeoStyle.clearHandle(m_geoStyle);
		}
		m_geoStyle = null;
	}

	static LabelMatrixSymbolCell createInstance(long handle) {
		return new LabelMatrixSymbolCell(handle);
	}
}
