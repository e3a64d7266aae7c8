/*
 * Holds the display settings of a raster (grid) layer in one of two modes, chosen by isOwnerLayer.
 * A standalone object keeps every value in its own fields and owns native Colors and
 * ColorDictionary objects. A bound object is built by the package constructor around a Layer, and
 * each accessor first checks that the layer is still live. It then reads or writes the setting
 * through LayerNative using the layer's handle, so the fields become snapshots of native state.
 * The copy constructor always yields a standalone object, clearHandle detaches an object from its
 * layer, and finalize frees native color objects only when no layer is attached.
 */
package com.torrerio.mapping;

import com.torrerio.data.ColorDictionary;
import com.torrerio.data.Colors;

import java.awt.Color;

/** 
 *  <p>栅格图层风格设置类。</p>
 */
public class LayerSettingGrid extends LayerSetting {
	/**
	 * Standalone objects create this in a constructor and own its native handle. Bound objects
	 * start with null, and the first getColorTable call wraps the layer's own table without taking
	 * ownership.
	 */
	private Colors m_colorTable = null;
	/**
	 * Follows the same ownership rules as m_colorTable, but for the color dictionary: standalone
	 * objects own it, and bound objects fill it lazily in getColorDictionary.
	 */
	private ColorDictionary m_clrDict = null;
	/**
	 * Only the standalone getter returns this value, but setSpecialValueColor writes it in both
	 * modes.
	 */
	private Color m_specialValueColor = Color.black;
	/**
	 * In bound mode, every accessor treats a null value here, or a zero handle, as an owner that
	 * has been disposed and throws. clearHandle sets it to null.
	 */
	private Layer m_layer = null;
	/**
	 * Set by the package constructor and cleared by clearHandle.
	 */
	private Layers m_layers = null;

	/**
	 * True only for objects built by the package constructor; it decides whether accessors go
	 * through LayerNative or through the fields.
	 */
	boolean isOwnerLayer = false;
	private double m_specialValue;
	/**
	 * Becomes true on the first setSpecialValue call in either mode, and the copy constructor
	 * carries it over.
	 */
	boolean is_set = false;

	/**
	 * The setters accept brightness and contrast only in -100..100, and the opaque rate only in
	 * 0..100.
	 */
	private int m_Brightness = 0;
	private int m_Contrast = 0;
	private int m_OpaqueRate = 100;
	private boolean m_SpecialValueTransparent = false;
	private ImageInterpolationMode m_ImageInterpolationMode = ImageInterpolationMode.NEARESTNEIGHBOR;
	/** 
	  构造一个LayerSettingGrid类对象。
	 */
	public LayerSettingGrid(){
		// The temporary Colors is marked non-disposable so that its native object outlives it.
		// m_colorTable then wraps the same handle, and finalize later marks that wrapper
		// disposable again before disposing it.
		Colors colors = new Colors();
		InternalHandleDisposable.setIsDisposable(colors, false);
		m_colorTable = InternalColors.createInstance(InternalHandle.getHandle(colors), false);
		// Same hand-off as the color table above: a non-disposable temporary, rewrapped by
		// m_clrDict.
		ColorDictionary colorDictionary = new ColorDictionary();
		InternalHandleDisposable.setIsDisposable(colorDictionary, false);
		m_clrDict = InternalColorDict.createInstance(InternalHandle.getHandle(colorDictionary));
		isOwnerLayer = false;
	}
	
