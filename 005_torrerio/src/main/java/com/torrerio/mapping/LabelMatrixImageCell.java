/*
 * Wraps a native matrix-label picture cell behind a long handle and forwards each property read or
 * write to LabelMatrixImageCellNative. Every accessor first checks that the handle is nonzero and
 * throws IllegalStateException with a localized message otherwise, so once dispose or clearHandle
 * has run, every call fails. Public constructors create or clone a native object. Package
 * constructors wrap an existing handle and may record the owning ThemeLabel, which getParent
 * returns and setParent replaces. dispose deletes the native object once and then zeroes the
 * handle.
 */
package com.torrerio.mapping;

/**
 * <p>
 * LabelMatrixImageCell类描述了矩阵标签专题图项中的图片。
 * </p>
 */
public class LabelMatrixImageCell extends InternalHandleDisposable {
	/**
	 * Owning theme, held only on the Java side and never read from the native object, so it stays
	 * null unless a package constructor or setParent supplies it.
	 */
	private ThemeLabel m_themelabel = null;

	/**
	 * <p>
	 * 构造一个空的LabelMatrixImageCell类的实例。
	 * </p>
	 */
	public LabelMatrixImageCell() {
		// The handle must be set before the setters below, because each of them throws while the
		// handle is still zero; the new cell then starts with a variable size of 1 by 1.
		setHandle(LabelMatrixImageCellNative.jni_New(), true);
		setSizeFixed(false);
		setHeight(1);
		setWidth(1);
	}

	/**
	 * <p>
	 * 复制构建一个图片项对象。
	 * </p>
	 * 
	 * @param copyfrom
	 *            被复制的对象。
	 */
	public LabelMatrixImageCell(LabelMatrixImageCell copyfrom) {
		// Builds a separate native object from copyfrom's handle through jni_Clone and marks it
		// with the same true flag as the no-argument constructor.
		setHandle(LabelMatrixImageCellNative.jni_Clone(InternalHandle.getHandle(copyfrom)), true);
	}

	/**
	 * Wraps an existing native handle with the second setHandle flag false, unlike the public
	 * constructors; createInstance uses this form.
	 */
	LabelMatrixImageCell(long handle) {
		setHandle(handle, false);
	}

	/**
	 * Same wrapping as the handle-only constructor, but also records the ThemeLabel that getParent
	 * will return.
	 */
	LabelMatrixImageCell(long handle, ThemeLabel themelable) {
		setHandle(handle, false);
		m_themelabel = themelable;
	}

	/**
	 * <p>
	 * 获取在数据集中保存图片路径的字段
	 * </p>
	 * 
	 * @return 字段名。
	 */
	public String getPathField() {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("getPathField()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return LabelMatrixImageCellNative.jni_GetPathField(getHandle());
	}

	/**
	 * <p>
	 * 设置在数据集中保存图片路径的字段
	 * </p>
	 * 
	 * @param value
	 *            字段名。
	 */
	public void setPathField(String value) {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("setPathField(String value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		LabelMatrixImageCellNative.jni_SetPathField(getHandle(), value);
	}

	/**
	 * <p>
	 * 返回包含该专题图图片项对象的ThemeLabel。
	 * </p>
	 * 
	 * @return ThemeLabel。
	 */
	public ThemeLabel getParent() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getParent()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Returns the stored reference even when it is null; the handle check only guards against
		// a disposed cell.
		return m_themelabel;
	}

	/**
	 * <p>
	 * 判断图片大小是否固定
	 * </p>
	 * 
	 * @return true: 图片大小固定；false：图片大小不固定。
	 */
	public boolean isSizeFixed() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("isSizeFixed()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return LabelMatrixImageCellNative.jni_IsSizeFixed(getHandle());
	}

	/**
	 * <p>
	 * 设定图片大小是否固定
	 * </p>
	 * 
	 * @param isSizeFixed
	 *            true: 图片大小固定；false：图片大小不固定。
	 */
	public void setSizeFixed(boolean isSizeFixed) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setSizeFixed(boolean value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		LabelMatrixImageCellNative.jni_SetSizeFixed(getHandle(), isSizeFixed);
	}

	/**
	 * <p>
	 * 获取图片的宽度
	 * </p>
	 * 
	 * @return 宽度值。
	 */
	public double getWidth() {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("getWidth()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return LabelMatrixImageCellNative.jni_GetWidth(getHandle());
	}

	/**
	 * <p>
	 * 设置图片的宽度
	 * </p>
	 * 
	 * @param value
	 *            宽度值。
	 */
	public void setWidth(double value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setWidth(double value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Zero passes; only a negative width is rejected, here with IllegalStateException, before
		// the native setter runs.
		if (value < 0) {
			String message = InternalResource.loadString("setWidth(double value)", "LabeMatrixImageCell_WidthShouldBePositive", "mapping_resources");
			throw new IllegalStateException(message);
		}
		LabelMatrixImageCellNative.jni_SetWidth(getHandle(), value);
	}

	/**
	 * <p>
	 * 获取图片的高度
	 * </p>
	 * 
	 * @return 高度值。
	 */
	public double getHeight() {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("getHeight()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return LabelMatrixImageCellNative.jni_GetHeight(getHandle());
	}

	/**
	 * <p>
	 * 设置图片的高度
	 * </p>
	 * 
	 * @param value
	 *            高度值。
	 */
	public void setHeight(double value) {

		if (getHandle() == 0) {
			String message = InternalResource.loadString("setHeight(double value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Only a negative height is rejected, with IllegalArgumentException; zero still reaches
		// the native setter.
		if (value < 0) {
			String message = InternalResource.loadString("setHeight(double value)", "LabeMatrixImageCell_HeightShouldBePositive", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		LabelMatrixImageCellNative.jni_SetHeight(getHandle(), value);
	}

	/**
	 * <p>
	 * 获取图片项的旋转角度。
	 * </p>
	 * 
	 * @return 旋转角度。
	 */
	public double getRotation() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getRotation()", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Rotation maps to the native angle property, read with jni_GetAngle and written with
		// jni_SetAngle.
		return LabelMatrixImageCellNative.jni_GetAngle(getHandle());
	}

	/**
	 * <p>
	 * 设置图片的旋转角度。
	 * </p>
	 * 
	 * @param value
	 *            旋转角度。
	 */
	public void setRotation(double value) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setRotation(double value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		LabelMatrixImageCellNative.jni_SetAngle(getHandle(), value);
	}

	/**
	 * <p>
	 * 置空对象的Handle。
	 * </p>
	 */
	@Override
	protected void clearHandle() {
		// Only zeroes the handle; the parent reference is left in place.
		setHandle(0);
	}

	/**
	 * 
	 * <p>
	 * 清理java和引擎端内存资源的方法。
	 * </p>
	 */
	public void dispose() {
		// Objects not marked disposable throw UnsupportedOperationException instead of deleting
		// the native cell.
		if (!getIsDisposable()) {
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "mapping_resources");
			throw new UnsupportedOperationException(message);
		}
		// A zero handle skips deletion, so a second dispose call does nothing after the first has
		// cleared the handle.
		if (getHandle() != 0) {
			LabelMatrixImageCellNative.jni_Delete(getHandle());
			clearHandle();
		}
	}

	void setParent(ThemeLabel themeLabel) {
		m_themelabel = themeLabel;
	}

	/**
	 * Wraps a handle without a parent; a caller that knows the owner can follow up with setParent.
	 */
	static LabelMatrixImageCell createInstance(long handle) {
		return new LabelMatrixImageCell(handle);
	}
}
