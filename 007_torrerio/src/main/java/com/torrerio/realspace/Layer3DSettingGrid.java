/*
 * Holds the display settings of a grid 3D layer in one of two modes. These are transparency,
 * transparent colour and tolerance, colour table, grid value table, special value with its colour
 * and transparency, and opacity. Instances from the public constructors are free-standing and keep
 * every value in their own fields. The package constructor binds an instance to an owning Layer3D,
 * and its accessors then go through Layer3DNative with the layer's handle. Most bound getters also
 * refresh the field from native before returning. Bound accessors first check the owner and throw
 * IllegalStateException once clearHandle has dropped it.
 */
package com.torrerio.realspace;

import com.torrerio.data.Colors;

import java.awt.Color;

/**
 * <p>
 * 栅格三维图层对象设置对象。用于设置栅格三维图层的一些属性，如透明色设置等。
 * </p>
 * 
 */
public class Layer3DSettingGrid extends Layer3DSetting {
	/**
	 * Owning layer in bound mode; it is null for free-standing instances and after clearHandle.
	 */
	private Layer3D m_layer3D;
	/**
	 * Collection of the owner; used here only by the copy constructor, to confirm the owner is
	 * still listed.
	 */
	private Layer3Ds m_layer3Ds;
	/**
	 * Chooses the mode and is set only by constructors, so one instance never switches between
	 * free-standing and bound.
	 */
	private boolean isOwnerLayer;

	/**
	 * Cached values: the only store in free-standing mode, and in bound mode overwritten by the
	 * getters that refresh from native.
	 */
	private boolean m_transparent;
	private Color m_transparentColor;
	private int m_transparentColorTolerance;
	/**
	 * Wrapper whose native handle getColorTable and setColorTable can swap in place, so the same
	 * object reference keeps being returned.
	 */
	private Colors m_colorTable = null;
	private double[] m_gridValueTable = null;

	/**
	 * Field initializers run for every constructor, so these defaults also apply to bound
	 * instances until a getter refreshes them.
	 */
	private double m_specialValue = -9999;
	private Color m_specialValueColor = Color.black;
	private boolean m_specialValueTransparent = false;
	private int m_opaqueRate = 100;

	/**
	 * 初始化 Layer3DSettingGrid 类的新实例。
	 */
	public Layer3DSettingGrid() {
		// Set before the setters run, because each setter branches on it; with false they only
		// store into fields.
		isOwnerLayer = false;
		setTransparent(false);
		setTransparentColor(new Color(255, 255, 255));
		// 24 passes the 0..255 check in setTransparentColorTolerance.
		setTransparentColorTolerance(24);
		// colors is marked non-disposable before its handle is handed to
		// InternalColors.createInstance, so m_colorTable wraps the same native handle that colors
		// created.
		Colors colors = new Colors();
		InternalHandleDisposable.setIsDisposable(colors, false);
		m_colorTable = InternalColors.createInstance(
				InternalHandle.getHandle(colors), false);
	}