	/** 
	 使用已有的栅格图层风格对象来创建一个新的栅格图层风格对象。
	 @param layerSettingGrid 用来创建新的栅格图层风格的栅格图层风格对象。
	 */
	public LayerSettingGrid(LayerSettingGrid layerSettingGrid){
		// A null source is rejected with IllegalArgumentException before any of its state is read.
		if (layerSettingGrid == null) {
			String message = InternalResource.loadString("layerSettingGrid", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(message);		
		}
		
		// A bound source must still have a live layer, because the getters called below read from
		// that layer through LayerNative.
		if (layerSettingGrid.isOwnerLayer) {
			if (layerSettingGrid.m_layer == null) {
				String message = InternalResource.loadString("layerSettingGrid", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalArgumentException(message);
			}
			long layerHandle = InternalHandle.getHandle(layerSettingGrid.m_layer);
			if (layerHandle == 0) {
				String message = InternalResource.loadString("layerSettingGrid", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalArgumentException(message);
			}
		}
		// Deep copies the source's table and dictionary, so later changes to the source do not
		// reach this object. Each copy's handle is moved into a non-owning temporary and
		// rewrapped, as in the no-argument constructor.
		Colors colors = new Colors(layerSettingGrid.getColorTable());
		InternalHandleDisposable.setIsDisposable(colors, false);
		m_colorTable = InternalColors.createInstance(InternalHandle.getHandle(colors), false);
		ColorDictionary colorDictionary = new ColorDictionary(layerSettingGrid.getColorDictionary());
		InternalHandleDisposable.setIsDisposable(colorDictionary, false);
		m_clrDict = InternalColorDict.createInstance(InternalHandle.getHandle(colorDictionary));
		
		// Placed after the handles have been taken and rewrapped, so the temporary wrappers stay
		// reachable through that point.
		InternalHandleDisposable.makeSureNativeObjectLive(colors);
		InternalHandleDisposable.makeSureNativeObjectLive(colorDictionary);
		
		// Values come through the getters, so a bound source contributes its current native
		// settings rather than its cached fields.
		m_specialValueColor = layerSettingGrid.getSpecialValueColor();
		m_specialValue = layerSettingGrid.getSpecialValue();
		is_set = layerSettingGrid.is_set;	
		
		m_Brightness = layerSettingGrid.getBrightness();
		m_Contrast = layerSettingGrid.getContrast();
		m_OpaqueRate = layerSettingGrid.getOpaqueRate();
		m_SpecialValueTransparent = layerSettingGrid.isSpecialValueTransparent();
		m_ImageInterpolationMode = layerSettingGrid.getImageInterpolationMode();
		
		// A copy is always standalone, even when the source is bound to a layer.
		isOwnerLayer = false;
	}
	
	/**
	 * Creates no color objects; the table and dictionary stay null until their getters first fetch
	 * them from the layer.
	 */
	LayerSettingGrid(Layer layer, Layers layers) {
		this.m_layer = layer;
		this.m_layers = layers;
		isOwnerLayer = true;
	}

	@Override
	public LayerSettingType getType() {
		// Validates the owner only; the result is GRID in both modes.
		if (isOwnerLayer) {
			if (m_layer == null) {
				String message = InternalResource.loadString("getType()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			long layerHandle = InternalHandle.getHandle(m_layer);
			if (layerHandle == 0) {
				String message = InternalResource.loadString("getType()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
		}
		return LayerSettingType.GRID;
	}

	/** 
	 获取当前栅格图层对象的色表。
	 <p>该方法用于当前对象是栅格图层转换过来的栅格图层风格对象时，获取该栅格图层对象中的色表。当该栅格图层风格对象不是由栅格图层转换过来时，如果需要设置该对象中的色彩表，可使用属性 ColorTable 来设置。</p>
	 @return 当前栅格图层风格对象的色彩表。
	 */
	public Colors getColorTable() {
		if (isOwnerLayer) {
			if (m_layer == null) {
				String message = InternalResource.loadString("getColorTable()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			long layerHandle = InternalHandle.getHandle(m_layer);
			if (layerHandle == 0) {
				String message = InternalResource.loadString("getColorTable()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			// The wrapper is fetched only once. If the native handle is 0, the field stays null
			// and null is returned. In bound mode, setColorTable passes its copy to native code
			// and leaves this field unchanged.
			if (m_colorTable == null) {
				long handle = LayerNative.jni_GetColorTable(layerHandle);
				if (handle != 0) {
					m_colorTable = InternalColors.createInstance(handle, false);
				}
			}
		}
		return m_colorTable;
	}

	/** 
	 设置当前栅格图层对象的色表
	 <p>该方法用于当前对象是栅格图层转换过来的栅格图层风格对象时，用来设置该栅格图层对象的色彩表，由 Colors 类描述。当该栅格图层风格对象不是由栅格图层转换过来时，如果需要获取该对象中的色彩表，可使用属性 ColorTable 来获取。</p>
	 @param colorTable 要设置的色彩表
	 */
	public void setColorTable(Colors colorTable) {
		// Stays 0 in standalone mode, where it is never passed to native code.
		long layerHandle = 0;
		if (isOwnerLayer) {
			if (m_layer == null) {
				String message = InternalResource.loadString("setColorTable(Colors colorTable)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			layerHandle = InternalHandle.getHandle(m_layer);
			if (layerHandle == 0) {
				String message = InternalResource.loadString("setColorTable(Colors colorTable)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);			
			}
		}

		// The owner check runs first, so a disposed owner is reported before an invalid argument.
		// A null table and a table whose handle is 0 are both rejected.
		if (colorTable == null || InternalHandle.getHandle(colorTable) == 0) {
			String message = InternalResource.loadString("colorTable", "LayerSettingGrid_InvalidColors", "mapping_resources");
			throw new IllegalArgumentException(message);			
		}

		// The caller's table is copied, and only the copy's handle is handed on, so later changes
		// to the argument have no effect here.
		Colors colors = new Colors(colorTable);
		long handle = InternalHandle.getHandle(colors);
		if (isOwnerLayer) {
			LayerNative.jni_GetColorTable(layerHandle);
			LayerNative.jni_SetColorTable(layerHandle, handle);
		} else {
			// Standalone with no table yet: the copy's handle is wrapped directly. Otherwise the
			// copy is marked non-disposable and its handle is swapped into the existing wrapper,
			// so references returned earlier by getColorTable see the new table.
			if (m_colorTable == null) {
				m_colorTable = InternalColors.createInstance(handle, false);
			} else {
				InternalHandleDisposable.setIsDisposable(colors, false);
				InternalColors.changeHandle(m_colorTable, handle);
			}
		}
		// Keeps the local copy reachable until the native call or the handle swap above has
		// finished.
		InternalHandleDisposable.makeSureNativeObjectLive(colors);
	}

	/** 
	 返回图层的颜色字典对象
	 @return 颜色字典
	 */
	public ColorDictionary getColorDictionary() {
		if (isOwnerLayer) {
			if (m_layer == null) {
				String message = InternalResource.loadString("getColorDictionary()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			long layerHandle = InternalHandle.getHandle(m_layer);
			if (layerHandle == 0) {
				String message = InternalResource.loadString("getColorDictionary()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			// Lazy wrapping, same as getColorTable: fetched once, and left null if the layer
			// reports handle 0.
			if (m_clrDict == null) {
				long hTable = LayerNative.jni_GetColorDictTable(layerHandle);
				if (hTable != 0) {
					m_clrDict = InternalColorDict.createInstance(hTable);
				}
			}
		}
		return m_clrDict;
	}

	/** 
	 设置图层的颜色字典对象
	 @param clrDict 颜色字典
	 */
	public void setColorDictionary(ColorDictionary clrDict) {
		long layerHandle = 0;
		if (isOwnerLayer) {
			if (m_layer == null) {
				String message = InternalResource.loadString("setColorDictionary(ColorDict clrDict)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			layerHandle = InternalHandle.getHandle(m_layer);
			if (layerHandle == 0) {
				String message = InternalResource.loadString("setColorDictionary(ColorDict clrDict)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
		}

		// A null dictionary and a dictionary whose handle is 0 are both rejected with
		// IllegalArgumentException, after the owner check.
		if (clrDict == null || InternalHandle.getHandle(clrDict) == 0) {
			String message = InternalResource.loadString("setColorDictionary", "LayerSettingGrid_InvalidColorDictionary", "mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// The same copy-then-hand-over logic as setColorTable, applied to the dictionary wrapper.
		ColorDictionary colorDictionary = new ColorDictionary(clrDict);
		long handle = InternalHandle.getHandle(colorDictionary);
		if (isOwnerLayer) {
			LayerNative.jni_GetColorDictTable(layerHandle);
			LayerNative.jni_SetColorDictTable(layerHandle, handle);
		} else {
			if (m_clrDict == null) {
				m_clrDict = InternalColorDict.createInstance(handle);
			} else {
				InternalHandleDisposable.setIsDisposable(colorDictionary, false);
				InternalColorDict.changeHandle(m_clrDict, handle);
			}
		}
		InternalHandleDisposable.makeSureNativeObjectLive(colorDictionary);
	}

	/** 
	 获取栅格的特殊值的颜色
	 @return 栅格特殊值的颜色。
	 */
	public Color getSpecialValueColor() {
		if (isOwnerLayer) {
			if (m_layer == null) {
				String message = InternalResource.loadString("getSpecialValueColor()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			long layerHandle = InternalHandle.getHandle(m_layer);
			if (layerHandle == 0) {
				String message = InternalResource.loadString("getSpecialValueColor()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			// The native value is a packed ARGB int, and passing true keeps its alpha byte. This
			// branch does not update m_specialValueColor.
			int nColor = LayerNative.jni_GetGridSpecialValueColor(layerHandle);
			return new Color(nColor, true);
		} else {
			return m_specialValueColor;
		}
	}
	
	/** 
	 设置栅格特殊值的颜色
	 @param value 要设置的特殊值的颜色。
	 */
	public void setSpecialValueColor(Color value) {
		long layerHandle = 0;
		if (isOwnerLayer) {
			if (m_layer == null) {
				String message = InternalResource.loadString("setSpecialValueColor(Color value)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			layerHandle = InternalHandle.getHandle(m_layer);
			if (layerHandle == 0) {
				String message = InternalResource.loadString("setSpecialValueColor(Color value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			// The color is sent as ARGB through getRGB. A null value throws NullPointerException
			// here in bound mode, or on the next line in standalone mode.
			LayerNative.jni_SetGridSpecialValueColor(layerHandle, value.getRGB());
		}
		// Stored as a new Color built from the same ARGB value, so alpha is kept.
		m_specialValueColor = new Color(value.getRGB(), true);
	}
	
	/** 
	 获取栅格的特殊值 
	 @return 栅格图层的特殊值，类型为double。
	 */
	public double getSpecialValue() {
		if (isOwnerLayer) {
			if (m_layer == null) {
				String message = InternalResource.loadString("getSpecialValue()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			long layerHandle = InternalHandle.getHandle(m_layer);
			if (layerHandle == 0) {
				String message = InternalResource.loadString("getSpecialValue()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			// Bound mode refreshes the cached field from the layer on every read.
			m_specialValue = LayerNative.jni_getGridSpecialValue(layerHandle);
		}
		return m_specialValue;
	}

	/** 
	 设置栅格图层的特殊值
	 @param value 要设置的栅格图层的特殊值，类型为double。
	 */
	public void setSpecialValue(double value) {
		long layerHandle = 0;
		if (isOwnerLayer) {
			if (m_layer == null) {
				String message = InternalResource.loadString("setSpecialValue(double value)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			layerHandle = InternalHandle.getHandle(m_layer);
			if (layerHandle == 0) {
				String message = InternalResource.loadString("setSpecialValue(double value)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			LayerNative.jni_setGridSpecialValue(layerHandle, value);
		}
		// Set in both modes, after any native write has succeeded.
		is_set = true;
		m_specialValue = value;
	}
	
	/** 
	 获取栅格图层的亮度值。
	 @return 栅格图层的亮度值。
	 */
	public int getBrightness() {
		if (isOwnerLayer) {
			if (m_layer == null) {
				String message = InternalResource.loadString("getBrightness()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			long layerHandle = InternalHandle.getHandle(m_layer);
			if (layerHandle == 0) {
				String message = InternalResource.loadString("getBrightness()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			m_Brightness = LayerNative.jni_GetBrightness(layerHandle);
		}
		return m_Brightness;
	}

	/** 
	 设置栅格图层亮度值
	 @param brightness 栅格图层的亮度值，默认为0。
	 */
	public void setBrightness(int brightness) {
		// The range check comes before the owner check, so an out-of-range value throws
		// IllegalStateException even when the owner is disposed. For example, 150 is rejected,
		// while -100 and 100 are accepted.
		if ((brightness >= -100) && (brightness <= 100)) {
			long layerHandle = 0;
			if (isOwnerLayer) {
				if (m_layer == null) {
					String message = InternalResource.loadString("setBrightness(int brightness)", "Global_OwnerHasBeenDisposed", "mapping_resources");
					throw new IllegalStateException(message);
				}
				layerHandle = InternalHandle.getHandle(m_layer);
				if (layerHandle == 0) {
					String message = InternalResource.loadString("setBrightness(int brightness)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
					throw new IllegalStateException(message);
				}
				// The field is updated only after the native call, so a failed owner check leaves
				// both the native value and the cached value untouched.
				LayerNative.jni_setBrightness(layerHandle, brightness);
			}
			m_Brightness = brightness;
		} else {
			String message = InternalResource.loadString("brightness", "GlobalArgument_OutOfBounds", "mapping_resources");
			throw new IllegalStateException(message);
		}

	}
	
	/** 
	  获取栅格图层的对比度。
	 @return  栅格图层的对比度，范围是-100到100
	 */
	public int getContrast() {
		if (isOwnerLayer) {
			if (m_layer == null) {
				String message = InternalResource.loadString("getContrast()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			long layerHandle = InternalHandle.getHandle(m_layer);
			if (layerHandle == 0) {
				String message = InternalResource.loadString("getContrast()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}	
			// Refreshes the cached contrast from the layer.
			m_Contrast = LayerNative.jni_GetContrast(layerHandle);
		}
		return m_Contrast;
	}

	/** 
	  设置栅格图层的对比度
	 @param contrast  栅格图层的对比度，范围是-100到100
	 */
	public void setContrast(int contrast) {
		// The same bounds as brightness, inclusive: -101 is rejected and 0 is accepted.
		if ((contrast >= -100) && (contrast <= 100)) {
			long layerHandle = 0;
			if (isOwnerLayer) {
				if (m_layer == null) {
					String message = InternalResource.loadString("setContrast(int contrast)", "Global_OwnerHasBeenDisposed", "mapping_resources");
					throw new IllegalStateException(message);
				}
				layerHandle = InternalHandle.getHandle(m_layer);
				if (layerHandle == 0) {
					String message = InternalResource.loadString("setContrast(int contrast)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
					throw new IllegalStateException(message);
				}
				LayerNative.jni_setContrast(layerHandle, contrast);
			}
			m_Contrast = contrast;			
		} else {
			String message = InternalResource.loadString("contrast", "GlobalArgument_OutOfBounds", "mapping_resources");
			throw new IllegalStateException(message);
		}
	}

	/** 
	 获取栅格图层不透明度
	 @return 栅格图层不透明度
	 */
	public int getOpaqueRate() {
		if (isOwnerLayer) {
			if (m_layer == null) {
				String message = InternalResource.loadString("getOpaqueRate()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			long layerHandle = InternalHandle.getHandle(m_layer);
			if (layerHandle == 0) {
				String message = InternalResource.loadString("getOpaqueRate()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			// Refreshes the cached opaque rate from the layer.
			m_OpaqueRate = LayerNative.jni_GridGetOpaqueRate(layerHandle);
		}
		return m_OpaqueRate;
	}

	/** 
	 设置栅格图层不透明度，取值一般为0~100
	 @param opaqueRate 栅格图层不透明度，范围是0到100
	 */
	public void setOpaqueRate(int opaqueRate) {
		// The inclusive range is 0..100, so 0 and 100 pass and 101 throws IllegalStateException.
		if ((opaqueRate >= 0) && (opaqueRate <= 100)) {
			long layerHandle = 0;
			if (isOwnerLayer) {
				if (m_layer == null) {
					String message = InternalResource.loadString("setOpaqueRate(int opaqueRate)", "Global_OwnerHasBeenDisposed", "mapping_resources");
					throw new IllegalStateException(message);
				}
				layerHandle = InternalHandle.getHandle(m_layer);
				if (layerHandle == 0) {
					String message = InternalResource.loadString("setOpaqueRate(int opaqueRate)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
					throw new IllegalStateException(message);
				}
				LayerNative.jni_SetGridOpaqueRate(layerHandle, opaqueRate);
			}
			m_OpaqueRate = opaqueRate;
			
		} else {
			String message = InternalResource.loadString("contrast", "GlobalArgument_OutOfBounds", "mapping_resources");
			throw new IllegalStateException(message);
		}	

	}
	
	/** 
	 获取栅格图层背景色（特殊值颜色）是否透明
	 @return 栅格图层背景色是否透明
	 */
	public boolean isSpecialValueTransparent() {
		if (isOwnerLayer) {
			if (m_layer == null) {
				String message = InternalResource.loadString("isSpecialValueTransparent()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			long layerHandle = InternalHandle.getHandle(m_layer);
			if (layerHandle == 0) {
				String message = InternalResource.loadString("isSpecialValueTransparent()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			// Refreshes the cached transparency flag from the layer.
			m_SpecialValueTransparent = LayerNative.jni_GetRasterIsBackTransparent(layerHandle);
		}
		return m_SpecialValueTransparent;
	}

	/** 
	 设置栅格图层背景色（特殊值颜色）是否透明
	 @param specialValueTransparent 是否让栅格图层背景色透明
	 */
	public void setSpecialValueTransparent(boolean specialValueTransparent) {
		long layerHandle = 0;
		if (isOwnerLayer) {
			if (m_layer == null) {
				String message = InternalResource.loadString("setSpecialValueTransparent(boolean specialValueTransparent)", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			layerHandle = InternalHandle.getHandle(m_layer);
			if (layerHandle == 0) {
				String message = InternalResource.loadString("setSpecialValueTransparent(boolean specialValueTransparent)", "Handle_ObjectHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			// In bound mode the flag goes to the layer first, then into the field.
			LayerNative.jni_SetRasterBackTransparent(layerHandle, specialValueTransparent);
		}
		m_SpecialValueTransparent = specialValueTransparent;
	}
	
	@Override
	protected void finalize() {
		// 根据栅格图层当前是否为Owner层状态，决定是否释放其内部ColorTable等相关资源
		if (m_layer == null && m_colorTable != null) {
			InternalHandleDisposable.setIsDisposable(m_colorTable, true);
			m_colorTable.dispose();
		}

		if (m_layer == null && m_clrDict != null) {
			InternalHandleDisposable.setIsDisposable(m_clrDict, true);
			m_clrDict.dispose();
		}
	}
	
	@Override
	void clearHandle() {
		// Detaches the wrappers from their native handles without disposing them, then sets the
		// fields to null so finalize has nothing to free. Setting m_layer to null makes every
		// later bound-mode call throw the owner-disposed error.
		if (m_colorTable != null) {
			InternalColors.clearHandle(m_colorTable);
			m_colorTable = null;
		}
		if (m_clrDict != null) {
			InternalColorDict.clearHandle(m_clrDict);
			m_clrDict = null;
		}
		m_layer = null; 
		m_layers = null;
	}
	
	/**
	 * <p>
	 * 获取栅格图像显示插值模式
	 * </p>
	 * 
	 * @return 栅格图像显示插值模式
	 */
	public ImageInterpolationMode getImageInterpolationMode() 
	{
		if (isOwnerLayer)
		{
			if (m_layer == null) 
			{
				String message = InternalResource.loadString("getImageInterpolationMode()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			long layerHandle = InternalHandle.getHandle(m_layer);
			if (layerHandle == 0) 
			{
				String message = InternalResource.loadString("getImageInterpolationMode()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			int mode = LayerNative.jni_GetImageInterpolationMode(layerHandle);
			// The native integer code is mapped to the enum through InternalEnum, and the result
			// also updates the cached field.
			m_ImageInterpolationMode = (ImageInterpolationMode) (InternalEnum.parseUGCValue(ImageInterpolationMode.class, mode));			
		}
		
		return m_ImageInterpolationMode;
	}

    /**
     * <p>
     * 设置栅格图像显示插值模式,该设置将在栅格图层显示时生效.
     * </p>
     * 
     * @param value - 要设置的栅格图像显示插值模式
     */

	public void setImageInterpolationMode(ImageInterpolationMode value) 
	{
		
		// In standalone mode the value is only cached and nothing is validated, so it is the value
		// returned by getImageInterpolationMode.
		if (isOwnerLayer)
		{
			if (m_layer == null) 
			{
				String message = InternalResource.loadString("setImageInterpolationMode()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			long layerHandle = InternalHandle.getHandle(m_layer);
			if (layerHandle == 0) 
			{
				String message = InternalResource.loadString("setImageInterpolationMode()", "Global_OwnerHasBeenDisposed", "mapping_resources");
				throw new IllegalStateException(message);
			}
			// The enum is sent to the layer as its native integer code through
			// InternalEnum.getUGCValue.
			LayerNative.jni_SetImageInterpolationMode(layerHandle, InternalEnum.getUGCValue(value));
		}
		
		m_ImageInterpolationMode = value;
	}

}
