/*
 * Wraps a native options object for overlap display and keeps its long handle in
 * InternalHandleDisposable. It exposes boolean switches for text, points, text against points,
 * points with text, graduated symbol themes and graph themes, plus a width and height for the
 * overlap space. Every accessor first checks that the handle is non-zero and throws
 * IllegalStateException with a message from mapping_resources if it is zero. It then forwards the
 * call to MapOverlapDisplayedOptionsNative. The public constructor creates a new native object;
 * the package-private one adopts a handle obtained elsewhere.
 */
package com.torrerio.mapping;

import com.torrerio.data.Size2D;

/**
 * 地图重叠显示选项类，用于设置地图中文本、点等要素是否允许重叠显示以及重叠控制的范围大小。
 */
public class MapOverlapDisplayedOptions extends InternalHandleDisposable {
	/**
	 * Adopts an existing handle instead of creating one, and passes the caller's disposable flag
	 * to setHandle with it. A wrapper built with false makes dispose() throw.
	 */
	MapOverlapDisplayedOptions(long handle, boolean disposable) {
		super();
		this.setHandle(handle, disposable);
	}

	/**
	 * @brief 默认构造函数
	 */
	public MapOverlapDisplayedOptions() {
		super();
		// Creates a new native object and passes true, so this instance is allowed to dispose it.
		this.setHandle(MapOverlapDisplayedOptionsNative.jni_New(), true);
	}

	/**
	 * @brief 释放资源,释放掉对象保存的所有资源。
	 */
	public void dispose() {
		// Disposing a non-disposable wrapper throws UnsupportedOperationException instead of
		// returning quietly, so code holding an adopted handle must not call dispose().
		if (!getIsDisposable()) {
			String message = InternalResource.loadString("dispose()",
					"Handle_UndisposableObject", "mapping_resources");
			throw new UnsupportedOperationException(message);
		}

		// A zero handle skips the native delete, so calling dispose() a second time on a
		// disposable instance does nothing.
		if (this.getHandle() != 0) {
			MapOverlapDisplayedOptionsNative.jni_Delete(this.getHandle());
			// After jni_Delete the handle becomes 0. Any later getter or setter then fails its
			// zero check with IllegalStateException instead of passing the old value to native
			// code.
			this.setHandle(0);
			clearHandle();
		}
	}

	/**
	 * @brief 释放句柄。
	 */
	@Override
	protected void clearHandle() {
		// Only zeroes the handle and makes no native call.
		this.setHandle(0);
	}

	/**
	 * @brief 获取是否允许文本重叠显示。
	 * @return 是否允许文本重叠显示。
	 */
	public boolean getAllowTextOverlap() {
		// The same guard begins every accessor. A zero handle, whether from dispose() or from
		// adoption, throws before any native call, so methods of a disposed instance never reach
		// MapOverlapDisplayedOptionsNative.
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getAllowTextOverlap()",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return MapOverlapDisplayedOptionsNative.jni_GetAllowTextOverlap(this.getHandle());
	}

	/**
	 * @brief 设置是否允许文本重叠显示。
	 * @param value
	 *            是否允许文本重叠显示。
	 */
	public void setAllowTextOverlap(boolean value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setAllowTextOverlap(boolean value)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		MapOverlapDisplayedOptionsNative.jni_SetAllowTextOverlap(this.getHandle(), value);
	}

