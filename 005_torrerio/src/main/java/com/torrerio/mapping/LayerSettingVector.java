/*
 * Holds the GeoStyle of a vector layer in one of two modes. In detached mode the style is a
 * wrapper created by the public constructors. In layer-owned mode, built by the package
 * constructor, style reads and writes go to the native layer after checking that m_layer is
 * non-null with a non-zero handle. setStyle always works on a clone of the given style.
 * clearHandle drops the layer and the style, after which owner-mode calls throw
 * IllegalStateException and finalize disposes nothing.
 */
package com.torrerio.mapping;

import com.torrerio.data.GeoStyle;

public class LayerSettingVector extends LayerSetting
{
	private GeoStyle m_geoStyle = null;
	private Layer m_layer = null;
	private Layers m_layers = null;
	/**
	 * True only for instances built from a Layer by the package constructor; it selects native
	 * access in getType, getStyle and setStyle.
	 */
	private boolean isOwnerLayer = false;

	/**
	 * 构造函数。
	 */
	public LayerSettingVector()
	{
		super();
		// The new style is marked non-disposable and its handle is rewrapped into m_geoStyle;
		// finalize later disposes it through m_geoStyle.
		GeoStyle geoStyle = new GeoStyle();
		InternalHandleDisposable.setIsDisposable(geoStyle, false);
		m_geoStyle = InternalGeoStyle.createInstance(InternalHandle.getHandle(geoStyle));
		isOwnerLayer = false;
	}

	/**
	 * 拷贝构造函数。
	 * @param fromLayerSettingVector 要复制的矢量图层设置对象。
	 */
	public LayerSettingVector(LayerSettingVector fromLayerSettingVector)
	{
		if (fromLayerSettingVector == null)
		{
			String message = InternalResource.loadString("layerSettingVector", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// An owned source whose layer is null or has handle 0 is rejected with
		// IllegalArgumentException, before getStyle would throw IllegalStateException.
		if (fromLayerSettingVector.isOwnerLayer)
		{
			if (fromLayerSettingVector.m_layer == null)
			{
				String message = InternalResource.loadString("layerSettingVector", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalArgumentException(message);
			}
			else
			{
				if (InternalHandle.getHandle(fromLayerSettingVector.m_layer) == 0)
				{
					String message = InternalResource.loadString("layerSettingVector", "Global_OwnerHasBeenDisposed", "mapping_resources");
					throw new IllegalArgumentException(message);
				}
			}
		}
		// The style is read through getStyle, so an owned source contributes its current native
		// style, and the new setting is detached.
		GeoStyle geoStyle = (fromLayerSettingVector.getStyle()).clone();
		InternalHandleDisposable.setIsDisposable(geoStyle, false);
		m_geoStyle = InternalGeoStyle.createInstance(InternalHandle.getHandle(geoStyle));
		isOwnerLayer = false;
	}

	LayerSettingVector(Layer layer, Layers layers)
	{
		super();
		m_layer = layer;
		m_layers = layers;
		// m_geoStyle stays null here; getStyle fetches it from the layer on first use.
		isOwnerLayer = true;
	}

	/**
	 * 获取图层风格类型。
	 * @return 图层风格类型。
	 */
	@Override
	public LayerSettingType getType()
	{
		if (isOwnerLayer)
		{
			if (m_layer == null)
			{
				String message = InternalResource.loadString("getType()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			else
			{
				if ((InternalHandle.getHandle(m_layer)) == 0)
				{
					String message = InternalResource.loadString("getType()", "Global_OwnerHasBeenDisposed", "mapping_resources");
					throw new IllegalStateException(message);
				}
			}
		}
		return LayerSettingType.VECTOR;
	}

	/**
	 * 获取矢量型图层的当前样式。
	 * @return 图层的当前样式。
	 */
	public GeoStyle getStyle()
	{
		if (isOwnerLayer)
		{
			if (m_layer == null)
			{
				String message = InternalResource.loadString("getStyle()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0)
			{
				String message = InternalResource.loadString("getStyle()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			// The style is fetched once and cached. A 0 handle from native leaves the field null,
			// so null is returned and the fetch is retried on the next call.
			if (m_geoStyle == null)
			{
				long layerHandle = LayerNative.jni_GetStyle(handle);
				if (layerHandle != 0)
				{
					m_geoStyle = InternalGeoStyle.createInstance(layerHandle);
				}
			}
		}
		return m_geoStyle;
	}

	/**
	 * 设置矢量图层的当前样式。
	 * @param value 指定的图层新样式。
	 */
	public void setStyle(GeoStyle value)
	{
		long handle = 0;
		if (isOwnerLayer)
		{
			if (m_layer == null)
			{
				String message = InternalResource.loadString("setStyle(GeoStyle style)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			handle = InternalHandle.getHandle(m_layer);
			if (handle == 0)
			{
				String message = InternalResource.loadString("setStyle(GeoStyle style)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
		}

		// This is checked after the owner checks, and a style with handle 0 is treated as invalid,
		// like null.
		if (value == null || (InternalHandle.getHandle(value) == 0))
		{
			String message = InternalResource.loadString("style", "LayerSettingVector_InvalidStyle", "mapping_resources");
			throw new IllegalArgumentException(message);
		}
		GeoStyle cloneStyle = value.clone();
		long cloneHandle = InternalHandle.getHandle(cloneStyle);

		if (isOwnerLayer)
		{
			// In owner mode the clone's handle is passed to the native layer, and the cached
			// m_geoStyle is left unchanged.
			LayerNative.jni_SetStyle(handle, cloneHandle);
		}
		else
		{
			// In detached mode the clone is marked non-disposable, then either wrapped as the
			// first style or has its handle swapped into the existing wrapper.
			if (m_geoStyle == null)
			{
				InternalHandleDisposable.setIsDisposable(cloneStyle, false);
				m_geoStyle = InternalGeoStyle.createInstance(cloneHandle);
			}
			else
			{
				InternalHandleDisposable.setIsDisposable(cloneStyle, false);
				InternalGeoStyle.changeHandle(m_geoStyle, cloneHandle);
			}
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void finalize()
	{
		// Disposes only when no layer is attached. An owned setting never disposes here: while
		// attached m_layer is set, and after clearHandle m_geoStyle is null.
		if (m_layer == null && m_geoStyle != null)
		{
			InternalHandleDisposable.setIsDisposable(m_geoStyle, true);
			m_geoStyle.dispose();
		}
	}

	@Override
	void clearHandle()
	{
		// Clears the style wrapper's handle and nulls it along with the layer references.
		// isOwnerLayer stays true, so later owner-mode calls throw.
		if (m_geoStyle != null)
		{
			InternalGeoStyle.clearHandle(m_geoStyle);
			m_geoStyle = null;
		}

		m_layer = null;
		m_layers = null;
	}
}
