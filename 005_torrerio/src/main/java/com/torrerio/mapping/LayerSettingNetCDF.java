/*
 * Holds display settings for a NetCDF grid layer in one of two modes chosen by the constructor. In
 * detached mode the colour table, special value, brightness, contrast, opacity and special-value
 * transparency live in this object's fields. In layer-owned mode each display getter and setter
 * first checks that m_layer is non-null with a non-zero handle, then reads or writes the native
 * layer through LayerNative. Dimension and index settings always go to m_NetCDFVarInfo without a
 * native call. clearHandle drops the layer, after which owner-mode display calls throw
 * IllegalStateException.
 */
package com.torrerio.mapping;

import com.torrerio.data.Colors;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.NetCDFVarInfo;

import java.awt.Color;

public class LayerSettingNetCDF extends LayerSetting
{
	/**
	 * Wrapper for the colour table. In detached mode the constructors create it; in layer-owned
	 * mode it starts null and getColorTable fills it from the layer on first use.
	 */
	private Colors m_colorTable = null;
	/**
	 * Detached-mode special value colour, black by default; it is stored together with its alpha
	 * channel.
	 */
	private Color m_specialValueColor = Color.black;
	private Layer m_layer = null;
	private Layers m_layers = null;
	/**
	 * True only for instances built from a Layer by the package constructor, and it selects native
	 * access in every display getter and setter. It is package-visible so the copy constructor can
	 * read it on another instance.
	 */
	boolean isOwnerLayer = false;
	private double m_specialValue;
	/**
	 * Set to true by setSpecialValue in either mode and carried over by the copy constructor;
	 * nothing in this class resets it.
	 */
	boolean is_set=false;
	/**
	 * Detached-mode defaults: brightness and contrast 0 (accepted range -100 to 100), opacity 100
	 * (accepted range 0 to 100), and special values drawn opaque.
	 */
	private int m_Brightness = 0;
	private int m_Contrast = 0;
	private int m_OpaqueRate = 100;
	private boolean m_SpecialValueTransparent = false;
	/**
	 * Dimension and index settings; in owner mode they are built from the grid dataset's info at
	 * construction and are not written back to the layer here.
	 */
	private NetCDFVarInfo m_NetCDFVarInfo;
	/**
	 * 
	 * LayerSettingNetCDF 的默认构造函数
	 */
	public LayerSettingNetCDF()
	{
		// The new Colors is marked non-disposable and its handle is rewrapped into m_colorTable;
		// finalize later disposes it through m_colorTable.
		Colors colors = new Colors();
		InternalHandleDisposable.setIsDisposable(colors, false);
		m_colorTable = InternalColors.createInstance(InternalHandle.getHandle(colors), false);	
		m_NetCDFVarInfo = new NetCDFVarInfo();
		isOwnerLayer = false;
	}
	/**
	 * 
	 * LayerSettingNetCDF 的拷贝构造函数。
	 */
	public LayerSettingNetCDF(LayerSettingNetCDF layerSettingNetCDF)
	{
		// Null is rejected first. For an owned source, a released layer is reported here as
		// IllegalArgumentException, before the source's getters would throw IllegalStateException.
		if (layerSettingNetCDF == null)
		{
			String message = InternalResource.loadString("layerSettingGrid", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(message);
		}

		if (layerSettingNetCDF.isOwnerLayer)
		{
			if (layerSettingNetCDF.m_layer == null)
			{
				String message = InternalResource.loadString("layerSettingGrid", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalArgumentException(message);
			}
			else
			{
				if (InternalHandle.getHandle(layerSettingNetCDF.m_layer) == 0)
				{
					String message = InternalResource.loadString("layerSettingGrid", "Global_OwnerHasBeenDisposed", "mapping_resources");
					throw new IllegalArgumentException(message);
				}
			}
		}
		// Copies the colour table, the NetCDF variable info and the display values, so the new
		// instance is detached from any layer (isOwnerLayer stays false).
		Colors colors = new Colors(layerSettingNetCDF.getColorTable());
		// Uses the same rewrapping as the default constructor, applied to a new Colors built from
		// the source's colour table.
		InternalHandleDisposable.setIsDisposable(colors, false);
		m_colorTable = InternalColors.createInstance(InternalHandle.getHandle(colors), false);
		m_NetCDFVarInfo = new NetCDFVarInfo(layerSettingNetCDF.m_NetCDFVarInfo);
		// Values are read through the getters, so an owned source contributes its current native
		// values rather than its cached fields.
		m_specialValue = layerSettingNetCDF.getSpecialValue();
		// is_set has no getter, so it is read directly.
		is_set = layerSettingNetCDF.is_set;
		m_specialValueColor = layerSettingNetCDF.getSpecialValueColor();
		m_Brightness = layerSettingNetCDF.getBrightness();
		m_Contrast = layerSettingNetCDF.getContrast();
		m_OpaqueRate = layerSettingNetCDF.getOpaqueRate();
		m_SpecialValueTransparent = layerSettingNetCDF.isSpecialValueTransparent();
		isOwnerLayer = false;
	}
	/**
	 * 
	 * LayerSettingNetCDF 内部利用的构造函数。
	 */
	LayerSettingNetCDF(Layer layer ,Layers layers)
	{
		// m_colorTable stays null here; getColorTable fetches it from the layer on first use.
		m_layer = layer;		
		m_layers = layers;
		// The layer's dataset must be a DatasetGrid, otherwise this cast throws
		// ClassCastException.
		DatasetGrid dataset = (DatasetGrid)m_layer.getDataset();
		m_NetCDFVarInfo = new NetCDFVarInfo(dataset.getNetCDFVarInfo());
		isOwnerLayer = true;
	}

	/**
	 * 获取图层数据类型。
	 * 
	 * @return 图层风格类型。
	 */
	@Override
	public LayerSettingType getType()
	{
		// Even the type query fails once the owning layer is gone, so it also signals a released
		// owner.
		if (isOwnerLayer)
		{
			if(m_layer == null)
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
		return LayerSettingType.NetCDF;
	}

	/**
	 * 返回NetCDF数据的发色图.
	 * @return 返回NetCDF的发色图。
	 */
	public Colors getColorTable()
	{
		if (isOwnerLayer)
		{
			if (m_layer == null)
			{
				String message = InternalResource.loadString("getColorTable()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0)
			{
				String message = InternalResource.loadString("getColorTable()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			// The table is fetched once and cached. If the native call returns 0, the field stays
			// null, null is returned, and the fetch is retried on the next call.
			if (m_colorTable == null)
			{
				long colorTableHandle = LayerNative.jni_GetColorTable(handle);
				if (colorTableHandle != 0)
				{
					m_colorTable = InternalColors.createInstance(colorTableHandle, false);
				}
			}
		}
		return m_colorTable;
	}

	/**
	 * 设置NetCDF数据的发色图.
	 * @param colorTable 发色图。
	 */
	public void setColorTable(Colors colorTable)
	{
		long handle = 0;
		if (isOwnerLayer)
		{
			if (m_layer == null)
			{
				String message = InternalResource.loadString("setColorTable(Colors colorTable)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			handle = InternalHandle.getHandle(m_layer);
			if (handle == 0)
			{
				String message = InternalResource.loadString("setColorTable(Colors colorTable)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
		}

		// This is checked after the owner checks, so a released layer is reported before a bad
		// argument. A Colors whose handle is 0 is treated as invalid, like null.
		if (colorTable == null || InternalHandle.getHandle(colorTable) == 0)
		{
			String message = InternalResource.loadString("colorTable", "LayerSettingGrid_InvalidColors","mapping_resources");
			throw new IllegalArgumentException(message);
		}

		Colors cloneColorTable = new Colors(colorTable);

		long cloneHandle = InternalHandle.getHandle(cloneColorTable);

		if (isOwnerLayer)
		{
			// In owner mode the clone's handle goes to the native layer, never the caller's, and
			// m_colorTable is left as it was.
			LayerNative.jni_SetColorTable(handle, cloneHandle);
		}
		else
		{
			// In detached mode the clone either becomes the first wrapper or has its handle
			// swapped into the existing one. Only the swap path marks the clone non-disposable.
			if (m_colorTable == null)
			{
				m_colorTable = InternalColors.createInstance(cloneHandle, false);
			}
			else
			{
				InternalHandleDisposable.setIsDisposable(cloneColorTable, false);
				InternalColors.changeHandle(m_colorTable, cloneHandle);
			}
		}
		// Called after the handles have been used, so that both the clone and the argument stay
		// reachable until this point.
		InternalHandleDisposable.makeSureNativeObjectLive(cloneColorTable);
		InternalHandleDisposable.makeSureNativeObjectLive(colorTable);
	}

	/**
	 * 获取栅格的特殊值颜色。
	 */
	public Color getSpecialValueColor()
	{
		if (isOwnerLayer)
		{
			if (m_layer == null)
			{
				String message = InternalResource.loadString("getSpecialValueColor()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0)
			{
				String message = InternalResource.loadString("getSpecialValueColor()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			// The native value is a packed ARGB int, and new Color(value, true) keeps its alpha.
			// The result is not cached in m_specialValueColor.
			int value = LayerNative.jni_GetGridSpecialValueColor(handle);
			return new Color(value, true);
		}
		return m_specialValueColor;
	}

	/**
	 * 设置栅格的特殊值颜色。
	 * @param value
	 */
	public void setSpecialValueColor(Color value)
	{
		long handle = 0;
		if (isOwnerLayer)
		{
			if (m_layer == null)
			{
				String message = InternalResource.loadString("setSpecialValueColor(Color value)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			handle= InternalHandle.getHandle(m_layer);
			if (handle == 0)
			{
				String message = InternalResource.loadString("setSpecialValueColor(Color value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			// getRGB packs alpha as well; for example, opaque black is 0xFF000000, so a
			// transparency set here survives the round trip through getSpecialValueColor.
			LayerNative.jni_SetGridSpecialValueColor(handle, value.getRGB());
		}
		// The field is written in both modes, so it keeps the last value set even while the layer
		// is the source read by the getter.
		m_specialValueColor = new Color(value.getRGB(),true);
	}
	
	/**
	 * 获取栅格的特殊值。
	 */
	public double getSpecialValue()
	{
		if (isOwnerLayer)
		{
			if (m_layer == null)
			{
				String message = InternalResource.loadString("getSpecialValue()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0)
			{
				String message = InternalResource.loadString("getSpecialValue()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			// In owner mode the native value also refreshes the cached field.
			m_specialValue = LayerNative.jni_getGridSpecialValue(handle);
		}
		return m_specialValue;
	}

	/**
	 * 设置栅格的特殊值。
	 * @param value
	 */
	public void setSpecialValue(double value)
	{	
		long handle = 0;
		if (isOwnerLayer)
		{
			if (m_layer == null)
			{
				String message = InternalResource.loadString("setSpecialValue(double value)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			handle = InternalHandle.getHandle(m_layer);
			if (handle == 0)
			{
				String message = InternalResource.loadString("setSpecialValue(double value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			LayerNative.jni_setGridSpecialValue(handle, value);
		}
		is_set=true;
		m_specialValue=value;
	}
	
	/**
	 * 获取影像亮度
	 */
	public int getBrightness()
	{
		if (isOwnerLayer)
		{
			if (m_layer == null)
			{
				String message = InternalResource.loadString("getBrightness()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0)
			{
				String message = InternalResource.loadString("getBrightness()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			m_Brightness = LayerNative.jni_GetBrightness(handle);
		}
		return m_Brightness;
	}
	
	/**
	 * 设置影像亮度
	 * @param brightness
	 */
	public void setBrightness(int brightness)
	{
		
		// The range check runs before the owner checks. For example, -100 and 100 pass, while 101
		// throws before the layer is touched.
		if (brightness < -100 || brightness >100)
		{
			String message = InternalResource.loadString("brightness", "GlobalArgument_OutOfBounds", "mapping_resources");
			throw new IllegalStateException(message);
		}
		long handle = 0;
		if (isOwnerLayer)
		{
			if (m_layer == null)
			{
				String message = InternalResource.loadString("setBrightness(int brightness)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			handle = InternalHandle.getHandle(m_layer);
			if (handle == 0)
			{
				String message = InternalResource.loadString("setBrightness(int brightness)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			LayerNative.jni_setBrightness(handle, brightness);
		}
		m_Brightness=brightness;
	}
	
	/**
	 * 获取对比度
	 */
	public int getContrast()
	{
		if (isOwnerLayer)
		{
			if (m_layer == null)
			{
				String message = InternalResource.loadString("getContrast()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0)
			{
				String message = InternalResource.loadString("getContrast()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			m_Contrast = LayerNative.jni_GetContrast(handle);
		}
		return m_Contrast;
	}
	
	/**
	 * 设置对比度
	 * @param contrast
	 */
	public void setContrast(int contrast)
	{
		// Uses the same inclusive -100 to 100 bound as brightness; for example, -101 is rejected
		// with no native call.
		if (contrast < -100 || contrast >100)
		{
			String message = InternalResource.loadString("contrast", "GlobalArgument_OutOfBounds", "mapping_resources");
			throw new IllegalStateException(message);
		}
		long handle = 0;
		if (isOwnerLayer)
		{
			if (m_layer == null)
			{
				String message = InternalResource.loadString("setContrast(int contrast)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			handle = InternalHandle.getHandle(m_layer);
			if (handle == 0)
			{
				String message = InternalResource.loadString("setContrast(int contrast)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			LayerNative.jni_setContrast(handle, contrast);
		}
		m_Contrast=contrast;
	}
	
	/**
	 * 获取图像显示的透明度
	 */
	public int getOpaqueRate()
	{
		if (isOwnerLayer)
		{
			if (m_layer == null)
			{
				String message = InternalResource.loadString("getOpaqueRate()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0)
			{
				String message = InternalResource.loadString("getOpaqueRate()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			m_OpaqueRate = LayerNative.jni_GridGetOpaqueRate(handle);
		}
		return m_OpaqueRate;
	}
	
	/**
	 * 设置图像显示的透明度
	 * @param opaqueRate
	 */
	public void setOpaqueRate(int opaqueRate)
	{
		// Opacity is a percentage from 0 to 100 inclusive, and 100 is the detached default. An
		// out-of-range value throws before any owner check.
		if (opaqueRate < 0 || opaqueRate >100)
		{
			String message = InternalResource.loadString("contrast", "GlobalArgument_OutOfBounds", "mapping_resources");
			throw new IllegalStateException(message);
		}
		
		long handle = 0;
		if (isOwnerLayer)
		{
			if (m_layer == null)
			{
				String message = InternalResource.loadString("setOpaqueRate(int opaqueRate)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			handle = InternalHandle.getHandle(m_layer);
			if (handle == 0)
			{
				String message = InternalResource.loadString("setOpaqueRate(int opaqueRate)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			LayerNative.jni_SetGridOpaqueRate(handle, opaqueRate);
		}
		
		m_OpaqueRate=opaqueRate;
	}
	
	
	/**
	 * 获取特殊值是否透明
	 */
	public boolean isSpecialValueTransparent()
	{
		if (isOwnerLayer)
		{
			if (m_layer == null)
			{
				String message = InternalResource.loadString("isSpecialValueTransparent()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			long handle = InternalHandle.getHandle(m_layer);
			if (handle == 0)
			{
				String message = InternalResource.loadString("isSpecialValueTransparent()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			// Owner mode reads the flag from the layer and caches it.
			m_SpecialValueTransparent = LayerNative.jni_GetSpecialValueTransparent(handle);
		}
		return m_SpecialValueTransparent;
	}
	
	/**
	 * 设置是否透明显示特殊值
	 * @param specialValueTransparent
	 */
	public void setSpecialValueTransparent(boolean specialValueTransparent)
	{
		long handle = 0;
		if (isOwnerLayer)
		{
			if (m_layer == null)
			{
				String message = InternalResource.loadString("setSpecialValueTransparent(boolean specialValueTransparent)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}

			handle = InternalHandle.getHandle(m_layer);
			if (handle == 0)
			{
				String message = InternalResource.loadString("setSpecialValueTransparent(boolean specialValueTransparent)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			LayerNative.jni_SetSpecialValueTransparent(handle,specialValueTransparent);
		}
		m_SpecialValueTransparent=specialValueTransparent;
	}
	
	/**
	 * 获得X维信息。
	 * @return String, 返回X维信息.
	 */
	public String getXDimension()
	{
		// The dimension and index accessors delegate straight to m_NetCDFVarInfo with no owner
		// check, so they keep working after clearHandle. The boolean setters return whatever
		// NetCDFVarInfo reports.
		return m_NetCDFVarInfo.getXDimension();	
	}
	
	/**
	 * 设置X维信息。
	 * @param value ,需要设置的X维信息。
	 * @return boolean，设置成功为true
	 */
	public boolean setXDimension(String value)
	{
		return m_NetCDFVarInfo.setXDimension(value);
	}
	
	/**
	 * 获得X起始索引信息。
	 * @return Int, 返回X起始索引最小信息.
	 */
	public int getXStartIndex()
	{
		return m_NetCDFVarInfo.getXStartIndex();	
	}
	
	/**
	 * 设置X起始索引信息。
	 * @param value ,需要设置X起始索引信息。
	 * @return boolean，设置成功为true
	 */
	public boolean setXStartIndex(int value)
	{
		return m_NetCDFVarInfo.setXStartIndex(value);
	}
	
	/**
	 * 获得X起始结束索引信息。
	 * @return Int, 返回X结束索引最小信息.
	 */
	public int getXEndIndex()
	{
		return m_NetCDFVarInfo.getXEndIndex();	
	}
	
	/**
	 * 设置X结束索引信息。
	 * @param value ,需要设置X结束索引信息。
	 * @return boolean，设置成功为true
	 */
	public boolean setXEndIndex(int value)
	{
		return m_NetCDFVarInfo.setXEndIndex(value);
	}
	
	/**
	 * 获得Y维信息。
	 * @return String, 返回Y维信息.
	 */
	public String getYDimension()
	{
		return m_NetCDFVarInfo.getYDimension();	
	}
	
	/**
	 * 设置Y维信息。
	 * @param value ,需要设置的Y维信息。
	 * @return boolean，设置成功为true
	 */
	public boolean setYDimension(String value)
	{
		return m_NetCDFVarInfo.setYDimension(value);
	}
	
	/**
	 * 获得Y起始索引信息。
	 * @return Int, 返回Y起始索引最小信息.
	 */
	public int getYStartIndex()
	{
		return m_NetCDFVarInfo.getYStartIndex();	
	}
	
	/**
	 * 设置Y起始索引信息。
	 * @param value ,需要设置Y起始索引信息。
	 * @return boolean，设置成功为true
	 */
	public boolean setYStartIndex(int value)
	{
		return m_NetCDFVarInfo.setYStartIndex(value);
	}
	
	/**
	 * 获得Y起始结束索引信息。
	 * @return Int, 返回Y结束索引最小信息.
	 */
	public int getYEndIndex()
	{
		return m_NetCDFVarInfo.getYEndIndex();	
	}
	
	/**
	 * 设置Y结束索引信息。
	 * @param value ,需要设置Y结束索引信息。
	 * @return boolean，设置成功为true
	 */
	public boolean setYEndIndex(int value)
	{
		return m_NetCDFVarInfo.setYEndIndex(value);
	}
	
	/**
	 * 获得Z维信息。
	 * @return String, 返回Z维信息.
	 */
	public String getOptionalDimension()
	{
		return m_NetCDFVarInfo.getOptionalDimension();	
	}
	
	/**
	 * 设置Z维信息。
	 * @param value ,需要设置的Z维信息。
	 * @return boolean，设置成功为true
	 */
	public boolean setOptionalDimension(String value)
	{
		return m_NetCDFVarInfo.setOptionalDimension(value);
	}
	
	/**
	 * 获得Z索引信息。
	 * @return Int, 返回Z索引最小信息.
	 */
	public int getOptionalDimIndex()
	{
		return m_NetCDFVarInfo.getOptionalDimIndex();	
	}
	
	/**
	 * 设置Z索引信息。
	 * @param value ,需要设置Z索引信息。
	 * @return boolean，设置成功为true
	 */
	public boolean setOptionalDimIndex(int value)
	{
		return m_NetCDFVarInfo.setOptionalDimIndex(value);
	}
	
	/**
	 * Whenever a colour wrapper is held, it is marked disposable and then disposed. After
	 * clearHandle the field is null and nothing is disposed here.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected void finalize()
	{
		if (m_colorTable != null)
		{
			InternalHandleDisposable.setIsDisposable(m_colorTable, true);
			m_colorTable.dispose();
		}
	}

	/**
	 * Detaches from the layer: the colour wrapper's handle is cleared and the field nulled, and
	 * m_layer becomes null while isOwnerLayer stays true, so every later owner-mode display call
	 * throws IllegalStateException.
	 */
	@Override
	void clearHandle()
	{
		if (m_colorTable != null)
		{
			InternalColors.clearHandle(m_colorTable);
			m_colorTable = null;
		}

		m_layer = null;
		m_layers = null;
	}
}