	/**
	 * @brief 获取是否允许点表达重叠显示。
	 * @return 是否允许点表达重叠显示。
	 */
	public boolean getAllowPointOverlap() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getAllowPointOverlap()",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return MapOverlapDisplayedOptionsNative.jni_GetAllowPointOverlap(this.getHandle());
	}

	/**
	 * @brief 设置是否允许点表达重叠显示。
	 * @param value
	 *            是否允许点表达重叠显示。
	 */
	public void setAllowPointOverlap(boolean value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setAllowPointOverlap(boolean value)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		MapOverlapDisplayedOptionsNative.jni_SetAllowPointOverlap(this.getHandle(), value);
	}

	/**
	 * @brief 获取是否允许点表达与文本重叠显示。
	 * @return 是否允许点表达与文本重叠显示。
	 */
	public boolean getAllowTextAndPointOverlap() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getAllowTextAndPointOverlap()",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return MapOverlapDisplayedOptionsNative.jni_GetAllowTextAndPointOverlap(this.getHandle());
	}

	/**
	 * @brief 设置是否允许点表达与文本重叠显示。
	 * @param value
	 *            是否允许点表达与文本重叠显示。
	 */
	public void setAllowTextAndPointOverlap(boolean value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setAllowTextAndPointOverlap(boolean value)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		MapOverlapDisplayedOptionsNative.jni_SetAllowTextAndPointOverlap(this.getHandle(), value);
	}

	/**
	 * @brief 获取是否允许点与文本一起显示。
	 * @return 是否允许点与文本一起显示。
	 */
	public boolean getAllowPointWithTextDisplay() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getAllowPointWithTextDisplay()",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return MapOverlapDisplayedOptionsNative.jni_GetAllowPointWithTextDisplay(this.getHandle());
	}

	/**
	 * @brief 设置是否允许点与文本一起显示。
	 * @param value
	 *            是否允许点与文本一起显示。
	 */
	public void setAllowPointWithTextDisplay(boolean value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setAllowPointWithTextDisplay(boolean value)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		MapOverlapDisplayedOptionsNative.jni_SetAllowPointWithTextDisplay(this.getHandle(), value);
	}

	/**
	 * @brief 获取是否允许等级符号专题图重叠显示。
	 * @return 是否允许等级符号专题图重叠显示。
	 */
	public boolean getAllowThemeGraduatedSymbolOverlap() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getAllowThemeGraduatedSymbolOverlap()",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return MapOverlapDisplayedOptionsNative.jni_GetAllowThemeGraduatedSymbolOverlap(this.getHandle());
	}

	/**
	 * @brief 设置是否允许等级符号专题图重叠显示。
	 * @param value
	 *            是否允许等级符号专题图重叠显示。
	 */
	public void setAllowThemeGraduatedSymbolOverlap(boolean value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setAllowThemeGraduatedSymbolOverlap(boolean value)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		MapOverlapDisplayedOptionsNative.jni_SetAllowThemeGraduatedSymbolOverlap(this.getHandle(), value);
	}

	/**
	 * @brief 获取是否允许统计专题图重叠显示。
	 * @return 是否允许统计专题图重叠显示。
	 */
	public boolean getAllowThemeGraphOverlap() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getAllowThemeGraphOverlap()",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		return MapOverlapDisplayedOptionsNative.jni_GetAllowThemeGraphOverlap(this.getHandle());
	}

	/**
	 * @brief 设置是否允许统计专题图重叠显示。
	 * @param value
	 *            是否允许统计专题图重叠显示。
	 */
	public void setAllowThemeGraphOverlap(boolean value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setAllowThemeGraphOverlap(boolean value)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		MapOverlapDisplayedOptionsNative.jni_SetAllowThemeGraphOverlap(this.getHandle(), value);
	}

	/**
	 * @brief 获取重叠控制的范围大小。
	 * @return 重叠控制的范围大小。
	 */
	public Size2D getOverlappedSpaceSize() {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("getOverlappedSpaceSize()",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// Index 0 is read as the width and index 1 as the height. For example, if native code
		// writes {3.0, 2.0}, the result is a Size2D of 3.0 by 2.0, the same order the setter sends
		// with getWidth then getHeight.
		double[] size = new double[2];
		MapOverlapDisplayedOptionsNative.jni_GetOverlappedSpaceSize(this.getHandle(), size);
		return new Size2D(size[0], size[1]);
	}

	/**
	 * @brief 设置重叠控制的范围大小。
	 * @param value
	 *            重叠控制的范围大小。
	 */
	public void setOverlappedSpaceSize(Size2D value) {
		if (this.getHandle() == 0) {
			String message = InternalResource.loadString("setOverlappedSpaceSize(double value)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// A null value passes the handle check and then throws NullPointerException at
		// value.getWidth(), before any native call happens.
		MapOverlapDisplayedOptionsNative.jni_SetOverlappedSpaceSize(this.getHandle(), value.getWidth(),
				value.getHeight());
	}

}
