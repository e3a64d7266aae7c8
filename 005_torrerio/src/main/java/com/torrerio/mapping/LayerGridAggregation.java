package com.torrerio.mapping;

import com.torrerio.data.Colors;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.MemRecordset;
import com.torrerio.data.TextStyle;

import java.awt.Color;

/**
 * @category 专题图
 * <p>
 * 栅格聚合图层。
 * </p>
 * <p>
 * 使用栅格聚合图层，首先要设置好{@link #setWeightField(String)}，来指定聚合的权重字段。权重字段必须是整型，对应于数据集中记录的聚合值。
 * </p>
 * <p>
 * 栅格聚合图层是以一个单一的点进行表达聚合后的结果，点的 大小表达其包含的源数据点的数量，点的大小与聚合点包含的源数据点数量二次方成正比。
 * </p>
 * <p>
 * 其中原始数据的点样式由 {@link #setOriginalPointStyle(GeoStyle)} 进行表示。
 * </p>
 * <p>
 * 聚合表现结果用不同的颜色进行区分，栅格聚合中颜色分层设置了范围的两端值，由 {@link #setMaxColor(Color)} 和
 * {@link #setMinColor(Color)} 分别表示最大值和最小值，小于最小值按最小值处理，大于最大值按最大值处理，在最大值和最小值间的 值进行插值来获取点的颜色。
 * </p>
 * <p>
 * The quadrangle grid aggregation layer is aggregated with a single dot for
 * representing an aggregated result, the point size represents the amount of
 * source data within, the square of the size proportional to the point within
 * the data point of the source number.
 * </p>
 * <p>
 * The style of the original data point set
 * {@link #setOriginalPointStyle(GeoStyle)} property represents the style of the
 * data.
 * </p>
 * <p>
 * The color is used to represent the result of polymerization. The color of the
 * polymerization component is set to the range of the value. It is expressed by
 * the {@link #setMaxColor(Color)} and {@link #setMinColor(Color)} property of
 * the maximum value and the minimum value respectively, the minimum value is
 * less than the minimum value, the maximum value is less than the maximum value,
 * the minimum value is inserted between the maximum value and the minimum value
 * to obtain the color of the point.
 * </p>
 * <p>
 * The weight field need to be set before the color added to the grid
 * aggregation layer is set and the range of the table is updated. The weight
 * field is the name of a field of integer type.
 * </p>
 */
public class LayerGridAggregation extends Layer {
	/**
	 * Holds the recordset handed in through setMemRecordset. It stays null until that call, and
	 * neither accessor touches the native handle.
	 */
	private MemRecordset m_MemRecordset = null;

	/**
	 * Wraps an existing native layer handle. Every accessor below treats a handle of 0 as a
	 * disposed layer.
	 */
	protected LayerGridAggregation(long handle, Layers layers, Map map) {
		super(handle, layers, map);
	}

	/**
	 * @category 基本属性 <p>
	 *           设置或返回最大值。
	 *           </p>
	 *           <p>
	 *           小于最小值的按最小处 理，大于最大值 的按最大值来处 理。在最大值和 最小值间进行插值处理。
	 *           </p>
	 *           <p>
	 *           When the color of the point is being set, the maximum value is less
	 *           than the minimum value and is processed by the minimum value. When
	 *           the maximum value is greater than the maximum value is processed
	 *           by the maximum value. The interpolation is carried out between the
	 *           maximum value and the minimum value.
	 *           </p>
	 * 
	 * @return 返回颜色值。 Return color value.
	 */
	public Color getMaxColor() {
		// A handle of 0 means the native layer is gone. The check throws IllegalStateException
		// before any native call can receive it.
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getMaxColor()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}

