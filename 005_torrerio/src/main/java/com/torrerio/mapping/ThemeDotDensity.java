/*
 * Wraps a native dot-density theme held through a handle: each accessor first rejects a zero
 * handle, then calls the matching native function, and the setters hold the inherited lock around
 * the native call. The style is fetched lazily and cached in a field. Loading XML or clearing the
 * handle detaches that cached wrapper, so the next getStyle call fetches the style again. The copy
 * constructor builds its own native object by cloning the source's.
 */
package com.torrerio.mapping;

import com.torrerio.data.GeoStyle;

public class ThemeDotDensity extends Theme {
	/**
	 * Cached style wrapper, built on the first getStyle call and reset to null by a successful
	 * fromXML or by clearHandle.
	 */
	private GeoStyle m_geoStyle = null;

	public ThemeDotDensity() {
		this.setHandle(ThemeDotDensityNative.jni_New(), true);
	}

	public ThemeDotDensity(ThemeDotDensity themeDotDensity) {
		if (themeDotDensity == null) {
			String message = InternalResource.loadString("themeDotDensity", "Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		long handle = themeDotDensity.getHandle();
		if (handle == 0L) {
			String message = InternalResource.loadString("themeDotDensity",
					"Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// The source is passed to makeSureNativeObjectLive only after the clone call has used its
		// handle.
		this.setHandle(ThemeDotDensityNative.jni_Clone(handle), true);
		InternalHandleDisposable.makeSureNativeObjectLive(themeDotDensity);
	}

	/**
	 * Wraps an existing handle; the disposable flag decides whether dispose may delete it or must
	 * throw.
	 */
	ThemeDotDensity(long handle, boolean disposable) {
		this.setHandle(handle,disposable);
	}

	public double getValue() {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString("getValue()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}

		return ThemeDotDensityNative.jni_GetValue(this.getHandle());
	}

	public void setValue(double value) {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString("setValue(double value)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}

		// Only negative values are rejected, so zero is accepted.
		if (value < 0) {
			String message = InternalResource.loadString("setValue(double value)", "Global_ArgumentShouldNotBeNegative",
					"mapping_resources");
			throw new IllegalStateException(message);
		}

		m_lock.lock();
		ThemeDotDensityNative.jni_SetValue(this.getHandle(), value);
		m_lock.unlock();
	}

	
	public String getDotExpression() {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString("getDotExpression()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return ThemeDotDensityNative.jni_GetDotExpression(this.getHandle());
	}

	public void setDotExpression(String value) {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString("setDotExpression(String value)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}

		m_lock.lock();
		ThemeDotDensityNative.jni_SetDotExpression(this.getHandle(), value);
		m_lock.unlock();
	}

	public GeoStyle getStyle() {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString("getStyle()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		
		// Fetched once. If the native call returns 0, the field stays null, null is returned, and
		// the next call asks again.
		if (m_geoStyle == null) {
			long geoStyleHandle = ThemeDotDensityNative.jni_GetStyle(this.getHandle());
			if (geoStyleHandle != 0) {
				m_geoStyle = InternalGeoStyle.createInstance(geoStyleHandle);
			}
		}

		return m_geoStyle;
	}

	public void setStyle(GeoStyle style) {
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString("setStyle(GeoStyle style)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}

		if (style == null) {
			String message = InternalResource.loadString("style", "Global_ArgumentNull",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}

		if (com.torrerio.data.InternalHandleDisposable.getHandle(style) == 0L) {
			String message = InternalResource.loadString("style",
					"Global_ArgumentObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalArgumentException(message);
		}

		m_lock.lock();

		// The native call receives the handle of a clone, not of the caller's style, so the caller
		// keeps a separate object. The cached m_geoStyle field is not touched here.
		GeoStyle styleTemp = style.clone();
		long geoStyleHandle = com.torrerio.data.InternalHandleDisposable.getHandle(styleTemp);
		
		ThemeDotDensityNative.jni_SetStyle(this.getHandle(), geoStyleHandle);

		m_lock.unlock();
		
		InternalHandleDisposable.makeSureNativeObjectLive(styleTemp);
	}

	@Override
	public boolean fromXML(String xml) {
		boolean success = false;
		try {
			m_lock.lock();

			success = super.fromXML(xml);
			// The cached wrapper is dropped only after a successful load, so a failed load leaves
			// getStyle returning the old wrapper.
			if (success && m_geoStyle != null) {
				InternalGeoStyle.clearHandle(m_geoStyle);
				m_geoStyle = null;
			}

		} finally {
			m_lock.unlock();
		}
		return success;
	}
	
	public void dispose() {
		if (getIsDisposable() == false) {
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject",
					"mapping_resources");
			throw new UnsupportedOperationException(message);
		}
		// A second dispose on an already cleared object finds a zero handle and does nothing.
		if (this.getHandle() != 0L) {
			ThemeDotDensityNative.jni_Delete(this.getHandle());
			clearHandle();
		}
	}

	@Override
	public String toString() {
		
		if (this.getHandle() == 0L) {
			String message = InternalResource.loadString("toString()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// With value 2.5 and expression "Pop", this builds "{Value = 2.5,DotExpression = Pop}"
		// followed by a newline.
		StringBuffer strBuff = new StringBuffer();
		strBuff.append("{");
		strBuff.append("Value = ");
		strBuff.append(getValue()); 
		strBuff.append(",");
		strBuff.append("DotExpression = ");
		strBuff.append(getDotExpression()); 
		strBuff.append("}");
		strBuff.append("\n");
		return strBuff.toString();
	}
	
	@Override
	protected void clearHandle() {
		// The cached style's handle is cleared before this theme's own handle, so the wrapper no
		// longer holds a handle obtained from this theme.
		if (m_geoStyle != null) {
			InternalGeoStyle.clearHandle(m_geoStyle);
			m_geoStyle = null;
		}
		this.setHandle(0L);
	}
}