	/**
	 * 以一个已有的 Layer3DSettingGrid 初始化新的 Layer3DSettingGrid 实例。
	 * 
	 * @param settingGrid
	 *            Layer3DSettingGrid 对象。
	 */
	public Layer3DSettingGrid(Layer3DSettingGrid settingGrid) {
		String message = "";
		// A null source is rejected with IllegalArgumentException before any of its fields are
		// read.
		if (settingGrid == null) {
			message = InternalResource.loadString("settingGrid",
					"Global_ArgumentNull",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}

		// A bound source must still have a live owner. The owner must be non-null, have a non-zero
		// handle and still appear in its Layer3Ds list. The first two failures throw
		// IllegalArgumentException and the last throws IllegalStateException.
		if (settingGrid.isOwnerLayer) {
			if (settingGrid.m_layer3D == null) {
				message = InternalResource.loadString("settingGrid",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalArgumentException(message);
			}
			if (InternalHandle.getHandle(settingGrid.m_layer3D) == 0) {
				message = InternalResource.loadString("settingGrid",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalArgumentException(message);
			}
			if (settingGrid.m_layer3Ds.getLayersList().indexOf(
					settingGrid.m_layer3D) == -1) {
				message = InternalResource.loadString("settingGrid",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}

		}
		// The copy is always free-standing, and values are read through the source's getters, so a
		// bound source contributes its current native values.
		isOwnerLayer = false;
		setTransparent(settingGrid.isTransparent());
		setTransparentColor(settingGrid.getTransparentColor());
		setTransparentColorTolerance(settingGrid.getTransparentColorTolerance());
		// The copy gets a new Colors object built from the source's table, rewrapped the same way
		// as in the default constructor.
		Colors colors = new Colors(settingGrid.getColorTable());
		InternalHandleDisposable.setIsDisposable(colors, false);
		m_colorTable = InternalColors.createInstance(
				InternalHandle.getHandle(colors), false);
		double[] gridValueTable = settingGrid.getGridValueTable();
		// Cloning keeps later changes to the source's array out of the copy; a null table stays
		// null.
		m_gridValueTable = gridValueTable == null ? null : gridValueTable.clone();
		m_specialValue = settingGrid.getSpecialValue();
		m_specialValueColor = settingGrid.getSpecialValueColor();
		m_specialValueTransparent = settingGrid.isSpecialValueTransparent();

	}

	/**
	 * Fields are assigned directly instead of through the setters, so building a bound instance
	 * writes nothing to the native layer.
	 */
	Layer3DSettingGrid(Layer3D layer3D, Layer3Ds layer3Ds) {
		m_layer3D = layer3D;
		m_layer3Ds = layer3Ds;
		isOwnerLayer = true;
		m_transparent = false;
		m_transparentColor = new Color(255, 255, 255);
		m_transparentColorTolerance = 24;
		Colors colors = new Colors();
		InternalHandleDisposable.setIsDisposable(colors, false);
		m_colorTable = InternalColors.createInstance(
				InternalHandle.getHandle(colors), false);
	}

	/**
	 * 获取栅格数据集指定颜色是否透明显示。
	 * 
	 * @return 如果栅格数据集指定颜色透明显示，返回 true；否则，返回 false。
	 */
	public boolean isTransparent() {
		String message = "";

		// In bound mode the native value replaces the cached field, so the field tracks the layer
		// after each read.
		if (isOwnerLayer) {
			if (m_layer3D == null) {
				message = InternalResource.loadString("isTransparent()",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
			long handle = InternalHandle.getHandle(m_layer3D);
			if (handle == 0) {
				message = InternalResource.loadString("isTransparent()",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
			m_transparent = Layer3DNative.jni_IsTransparent(handle);
		}
		return m_transparent;
	}

	/**
	 * 设置三维场景中是否透明显示栅格数据集。
	 * 
	 */
	public void setTransparent(boolean value) {
		String message = "";

		// The owner checks run before the native write and the field update, so a failed check
		// leaves both unchanged.
		if (isOwnerLayer) {
			if (m_layer3D == null) {
				message = InternalResource.loadString(
						"setTransparent(boolean transparent)",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
			long handle = InternalHandle.getHandle(m_layer3D);
			if (handle == 0) {
				message = InternalResource.loadString(
						"setTransparent(boolean transparent)",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
			Layer3DNative.jni_SetTransparent(handle, value);
		}
		m_transparent = value;

	}

	/**
	 * 获取设置透明显示的颜色。
	 * 
	 * @return 透明色对应的 Color 对象。
	 */
	public Color getTransparentColor() {
		String message = "";

		if (isOwnerLayer) {
			if (m_layer3D == null) {
				message = InternalResource.loadString(
						"getTransparentColor()",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
			long handle = InternalHandle.getHandle(m_layer3D);
			if (handle == 0) {
				message = InternalResource.loadString(
						"getTransparentColor()",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
			// new Color(int) ignores the top byte and sets alpha to 255. For example, a stored
			// value of 0xFFFFFFFF reads back as opaque white.
			int transparentColor = Layer3DNative
					.jni_GetTransparentColor(handle);
			m_transparentColor = new Color(transparentColor);
		}
		return m_transparentColor;

	}

	/**
	 * 设置三维场景中为栅格数据集中的指定颜色设置为透明显示。
	 * 
	 */
	public void setTransparentColor(Color value) {
		String message = "";
		if (isOwnerLayer) {
			if (m_layer3D == null) {
				message = InternalResource.loadString(
						"setTransparent(boolean transparent)",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
			long handle = InternalHandle.getHandle(m_layer3D);
			if (handle == 0) {
				message = InternalResource.loadString(
						"setTransparent(boolean transparent)",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
			// The colour is sent as getRGB(). A null value throws NullPointerException here in
			// bound mode, while free-standing mode stores the null.
			Layer3DNative.jni_SetTransparentColor(handle, value.getRGB());
		}
		m_transparentColor = value;
	}

	/**
	 * 获取栅格三维图层中设置的透明色的容差值。
	 * 
	 * @return 容差值。
	 */
	public int getTransparentColorTolerance() {
		String message = "";

		if (isOwnerLayer) {
			if (m_layer3D == null) {
				message = InternalResource.loadString(
						"getTransparentColorTolerance()",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
			long handle = InternalHandle.getHandle(m_layer3D);
			if (handle == 0) {
				message = InternalResource.loadString(
						"getTransparentColorTolerance()",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
			m_transparentColorTolerance = Layer3DNative
					.jni_GetTransparentColorTolerance(handle);

		}
		return m_transparentColorTolerance;
	}

	/**
	 * 指定栅格三维图层中透明色的容差值。
	 * 
	 * @param value
	 *            色彩容差值，范围为 0 到 255。
	 */
	public void setTransparentColorTolerance(int value) {
		String message = "";
		// The bounds are inclusive and are checked before the owner. For example, 255 is accepted,
		// but 256 or -1 throws IllegalStateException with the range message in either mode.
		if (0 <= value && value <= 255) {
			if (isOwnerLayer) {
				if (m_layer3D == null) {
					message = InternalResource.loadString(
							"setTransparentColorTolerance(int colorTolerance)",
							"Global_OwnerHasBeenDisposed",
							"realspace_resources");
					throw new IllegalStateException(message);
				}
				long handle = InternalHandle.getHandle(m_layer3D);
				if (handle == 0) {
					message = InternalResource
							.loadString(
									"setTransparentColorTolerance(int colorTolerance)",
									"Global_OwnerHasBeenDisposed",
									"realspace_resources");
					throw new IllegalStateException(message);
				}
				Layer3DNative.jni_SetTransparentColorTolerance(handle, value);
			}
			m_transparentColorTolerance = value;

			// Returning here skips the range-error path below.
			return;
		}

		message = InternalResource.loadString(
				"setTransparentColorTolerance(int colorTolerance)",
				"TransparentColorTolerance_ShouldBetween0And255",
				"realspace_resources");
		throw new IllegalStateException(message);

	}

	@Override
	void clearHandle() {
		// isOwnerLayer stays true, so later calls throw the disposed-owner error instead of
		// falling back to the cached fields.
		m_layer3D = null;
		m_layer3Ds = null;

	}

	@Override
	public Layer3DSettingType getType() {
		String message = "";
		// The result is always GRID, but a bound instance still checks its owner and throws if the
		// owner is gone.
		if (isOwnerLayer) {
			if (m_layer3D == null) {
				message = InternalResource.loadString("getType()",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
			long handle = InternalHandle.getHandle(m_layer3D);
			if (handle == 0) {
				message = InternalResource.loadString("getType()",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
		}
		return Layer3DSettingType.GRID;
	}

	@Override
	void reset(Layer3DSetting value) {
		// value must be a Layer3DSettingGrid or the cast throws ClassCastException. The
		// transparency flag, colour and tolerance are applied through this instance's setters, so
		// a bound target writes them to native.
		setTransparent(((Layer3DSettingGrid) value).isTransparent());
		setTransparentColor(((Layer3DSettingGrid) value).getTransparentColor());
		setTransparentColorTolerance(((Layer3DSettingGrid) value)
				.getTransparentColorTolerance());
	}

	public Colors getColorTable() {
		String message = "";

		if (isOwnerLayer) {
			if (m_layer3D == null) {
				message = InternalResource.loadString("getColorTable()",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
			long layer3DHandle = InternalHandle.getHandle(m_layer3D);
			if (layer3DHandle == 0) {
				message = InternalResource.loadString("getColorTable()",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
			// m_colorTable is rebound only when the native handle is non-zero and differs from the
			// current one. Callers holding the returned object therefore see the new table through
			// the same reference.
			long colorTableHandle = Layer3DNative
					.jni_GetColorTable(layer3DHandle);
			// 仅当底层颜色表句柄变化时才重新关联
			if (m_colorTable != null && colorTableHandle != 0
					&& InternalHandle.getHandle(m_colorTable) != colorTableHandle) {
				InternalColors.changeHandle(m_colorTable, colorTableHandle);
			}

		}
		return m_colorTable;
	}

	public void setColorTable(Colors colorTable) {
		String message = "";
		long layer3DHandle = 0;
		if (isOwnerLayer) {
			if (m_layer3D == null) {
				message = InternalResource.loadString(
						"setColorTable(Colors colorTable)",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
			layer3DHandle = InternalHandle.getHandle(m_layer3D);
			if (layer3DHandle == 0) {
				message = InternalResource.loadString(
						"setColorTable(Colors colorTable)",
						"Handle_ObjectHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
		}
		// This argument check runs after the owner checks, so a disposed owner is reported first.
		if (colorTable == null
				|| InternalHandle.getHandle(colorTable) == 0) {
			message = InternalResource.loadString("colorTable",
					"Layer3DSettingGrid_InvalidColors",
					"realspace_resources");
			throw new IllegalArgumentException(message);
		}

		// A new Colors is built from the argument. In bound mode its handle goes to the native
		// layer; otherwise m_colorTable adopts it, being created if null or rebound after the copy
		// is marked non-disposable.
		Colors otherColorTable = new Colors(colorTable);
		long otherColorTableHandle = InternalHandle.getHandle(otherColorTable);
		if (isOwnerLayer) {
			Layer3DNative.jni_SetColorTable(layer3DHandle, otherColorTableHandle);
		} else {
			if (m_colorTable == null) {
				m_colorTable = InternalColors.createInstance(
						otherColorTableHandle, false);
			} else {
				InternalHandleDisposable
						.setIsDisposable(otherColorTable, false);
				InternalColors.changeHandle(m_colorTable,
						otherColorTableHandle);
			}
		}
	}

	public double[] getGridValueTable() {
		String message = "";
		// Reads only the field; in bound mode the owner is checked for null but its handle is not
		// checked.
		if (isOwnerLayer && m_layer3D == null) {
			message = InternalResource.loadString("getGridValueTable()",
					"Global_OwnerHasBeenDisposed",
					"realspace_resources");
			throw new IllegalStateException(message);
		}

		return m_gridValueTable;
	}

	public void setGridValueTable(double[] value) {
		String message = "";
		long layer3DHandle = 0;
		if (isOwnerLayer) {
			if (m_layer3D == null) {
				message = InternalResource.loadString(
						"setGridValueTable(List value)",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}

			layer3DHandle = InternalHandle.getHandle(m_layer3D);

			if (layer3DHandle == 0) {
				message = InternalResource.loadString(
						"setGridValueTable(List value)",
						"Handle_ObjectHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
			// Null is rejected only in bound mode; a free-standing instance accepts and stores
			// null.
			if (value == null) {
				message = InternalResource.loadString("",
						"Global_ArgumentNull",
						"realspace_resources");
				throw new IllegalArgumentException(message);
			}

			// The native layer receives a clone, while the field keeps the caller's array itself.
			Layer3DNative.jni_SetGridValueTable(layer3DHandle, value.clone());
		}
		m_gridValueTable = value;
	}

	public Color getSpecialValueColor() {
		long handle;
		String message = "";
		if (isOwnerLayer) {
			if (m_layer3D == null) {
				message = InternalResource.loadString(
						"getSpecialValueColor()",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
			handle = InternalHandle.getHandle(m_layer3D);
			if (handle == 0) {
				message = InternalResource.loadString(
						"getSpecialValueColor()",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}

			// In bound mode a new Color is built from the native value and the cached field is
			// left unchanged.
			int specialValueColor = Layer3DNative.jni_GetGridSpecialValueColor(handle);
			return new Color(specialValueColor);
		}

		return m_specialValueColor;
	}

	public void setSpecialValueColor(Color value) {
		long handle = 0;
		String message = "";
		if (isOwnerLayer) {
			if (m_layer3D == null) {
				message = InternalResource.loadString(
						"setSpecialValueColor(Color value)",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
			handle = InternalHandle.getHandle(m_layer3D);
			if (handle == 0) {
				message = InternalResource.loadString(
						"setSpecialValueColor(Color value)",
						"Handle_ObjectHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
			// The colour is sent as getRGB(), the same packed form used for the transparent
			// colour.
			Layer3DNative.jni_SetGridSpecialValueColor(handle, value.getRGB());

		}
		m_specialValueColor = value;

	}

	public double getSpecialValue() {
		long handle;
		String message = "";
		if (isOwnerLayer) {
			if (m_layer3D == null) {
				message = InternalResource.loadString("getSpecialValue()",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
			handle = InternalHandle.getHandle(m_layer3D);
			if (handle == 0) {
				message = InternalResource.loadString("getSpecialValue()",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
			// The native special value replaces the cached one before it is returned.
			m_specialValue = Layer3DNative.jni_GetGridSpecialValue(handle);

		}
		return m_specialValue;

	}

	public void setSpecialValue(double value) {
		long handle = 0;
		String message = "";
		if (isOwnerLayer) {
			if (m_layer3D == null) {
				message = InternalResource.loadString(
						"setSpecialValue(double value)",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
			handle = InternalHandle.getHandle(m_layer3D);
			if (handle == 0) {
				message = InternalResource.loadString(
						"setSpecialValue(double value)",
						"Handle_ObjectHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
			// The native write happens before the field update, so a failed owner check leaves the
			// field unchanged.
			Layer3DNative.jni_SetGridSpecialValue(handle, value);
		}
		m_specialValue = value;

	}

	public boolean isSpecialValueTransparent() {
		long handle;
		String message = "";
		if (isOwnerLayer) {
			if (m_layer3D == null) {
				message = InternalResource.loadString(
						"isSpecialValueColorTransparent()",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
			handle = InternalHandle.getHandle(m_layer3D);
			if (handle == 0) {
				message = InternalResource.loadString(
						"isSpecialValueColorTransparent()",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
			// The native flag refreshes the cached field in bound mode.
			m_specialValueTransparent = Layer3DNative
					.jni_IsSpecialValueTransparent(handle);

		}

		return m_specialValueTransparent;

	}

	public void setSpecialValueTransparent(boolean value) {

		long handle = 0;
		String message = "";
		if (isOwnerLayer) {
			if (m_layer3D == null) {
				message = InternalResource.loadString(
						"setSpecialValueColorTransparent(boolean transparent)",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
			handle = InternalHandle.getHandle(m_layer3D);
			if (handle == 0) {
				message = InternalResource.loadString(
						"setSpecialValueColorTransparent(boolean transparent)",
						"Global_OwnerHasBeenDisposed",
						"realspace_resources");
				throw new IllegalStateException(message);
			}
			Layer3DNative.jni_SetSpecialValueTransparent(handle, value);
		}
		m_specialValueTransparent = value;

	}

	/**
	 * 指定栅格三维图层的不透明度。
	 * 
	 * @param value
	 *            不透明度。
	 */

	
	public void setOpaqueRate(int value) {
		// Unlike the tolerance setter, this setter applies no range check to the value.
		String message = "";
		long handle = 0;
		if (isOwnerLayer) {
			if (m_layer3D == null) {
				message = InternalResource.loadString("setOpaqueRate()",
						"Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
		
			handle = InternalHandle.getHandle(m_layer3D);
			if (handle == 0) {
				message = InternalResource.loadString("setOpaqueRate()",
						"Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
		
		}
		// In bound mode the opacity is written to the native layer; the field keeps the last value set.
		if (isOwnerLayer) {
			Layer3DNative.jni_SetOpaqueRate(handle, value);
		}
		m_opaqueRate = value;

	}

	

	/**
	 * 获取栅格三维图层的不透明度。
	 * 
	 * @return 栅格三维图层的不透明度。
	 */
	
	public int getOpaqueRate() {
		String message = "";
		long handle = 0;
		if (isOwnerLayer) {
			if (m_layer3D == null) {
				message = InternalResource.loadString("getOpaqueRate()",
						"Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
			handle = InternalHandle.getHandle(m_layer3D);
			if (handle == 0) {
				message = InternalResource.loadString("getOpaqueRate()",
						"Global_OwnerHasBeenDisposed", "realspace_resources");
				throw new IllegalStateException(message);
			}
		}
		// Bound settings read from the native layer; free-standing ones return the stored value.
		if (isOwnerLayer) {
			// The native value is returned without being stored into m_opaqueRate.
			return Layer3DNative.jni_GetOpaqueRate(handle);
		}
		return m_opaqueRate;
	}
}