		// The native side returns a packed ARGB int. Passing true to the Color constructor keeps
		// the top byte as alpha, so 0x80FF0000 reads back as red with alpha 128 rather than opaque
		// red.
		int colorHandle = LayerGridAggregationNative.jni_GetMaxColor(getHandle());
		return new Color(colorHandle, true);
	}

	/**
	 * @category 基本属性 <p>
	 *           设置或返回最大值。
	 *           </p>
	 *           <p>
	 *           小于最小值的按最小处 理，大于最大值 的按最大值来处 理。在最大值和 最小值间进行插值处理。
	 *           </p>
	 *           <p>
	 *           When the color of the point is being set, the maximum value is less
	 *           than the minimum value and is processed by the minimum value. When
	 *           the maximum value is greater than the maximum value is processed
	 *           by the maximum value. The interpolation is carried out between the
	 *           maximum value and the minimum value.
	 *           </p>
	 * 
	 * @param color
	 *            指定最大值。 Specifies the maximum value.
	 */
	public void setMaxColor(Color color) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setMaxColor(Color color)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// Null is rejected before the native call, since getRGB below needs an object.
		if (color == null) {
			String message = InternalResource.loadString("color", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// getRGB packs alpha into the top byte, so a color set here with alpha 128 comes back from
		// getMaxColor with the same alpha.
		LayerGridAggregationNative.jni_SetMaxColor(getHandle(), color.getRGB());
	}

	/**
	 * @category 基本属性 <p>
	 *           设置或返回最小值。
	 *           </p>
	 *           <p>
	 *           小于最小值的按最小处 理，大于最大值 的按最大值来处 理。在最大值和 最小值间进行插值处理。
	 *           </p>
	 *           <p>
	 *           When the color of the point is being set, the maximum value is less
	 *           than the minimum value and is processed by the minimum value. When
	 *           the maximum value is greater than the maximum value is processed
	 *           by the maximum value. The interpolation is carried out between the
	 *           maximum value and the minimum value.
	 *           </p>
	 * 
	 * @return 返回颜色值。 Returns the color value.
	 */
	public Color getMinColor() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getMinColor()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}

		// Same ARGB decoding as getMaxColor, so alpha survives the round trip with setMinColor.
		int colorHandle = LayerGridAggregationNative.jni_GetMinColor(getHandle());
		return new Color(colorHandle, true);
	}

	/**
	 * @category 基本属性 <p>
	 *           设置或返回最小值。
	 *           </p>
	 *           <p>
	 *           小于最小值的按最小处 理，大于最大值 的按最大值来处 理。在最大值和 最小值间进行插值处理。
	 *           </p>
	 *           <p>
	 *           When the color of the point is being set, the maximum value is less
	 *           than the minimum value and is processed by the minimum value. When
	 *           the maximum value is greater than the maximum value is processed
	 *           by the maximum value. The interpolation is carried out between the
	 *           maximum value and the minimum value.
	 *           </p>
	 * 
	 * @param color
	 *            指定最小值。 Specifies the minimum value.
	 */
	public void setMinColor(Color color) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setMinColor(Color color)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		if (color == null) {
			String message = InternalResource.loadString("color", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// Packed ARGB, mirroring setMaxColor, so the min and max ends carry alpha the same way.
		LayerGridAggregationNative.jni_SetMinColor(getHandle(), color.getRGB());
	}

	/**
	 * @category 基本属性 <p>
	 *           指定权重字段。
	 *           </p>
	 *           <p>
	 *           权重字段必须是整型，对应于数据集中记录的聚合值。
	 *           </p>
	 *           <p>
	 *           Assigns the weight field. The weight field must be an integer and
	 *           corresponds to the aggregation value in the record of the dataset.
	 *           </p>
	 * 
	 * @param field
	 *            指定权重字段的字符串类型。 Assigns the string of the weight field.
	 */
	public void setWeightField(String field) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setWeightField(String field)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}

		// Only null is rejected here. An empty name, or the name of a non-integer field, reaches
		// the native side unchecked.
		if (field == null) {
			String message = InternalResource.loadString("info", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(message);
		}

		// Set the weight field before assigning colors and updating the data, as the class notes
		// require. setColorset has no effect while this is null or SmFeatID.
		LayerGridAggregationNative.jni_SetWeightField(getHandle(), field);
	}

	/**
	 * @category 基本属性 <p>
	 *           指定权重字段。
	 *           </p>
	 *           <p>
	 *           权重字段必须是整型，对应于数据集中记录的聚合值。
	 *           </p>
	 *           <p>
	 *           Assigns the weight field. The weight field must be an integer and
	 *           corresponds to the aggregation value in the record of the dataset.
	 *           </p>
	 * 
	 * @return 字符串类型。指示返回的权重字段。 String type. Indicates the field of the returned
	 *         weight.
	 */
	public String getWeightField() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getWeightField()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerGridAggregationNative.jni_GetWeightField(getHandle());
	}

	/**
	 * @category 基本属性 <p>
	 *           设置栅格网格的线风格，此属性只对{@link LayerGridAggregationType#QUADRANGLE}
	 *           生效。
	 *           </p>
	 * 
	 * @param style
	 *            线风格对象。Line style object.
	 */
	public void setGridLineStyle(GeoStyle style) {
		// A null style and a style whose native handle is 0 both fail with
		// IllegalArgumentException.
		if (style == null || InternalHandle.getHandle(style) == 0) {
			String message = InternalResource.loadString("style", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		// 克隆一个新对象来set，handle是该对象的handle
		GeoStyle clonedStyle = style.clone();
		long handle = InternalHandle.getHandle(clonedStyle);
		// The layer receives the handle of the clone, not of the caller's style, so later edits to
		// the caller's object are not what this call passed.
		LayerGridAggregationNative.jni_SetGridLineStyle(getHandle(), handle);
	}

	/**
	 * @category 基本属性 <p>
	 *           返回栅格网格的线风格，此属性只对{@link LayerGridAggregationType#
	 *           QUADRANGLE}生效。
	 *           </p>
	 * 
	 * @return 栅格网格的线风格，默认为空。The line style of the raster grid is empty by
	 *         default.
	 */
	public GeoStyle getGridLineStyle() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("GetGridLineStyle()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		GeoStyle value = null;
		// A native result of 0 means no grid line style is set. It maps to null rather than to a
		// wrapper around an empty handle, so callers must expect null by default.
		long style = LayerGridAggregationNative.jni_GetGridLineStyle(getHandle());
		if (style != 0) {
			value = InternalGeoStyle.createInstance(style);
		}
		return value;
	}

	/**
	 * @category 基本属性 <p>
	 *           设置聚合值的标签风格。
	 *           </p>
	 * 
	 * @param style
	 *            TextStyle类型。标签风格。TextStyle type. Label style.
	 */
	public void setGridLabelStyle(TextStyle style) {
		if (style == null || InternalHandle.getHandle(style) == 0) {
			String message = InternalResource.loadString("style", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		// 克隆一个新对象来set，handle是该对象的handle
		TextStyle clonedStyle = style.clone();
		long handle = InternalHandle.getHandle(clonedStyle);
		// As with the grid line style, only the clone's handle is handed over, keeping the
		// caller's object separate from the one passed.
		LayerGridAggregationNative.jni_SetGridLabelStyle(getHandle(), handle);

	}

	/**
	 * @category 基本属性 <p>
	 *           返回聚合值的标签风格。
	 *           </p>
	 * 
	 * @returns {@link TextStyle} 类型。标签风格,默认情况下样式为空。
	 */
	public TextStyle getGridLabelStyle() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("GetGridLineStyle()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		TextStyle value = null;
		// When the native side returns 0, no label style is set and null is returned.
		long style = LayerGridAggregationNative.jni_GetGridLabelStyle(getHandle());
		if (style != 0) {
			value = InternalTextStyle.createInstance(style);
		}
		return value;
	}

	/**
	 * @category 专题表现 <p>
	 *           设置是否绘制标签。
	 *           </p>
	 * 
	 * @param isShow
	 *            标签是否显示。
	 */
	public void setIsShowGridLabel(boolean isShow) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("SetIsShowGridLabel()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// Label visibility maps to the native IsShowLabel pair, and getIsShowGridLabel reads the
		// same flag.
		LayerGridAggregationNative.jni_SetIsShowLabel(getHandle(), isShow);
	}

	/**
	 * @category 专题表现 <p>
	 *           是否绘制标签。
	 *           </p>
	 * 
	 * @returns {@code boolean} 类型。标签是否显示。
	 */
	public boolean getIsShowGridLabel() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("GetIsShowGridLabel()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerGridAggregationNative.jni_GetIsShowLabel(getHandle());
	}

	/**
	 * @category 基本属性 <p>
	 *           设置网格聚合图层中聚合源点的点样式。点样式是指：点对应的图标。
	 *           </p>
	 *           <p>
	 *           网格聚合图层中聚合源点的点样式。
	 *           </p>
	 * 
	 * @param style
	 *            点对应的图标风格。
	 */
	public void setOriginalPointStyle(GeoStyle style) {
		if (style == null || InternalHandle.getHandle(style) == 0) {
			String message = InternalResource.loadString("setOriginalPointStyle", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		// 克隆一个新对象来set，handle是该对象的handle
		GeoStyle clonedStyle = style.clone();
		long handle = InternalHandle.getHandle(clonedStyle);
		// The clone's handle is handed over, so the caller's object stays separate from the one
		// passed to the layer.
		LayerGridAggregationNative.jni_SetOriginalPointStyle(getHandle(), handle);

	}

	/**
	 * @category 基本属性 <p>
	 *           返回网格聚合图层中聚合源点的点样式。点样式是指：点对应的图标。
	 *           </p>
	 *           <p>
	 *           网格聚合图层中聚合源点的点样式。
	 *           </p>
	 * 
	 * @returns {@link GeoStyle} 点对应的图标风格。
	 */
	public GeoStyle getOriginalPointStyle() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getOriginalPointStyle()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		GeoStyle value = null;
		// Returns null when the native side reports 0, meaning no source point style is set.
		long style = LayerGridAggregationNative.jni_GetOriginalPointStyle(getHandle());
		if (style != 0) {
			value = InternalGeoStyle.createInstance(style);
		}
		return value;
	}

	/**
	 * @category 基本属性 <p>
	 *           设置网格聚合图层中聚合类型。聚合类型用{@link LayerGridAggregationType}
	 *           表示。
	 *           </p>
	 *           <p>
	 *           网格聚合图层中聚合类型。聚合类型用
	 *           {@link com.torrerio.mapping.LayerGridAggregationType}
	 *           表示。
	 *           </p>
	 * @param type
	 *            {@link LayerGridAggregationType}。聚合类型。
	 */
	public void setGridAggregationType(LayerGridAggregationType type) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setGridAggregationType(LayerGridAggregationType type)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// The Java value() is sent here, while getGridAggregationType decodes with parseUGCValue.
		// The round trip agrees only because each constant uses equal numbers: QUADRANGLE 1 and
		// HEXAGON 2.
		LayerGridAggregationNative.jni_SetGridType(getHandle(), type.value());

	}

	/**
	 * @category 基本属性 <p>
	 *           返回网格聚合图层中聚合类型。聚合类型用{@link LayerGridAggregationType}
	 *           表示。
	 *           </p>
	 *           <p>
	 *           网格聚合图层中聚合类型。聚合类型用
	 *           {@link com.torrerio.mapping.LayerGridAggregationType}
	 *           表示。
	 *           </p>
	 * 
	 * @returns {@link LayerGridAggregationType}。聚合类型。
	 */
	public LayerGridAggregationType getGridAggregationType() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getGridAggregationType()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		int gridType = LayerGridAggregationNative.jni_GetGridType(getHandle());
		// parseUGCValue maps the native int back to the matching LayerGridAggregationType
		// constant.
		return (LayerGridAggregationType) InternalEnum.parseUGCValue(LayerGridAggregationType.class, gridType);

	}

	/**
	 * @category 基本属性 <p>
	 *           设置网格聚合图层中网格 宽度。单位：像素。
	 *           </p>
	 *           <p>
	 *           网格聚合图层中网格的宽度。
	 *           </p>
	 * @param width
	 *            整型。网格宽度。
	 */
	public void setGridWidth(int width) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setGridWidth(int width)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// Width is in pixels and is not range-checked on the Java side, so zero or negative values
		// go straight to the native layer.
		LayerGridAggregationNative.jni_SetGridWidth(getHandle(), width);
	}

	/**
	 * @category 基本属性 <p>
	 *           返回网格聚合图层中网格宽度。 单位：像素。
	 *           </p>
	 *           <p>
	 *           网格聚合图层中网格的宽度。
	 *           </p>
	 * 
	 * @returns {@code int} 整型。网格宽度。
	 */
	public int getGridwidth() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getGridwidth()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerGridAggregationNative.jni_GetGridWidth(getHandle());
	}

	/**
	 * @category 基本属性 <p>
	 *           设置网格聚合图层中网格高度。单位：像素。
	 *           </p>
	 *           <p>
	 *           网格聚合图层中网格的高度。
	 *           </p>
	 * @param height
	 *            整型。网格高度。
	 */
	public void setGridHeight(int height) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setGridHeight(int height)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// Height is in pixels and is passed unchecked, like the width.
		LayerGridAggregationNative.jni_SetGridHeight(getHandle(), height);
	}

	/**
	 * @category 基本属性 <p>
	 *           返回网格聚合图层中网格高度。单位：像素。
	 *           </p>
	 *           <p>
	 *           网格聚合图层中网格的高度。
	 *           </p>
	 * 
	 * @returns{@code int} 整型。网格高度。
	 */
	public int getGridHeight() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getGridHeight()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerGridAggregationNative.jni_GetGridHeight(getHandle());
	}

	/**
	 * @category 生成流程 <p>
	 *           返回根据当前参数修改过后的数据集。
	 *           </p>
	 *           <p>
	 *           注意，网格聚合图层的所有属性设置完成后才能获取到对应当前参数的数据集。
	 *           </p>
	 * @returns {@link MemRecordset} 类型。根据当前参数修改过后的数据集。
	 */
	public MemRecordset getMemRecordset() {
		// There is no handle check, so this still works after disposal. It returns whatever
		// setMemRecordset stored, or null if that was never called. It reflects the current
		// parameters only once all properties are set.
		return this.m_MemRecordset;
	}

	/**
	 * @category 生成流程 <p>
	 *           设置根据当前参数修改过后的数据集对象。
	 *           </p>
	 * 
	 * @param recodset
	 *            根据当前参数修改过后的数据集。
	 */
	protected void setMemRecordset(MemRecordset recodset) {
		this.m_MemRecordset = recodset;
	}

	/**
	 * @category 基本属性 <p>
	 *           自动更新栅格聚合图层对象。
	 *           </p>
	 */
	public void updateData() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("updateData()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		// The class notes require the weight field to be in place before the range is updated, so
		// setWeightField must come before this call.
		LayerGridAggregationNative.jni_UpdateData(getHandle());
	}

	/**
	 * @category 基本属性 <p>
	 *           设置自定义的最大显示比例尺。
	 *           </p>
	 *           <p>
	 *           用户自定义的最大显示比例尺。
	 *           </p>
	 * 
	 * @param scale
	 *            实数。自定义的最大显示比例尺。
	 */
	public void setUserdefMaxScale(double scale) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setUserdefMaxScale(double scale)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		LayerGridAggregationNative.jni_SetUserdefMaxScale(getHandle(), scale);
	}

	/**
	 * @category 基本属性 <p>
	 *           返回用户自定义的最大显示比例尺。
	 *           </p>
	 *           <p>
	 *           用户自定义的最大显示比例尺。
	 *           </p>
	 * 
	 * @returns {@code double} 实数。自定义的最大显示比例尺。
	 */
	public double getUserdefMaxScale() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getUserdefMaxScale()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return LayerGridAggregationNative.jni_GetUserdefMaxScale(getHandle());
	}

	/**
	 * @category 基本属性 <p>
	 *           返回栅格聚合图层中权重聚合方式。
	 *           </p>
	 *           <p>
	 *           栅格聚合图层中权重聚合方式。
	 *           </p>
	 * 
	 * @returns {@link AggregationFunctionType}。权重聚合方式。
	 */
	public AggregationFunctionType getAggregationFun() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getAggregationFun()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		return AggregationFunctionType.toAggregationType(LayerGridAggregationNative.jni_GetAggregationFun(getHandle()));
	}

	/**
	 * @category 基本属性 <p>
	 *           设置栅格聚合图层中权重聚合方式。
	 *           </p>
	 *           <p>
	 *           栅格聚合图层中权重聚合方式。
	 *           </p>
	 * @param type
	 *            {@link AggregationFunctionType} 权重聚合方式。
	 */
	public void setAggregationFun(AggregationFunctionType type) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setAggregationFun(AggregationFunctionType type)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// The function crosses to native code in the form produced by fromAggregationType, and
		// getAggregationFun converts back with toAggregationType, so the two conversions must stay
		// paired.
		String transType = AggregationFunctionType.fromAggregationType(type);
		LayerGridAggregationNative.jni_SetAggregationFun(getHandle(), transType);
	}

	/**
	 * @category 基本属性 <p>
	 *           设置栅格聚合图层表示颜色的颜色集。
	 *           </p>
	 *           <p>
	 *           注意，在权重字段为NULL 或 “SmFeatID”，或者没有创建图层数据集的时候，该方法是无效的。
	 *           </p>
	 * @param colors
	 *            颜色集。
	 */
	public void setColorset(Colors colors) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setColorset(Colors colors)", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		if (colors == null) {
			String message = InternalResource.loadString("colors", "Global_ArgumentNull", "mapping_resources");
			throw new IllegalArgumentException(message);
		}

		long ugcColors = InternalHandle.getHandle(colors);
		// A null Colors and a disposed one both throw IllegalArgumentException, but with different
		// message keys: ArgumentNull above, ArgumentObjectHasBeenDisposed here.
		if (ugcColors == 0) {
			String message = InternalResource.loadString("colors", "Global_ArgumentObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalArgumentException(message);
		}
		// Unlike the style setters, the Colors object is not cloned; its own handle goes to the
		// native call. Per the method notes, this has no effect while the weight field is null or
		// SmFeatID, or while the layer dataset has not been created.
		LayerGridAggregationNative.jni_SetColorset(getHandle(), ugcColors);

	}

	/**
	 * @category 基本属性 <p>
	 *           返回栅格聚合图层表示颜色的颜色集。
	 *           </p>
	 * @returns {@link Colors} 类型。表示栅格聚合图层颜色的颜色集。
	 */
	public Colors getColorset() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getColorset()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}

		// Each call builds a new Colors wrapper around the native colorset.
		return InternalColors.createInstance(LayerGridAggregationNative.jni_GetColorset(getHandle()), false);

	}

	/**
	 * @category 基本属性 <p>
	 *           设置产生混合色时所使用的渐变色模式。
	 *           </p>
	 *           <p>
	 *           当表达混合特征值的颜色时，使用分层设色，具体可参考{@link #getMaxColor()}和
	 *           {@link #getMinColor()} 两个API。 那么如何根据权重字段的range的片段，产生出准确的颜色符号呢？那就是使用渐变色模式{@link ColorType}
	 *           了，设置渐变色模式后根据时能够得到一系列精确的颜色。 这里所的渐变色模式, 是一系列渐变颜色模式的参数设置,
	 *           产生颜色的方式是一样的。对具体的参数设置没有特定的要求，根据喜好设置，然系统会把这个范围内插值分割，然后根据片段产生对应的符号。
	 * @param type
	 *            混合色颜色渐变模式。
	 */
	public void setGradientColorType(ColorType type) {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("setGradientColorType(ColorType type)",
					"Handle_ObjectHasBeenDisposed", "mapping_resources");
			throw new IllegalStateException(message);
		}
		// The enum travels as its UGC value. getGradientColorType decodes it with parseUGCValue,
		// so both sides use the same numbering.
		LayerGridAggregationNative.jni_SetColorType(getHandle(), InternalEnum.getUGCValue(type));

	}

	/**
	 * @category 基本属性 <p>
	 *           返回产生混合色时所使用的渐变色模式。
	 *           </p>
	 *           <p>
	 *           当表达混合特征值的颜色时，使用分层设色，具体可参考{@link #getMaxColor()}和
	 *           {@link #getMinColor()} 两个API。 那么如何根据权重字段的range的片段，产生出准确的颜色符号呢？那就是使用渐变色模式{@link ColorType}
	 *           了，设置渐变色模式后根据时能够得到一系列精确的颜色。 这里所的渐变色模式, 是一系列渐变颜色模式的参数设置,
	 *           产生颜色的方式是一样的。对具体的参数设置没有特定的要求，根据喜好设置，然系统会把这个范围内插值分割，然后根据片段产生对应的符号。
	 * @returns {@link ColorType} 类型。混合色时所使用的渐变色模式。
	 */
	public ColorType getGradientColorType() {
		if (getHandle() == 0) {
			String message = InternalResource.loadString("getGradientColorType()", "Handle_ObjectHasBeenDisposed",
					"mapping_resources");
			throw new IllegalStateException(message);
		}
		int value = LayerGridAggregationNative.jni_GetColorType(getHandle());
		return (ColorType) InternalEnum.parseUGCValue(ColorType.class, value);
	}

}
