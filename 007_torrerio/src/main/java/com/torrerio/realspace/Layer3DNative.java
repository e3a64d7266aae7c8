package com.torrerio.realspace;

/**
 * Static JNI bridge to the native layer object. Every call takes the layer's native handle first,
 * and nothing here checks it. Layer3DMap, for one, rejects a zero handle and a layer that has left
 * its owner before calling into this class.
 */
class Layer3DNative {

	/**
	 * Private so the class is never instantiated; it only groups the native declarations.
	 */
	private Layer3DNative() {}

	public static native String jni_GetName(long handle);

	public static native String jni_GetCaption(long handle);

	public static native void jni_SetCaption(long handle, String value);

	public static native String jni_GetDescription(long handle);

	public static native void jni_SetDescription(long handle, String value);

	/**
	 * Returns the raw int code of the layer type; no conversion to a Java type happens here.
	 */
	public static native int jni_GetType(long handle);

	/**
	 * The selection comes back as a native handle in a long, not as a Java object. Pairs with
	 * jni_SetSelection, which takes a handle of the same kind.
	 */
	public static native long jni_GetSelection(long handle);

	public static native void jni_SetSelection(long handle, long value);

	/**
	 * Returns a native handle; turning it into a Java object is left to the caller.
	 */
	public static native long jni_GetFeatures(long handle);

	public static native boolean jni_GetSelectable(long handle);

	public static native void jni_SetSelectable(long handle, boolean value);

	/**
	 * The getter needs only the layer handle, while jni_SetEditable also takes the scene handle.
	 */
	public static native boolean jni_GetEditable(long handle);

	/**
	 * Unlike the other setters here, this one also needs the native handle of the scene as its
	 * second argument.
	 */
	public static native void jni_SetEditable(long handle, long scene, boolean value);

	public static native boolean jni_GetVisible(long handle);

	public static native void jni_SetVisible(long handle, boolean value);

	public static native boolean jni_GetAlwaysRender(long handle);

	public static native void jni_SetAlwaysRender(long handle, boolean value);

	/**
	 * Pixel size is a plain int; no range is enforced on this side of the bridge.
	 */
	public static native int jni_GetFilterPixelSize(long handle);

	public static native void jni_SetFilterPixelSize(long handle, int value);

	/**
	 * Returns the layer's state serialized as an XML string built on the native side.
	 */
	public static native String jni_toXML(long handle);

	/**
	 * Returns a native handle, like jni_GetFeatures, rather than a Java collection.
	 */
	public static native long jni_GetFeature3Ds(long handle);

	/**
	 * 获取专题图的附加设置
	 * 
	 * @param handle 专题图句柄
	 */
	public static native long jni_GetAdditionalSetting(long handle);

	/**
	 * 设置专题图的附加设置
	 * 
	 * @param handle 专题图句柄
	 * @param additionalSettingHandle 专题图附加设置句柄
	 */
	public static native void jni_SetAdditionalSetting(long handle, long additionalSettingHandle);

	/**
	 * 获取专题图的Style
	 * 
	 * @param handle 专题图句柄
	 */
	public static native long jni_GetStyle(long handle);

	/**
	 * 设置专题图的Style
	 * 
	 * @param handle 专题图句柄
	 * @param styleHandle 风格句柄
	 */
	public static native void jni_SetStyle(long handle, long styleHandle);

	/**
	 * 获取专题图的颜色表
	 * 
	 * @param handle 专题图句柄
	 */
	public static native long jni_GetColorTable(long handle);

	/**
	 * 设置专题图的颜色表
	 * 
	 * @param handle 专题图句柄
	 * @param colorTableHandle 颜色表句柄
	 */
	public static native void jni_SetColorTable(long handle, long colorTableHandle);

	/**
	 * 获取专题图的栅格值表
	 * 
	 * @param handle 专题图句柄
	 */
	public static native double[] jni_GetGridValueTable(long handle);

	/**
	 * 设置专题图的栅格值表
	 * 
	 * @param handle 专题图句柄
	 * @param valueTable 值表
	 */
	public static native void jni_SetGridValueTable(long handle, double[] valueTable);

	/**
	 * 获取栅格的特殊值颜色
	 * 
	 * @param handle 专题图句柄
	 */
	public static native int jni_GetGridSpecialValueColor(long handle);

	/**
	 * 设置栅格的特殊值颜色
	 * 
	 * @param handle     专题图句柄
	 * @param gridSpecialValueColor 栅格的特殊值颜色
	 */
	public static native void jni_SetGridSpecialValueColor(long handle, int gridSpecialValueColor);

	/**
	 * 获取栅格的特殊值
	 * 
	 * @param handle 专题图句柄
	 */
	public static native double jni_GetGridSpecialValue(long handle);

	/**
	 * 设置栅格的特殊值
	 * 
	 * @param handle     专题图句柄
	 * @param gridSpecialValue 栅格的特殊值
	 */
	public static native void jni_SetGridSpecialValue(long handle, double gridSpecialValue);

	/**
	 * 获取栅格特殊值是否为透明
	 * 
	 * @param handle 专题图句柄
	 */
	public static native boolean jni_IsSpecialValueTransparent(long handle);

	/**
	 * 设置栅格特殊值是否为透明
	 * 
	 * @param handle               专题图句柄
	 * @param isSpecialValueTransparent 栅格特殊值是否为透明
	 */
	public static native void jni_SetSpecialValueTransparent(long handle, boolean isSpecialValueTransparent);

	/**
	 * 获取栅格亮度
	 * 
	 * @param handle 图层句柄
	 */
	public static native int jni_GetRasterBrightness(long handle);

	/**
	 * 设置栅格亮度
	 * 
	 * @param handle     图层句柄
	 * @param brightness 栅格亮度
	 */
	public static native void jni_SetRasterBrightness(long handle, int brightness);


	/**
	 * 获取栅格对比度
	 * 
	 * @param handle 图层句柄
	 */
	public static native int jni_GetRasterContrast(long handle);

	/**
	 * 设置栅格的对比度
	 * 
	 * @param handle     图层句柄
	 * @param contrast 栅格对比度
	 */
	public static native void jni_SetRasterContrast(long handle, int contrast);



	/**
	 * 获取不透明度
	 * 
	 * @param handle 图层句柄
	 */
	public static native int jni_GetRasterOpaqueRate(long handle);

	/**
	 * 设置不透明度
	 * 
	 * @param handle     图层句柄
	 * @param OpaqueRate 不透明度
	 */
	public static native void jni_SetRasterOpaqueRate(long handle, int OpaqueRate);

	/**
	 * 获取是否为背景透明
	 * 
	 * @param handle 图层句柄
	 */
	public static native boolean jni_GetRasterIsBackTransparent(long handle);

	/**
	 * 设置是否为背景透明
	 * 
	 * @param handle                 图层句柄
	 * @param value 是否为背景透明
	 */
	public static native void jni_SetRasterBackTransparent(long handle, boolean value);

	/**
	 * 获取背景透明栅格的透明色
	 * 
	 * @param handle 图层句柄
	 */
	public static native int jni_GetRasterBackTransparentColor(long handle);

	/**
	 * 设置背景透明栅格的透明色
	 * 
	 * @param handle                 图层句柄
	 * @param value 背景透明栅格的透明色
	 */
	public static native void jni_SetRasterBackTransparentColor(long handle, int value);
	
	
	/**
	 * 获取底面高程字段名
	 * 
	 * @param handle 图层句柄
	 */
	public static native String jni_GetBottomAltitudeField(long handle);

	/**
	 * 设置底面高程字段名
	 * 
	 * @param handle   图层句柄
	 * @param bottomAltitudeField 底面高程字段名
	 */
	public static native void jni_SetBottomAltitudeField(long handle, String bottomAltitudeField);


	/**
	 * 获取拉伸高度字段名
	 * 
	 * @param handle 图层句柄
	 */
	public static native String jni_GetExtendedHeightField(long handle);

	/**
	 * 设置拉伸高度字段名
	 * 
	 * @param handle    图层句柄
	 * @param ExtendedHeightField 拉伸高度字段名
	 */
	public static native void jni_SetExtendedHeightField(long handle, String ExtendedHeightField);


	/**
	 * 获取顶面纹理字段名
	 * 
	 * @param handle 图层句柄
	 */
	public static native String jni_GetTopTextureField(long handle);

	/**
	 * 设置顶面纹理字段名
	 * 
	 * @param handle  图层句柄
	 * @param TopTextureField 顶面纹理字段名
	 */
	public static native void jni_SetTopTextureField(long handle, String TopTextureField);

	
	/**
	 * 获取侧面纹理字段名
	 * 
	 * @param handle 图层句柄
	 */
	public static native String jni_GetSideTextureField(long handle);

	/**
	 * 设置侧面纹理字段名
	 * 
	 * @param handle  图层句柄
	 * @param SideTextureField 侧面纹理字段名
	 */
	public static native void jni_SetSideTextureField(long handle, String SideTextureField);

	/**
	 * 获取侧面纹理U方向上的重复次数字段
	 * 
	 * @param handle 图层句柄
	 */
	public static native String jni_GetTilingUField(long handle);

	/**
	 * 设置侧面纹理U方向上的重复次数字段
	 * 
	 * @param handle 图层句柄
	 * @param tilingU 纹理U方向重复次数字段
	 */
	public static native void jni_SetTilingUField(long handle, String tilingU);

	/**
	 * 获取侧面纹理V方向上的重复次数字段
	 * 
	 * @param handle 图层句柄
	 */
	public static native String jni_GetTilingVField(long handle);

	/**
	 * 设置侧面纹理V方向上的重复次数字段
	 * 
	 * @param handle 图层句柄
	 * @param tilingV 纹理V方向重复次数字段
	 */
	public static native void jni_SetTilingVField(long handle, String tilingV);


	/**
	 * 获取顶面纹理U方向上的重复次数字段
	 * 
	 * @param handle 图层句柄
	 */
	public static native String jni_GetTopTilingUField(long handle);

	/**
	 * 设置顶面纹理U方向上的重复次数字段
	 * 
	 * @param handle 图层句柄
	 * @param tilingU 纹理U方向重复次数字段
	 */
	public static native void jni_SetTopTilingUField(long handle, String tilingU);

	/**
	 * 获取顶面纹理V方向上的重复次数字段
	 * 
	 * @param handle 图层句柄
	 */
	public static native String jni_GetTopTilingVField(long handle);

	/**
	 * 设置顶面纹理V方向上的重复次数字段
	 * 
	 * @param handle 图层句柄
	 * @param tilingV 纹理V方向重复次数字段
	 */
	public static native void jni_SetTopTilingVField(long handle, String tilingV); 



	
	
	/**
	 * 获取图层的最大可见高度
	 * 
	 * @param handle 图层句柄
	 */
	public static native double jni_GetMaxVisibleAltitude(long handle);

	/**
	 * 设置图层的最大可见高度
	 * 
	 * @param handle   图层句柄
	 * @param maxVisibleAltitude 图层的最大可见高度
	 */
	public static native void jni_SetMaxVisibleAltitude(long handle, double maxVisibleAltitude);


	/**
	 * 获取图层的最大可见距离
	 * 
	 * @param handle 图层句柄
	 */
	public static native double jni_GetMaxObjectVisibleDistance(long handle);

	/**
	 * 设置图层的最大可见距离
	 * 
	 * @param handle                      图层句柄
	 * @param maxObjectVisibleDistance 图层的最大可见距离
	 */
	public static native void jni_SetMaxObjectVisibleDistance(long handle, double maxObjectVisibleDistance);

	/**
	 * 获取图层的最小可见距离
	 * 
	 * @param handle 图层句柄
	 */
	public static native double jni_GetMinObjectVisibleDistance(long handle);

	/**
	 * 设置图层的最小可见距离
	 * @param handle                     图层句柄
	 * @param minObjectVisibleDistance 图层的最小可见距离
	 */
	public static native void jni_SetMinObjectVisibleDistance(long handle, double minObjectVisibleDistance);

	/**
	 * 获取图层的最小可见高度
	 * 
	 * @param handle 图层句柄
	 */
	public static native double jni_GetMinVisibleAltitude(long handle);

	/**
	 * 设置图层的最小可见高度
	 * 
	 * @param handle   图层句柄
	 * @param minVisibleAltitude 图层的最小可见高度
	 */
	public static native void jni_SetMinVisibleAltitude(long handle, double minVisibleAltitude);

	/**
	 * 获取图层可视距离的最大值
	 * 
	 * @param handle 图层句柄
	 */
	public static native double jni_GetVisibleDistance(long handle);

	/**
	 * 设置图层可视距离的最大值
	 * 
	 * @param handle   图层句柄
	 * @param maxVisibleDistance 图层可视距离的最大值
	 */
	public static native void jni_SetVisibleDistance(long handle, double maxVisibleDistance);

	/**
	 * 获取图层的范围
	 * 
	 * @param handle 图层句柄
	 * @param region 接收范围的数组
	 */
	public static native void jni_GetBounds(long handle, double[] region);

	/**
	 * 获取专题图
	 * 
	 * @param handle 图层句柄
	 */
	public static native long jni_GetTheme(long handle);

	/**
	 * 局部更新数据
	 *
	 * @param handle       三维图层句柄
	 * @param datasetHanle 三维数据集句柄
	 */
	public static native void jni_UpdateData(long handle, long datasetHanle);

	/**
	 * 获取显示过滤条件
	 *
	 * @param handle 图层句柄
	 */
	public static native long jni_GetDisplayFilter(long handle);

	/**
	 * 设置显示过滤条件
	 *
	 * @param handle      图层句柄
	 * @param filterArray 显示过滤条件
	 */
	public static native void jni_SetDisplayFilter(long handle, long filterArray);

	/**
	 * 获取数据集名称
	 *
	 * @param handle 图层句柄
	 */
	public static native String jni_GetDatasetName(long handle);

	/**
	 * 获取数据集
	 *
	 * @param handle 图层句柄
	 */
	public static native long jni_GetDataset(long handle);

	/**
	 * 获取图层所属的数据源别名
	 *
	 * @param handle 图层句柄
	 */
	public static native String jni_GetDatasourceAlias(long handle);

	/**
	 * 释放图层中三维对象的选择状态
	 *
	 * @param handle 图层句柄
	 * @param selection 选择集
	 */
	public static native void jni_ReleaseSelection(long handle, int selection);

	/**
	 * 获取名称
	 *
	 * @param handle 图层句柄
	 * @return 名称
	 */
	public static native String jni_GetDataName(long handle);

	/**
	 * 获取图层是否为透明
	 *
	 * @param handle 图层句柄
	 * @return 是否为透明
	 */
	public static native boolean jni_IsTransparent(long handle);

	/**
	 * 获取不透明度，取值为0到100
	 *
	 * @param handle 图层句柄
	 */
	public static native int jni_GetOpaqueRate(long handle);

	/**
	 * 设置不透明度，取值为0到100
	 *
	 * @param handle   图层句柄
	 * @param transRate 不透明度
	 */
	public static native void jni_SetOpaqueRate(long handle, int transRate);

	/**
	 * 设置图层是否为透明
	 *
	 * @param handle          图层句柄
	 * @param isTransparent 是否为透明
	 */
	public static native void jni_SetTransparent(long handle, boolean isTransparent);

	/**
	 * 获取透明色
	 *
	 * @param handle          图层句柄
	 */
	public static native int jni_GetTransparentColor(long handle);

	/**
	 * 设置透明色
	 *
	 * @param handle                 图层句柄
	 * @param transparentColor 透明色
	 */
	public static native void jni_SetTransparentColor(long handle, int transparentColor);

	/**
	 * 获取透明色容差（0-255）
	 *
	 * @param handle 图层句柄
	 */
	public static native int jni_GetTransparentColorTolerance(long handle);

	/**
	 * 设置透明色容差（0-255）
	 *
	 * @param handle                  图层句柄
	 * @param transparentColorTolerance 透明色容差
	 */
	public static native void jni_SetTransparentColorTolerance(long handle, int transparentColorTolerance);

	/**
	 * 设置名称
	 *
	 * @param handle 图层句柄
	 * @param name   名称
	 */
	public static native void jni_SetName(long handle, String name);

	/**
	 * 获取数据集类型
	 *
	 * @param handle 图层句柄
	 * @return 数据集类型值
	 */
	public static native int jni_GetDataType(long handle);

	/**
	 * 获取数据库配置的密码
	 *
	 * @param handle 图层句柄
	 * @return 数据库配置的密码
	 */
	public static native String jni_GetPassword(long handle);

	/**
	 * Layer3DMap calls this only after it has checked both a nonzero handle and the layer's
	 * membership in its owner's list.
	 */
	public static native boolean jni_IsRenderingWithMultiResolution(long handle);

	/**
	 * Layer3DMap calls this setter under the same two checks as the getter: nonzero handle and
	 * membership in the owner's list.
	 */
	public static native void jni_SetRenderingWithMultiResolution(long handle, boolean value);

	/**
	 * 将风格化的面转换到数据集
	 *
	 * @param handle                       图层句柄
	 * @param sourceDatasourceNativeHandle 源数据源句柄
	 * @param sourceDatasetNativeHandle    源数据集句柄
	 * @param destDatasourceNativeHandle   目标数据源句柄
	 * @param targetDatasetNativeName      保存目标数据集的名字
	 * @return 返回true就是创建成功，返回false就是创建失败
	 */
	public static native boolean jni_ConvertStyledRegionsToDataset(long handle, long sourceDatasourceNativeHandle, long sourceDatasetNativeHandle,
			long destDatasourceNativeHandle, String targetDatasetNativeName);

	/**
	 * 把三维符号转到数据集
	 *
	 * @param handle                        图层句柄
	 * @param sourceDatasourceFromNativeHandle 源数据源句柄
	 * @param sourceDatasettFromNativeHandle   源数据集句柄
	 * @param destDatasourceFromNativeHandle   目标数据源句柄
	 * @param targetDatasettFromNativeName     结果数据集名称
	 */
	public static native boolean jni_ConvertSymbol3DsToDataset(long handle, long sourceDatasourceFromNativeHandle, long sourceDatasettFromNativeHandle,
			long destDatasourceFromNativeHandle, String targetDatasettFromNativeName);

	/**
	 * 获取是否使用GeoStyle
	 *
	 * @param handle 图层句柄
	 */
	public static native boolean jni_GetUseGeoStyle(long handle);

	/**
	 * 设置是否使用GeoStyle
	 *
	 * @param handle      图层句柄
	 * @param useGeoStyle 是否使用GeoStyle
	 */
	public static native void jni_SetUseGeoStyle(long handle, boolean useGeoStyle);

	/**
	 * 创建原生事件句柄
	 * 
	 * @param layer3DEvent 图层事件接口对象
	 * @return 原生句柄
	 */
	public static native long jni_NewSelfEventHandle(Layer3DDataset layer3DEvent);

	/**
	 * 释放图层事件句柄
	 * 
	 * @param selfEventHandle 事件句柄
	 */
	public static native void jni_DeleteSelfEventHandle(long selfEventHandle);

	/**
	 * 设置是否为草图模式
	 * 
	 * @param handle     图层句柄
	 * @param sketchMode 是否为草图模式
	 */
	public static native void jni_SetSketchMode(long handle, boolean sketchMode);

	/**
	 * 获取是否为草图模式
	 * 
	 * @param handle 图层句柄
	 * @return 是否为草图模式
	 */
	public static native boolean jni_GetSketchMode(long handle);

	/**
	 * 是否启用阴影
	 *
	 * @param handle 图层句柄
	 * @return true - 启用; false - 禁用
	 */
	public static native boolean jni_IsShadowEnable(long handle);

	/**
	 * 启用阴影
	 *
	 * @param handle 图层句柄
	 * @param enable true - 启用; false - 禁用
	 */
	public static native void jni_SetShadowEnable(long handle, boolean enable);

	/**
	 * 获取对应图层的所有子节点。
	 * 
	 * @param handle       图层句柄
	 * @return 图层的所有子节点列表。列表之间使用英文半角的分号（;）分隔。
	 */
	public static native String jni_GetAllSubLayers(long handle);

	/**
	 * 获取图层中可视的子节点列表。
	 * 
	 * @param handle     三维图层句柄
	 * @return 图层中可视的子节点列表。列表项之间使用英文半角的分号（;）分隔。
	 */
	public static native String jni_GetVisibleSubLayers(long handle);

	/**
	 * 设置模型图层可视的子节点列表。
	 * 
	 * @param handle         三维图层句柄
	 * @param visibleSublayer 图层可视的子节点列表。每个子节点使用英文半角的分号（;）分隔。
	 */
	public static native void jni_SetVisibleSubLayers(long handle, String visibleSublayer);

	/**
	 * 获取是否将背景视为透明
	 *
	 * @param handle 图层句柄
	 * @return 背景是否透明
	 */
	public static native boolean jni_IsBackTransparent(long handle);

	/**
	 * 设置是否将背景视为透明
	 * 
	 * @param handle      图层句柄
	 * @param isTransparent 是否将背景视为透明
	 */
	public static native void jni_SetBackTransparent(long handle, boolean isTransparent);

	/**
	 * 通过xml字符串设置专题图基本样式
	 * 
	 * @param handle  专题图句柄
	 * @param xmlNative 样式信息xml字符串
	 * @return 标志是否设置成功
	 */
	public static native boolean jni_StyleFromXML(long handle, String xmlNative);

	/**
	 * 获取对应的样式信息
	 * 
	 * @param handle 专题图句柄
	 * @return 专题图样式xml字符串
	 */
	public static native String jni_StyleToXML(long handle);

	/**
	 * 获取图层扩展XML信息
	 * 
	 * @param handle 图层句柄
	 * @return 扩展XML信息
	 */
	public static native String jni_GetExtendXML(long handle);

	/**
	 * 获取图层模型缓存的路径。
	 * 
	 * @param handle 图层句柄
	 * @return 图层模型缓存的路径
	 */
	public static native String jni_GetPreCachePath(long handle);

	/**
	 * 设置图层模型缓存的路径。
	 * 
	 * @param handle            图层句柄
	 * @param preCachePath 图层模型缓存的路径
	 */
	public static native void jni_SetPreCachePath(long handle, String preCachePath);

	/**
	 * 根据图层关联的数据源判断其是否为 web类型。
	 * 
	 * @param handle 图层句柄
	 * @return 是否为web类型
	 */
	public static native boolean jni_IsWebDatasource(long handle);

	/**
	 * 获取地图服务的类型。
	 * 
	 * @param handle 图层句柄
	 * @return mapServiceType 地图服务类型
	 */
	public static native int jni_GetMapServiceType(long handle);

	/**
	 * 设置图层是否支持释放渲染对象。
	 * 
	 * @param handle 图层句柄
	 * @param value   图层是否支持释放渲染对象
	 */
	public static native void jni_SetReleaseWhenInvisible(long handle, boolean value);

	/**
	 * 获取图层是否支持释放渲染对象。
	 * 
	 * @param handle 图层句柄
	 * @return 图层是否支持释放渲染对象
	 */
	public static native boolean jni_GetReleaseWhenInvisible(long handle);

	/**
	 * 设置图层阴影的类型
	 * 
	 * @param handle     图层句柄
	 * @param shadowType 图层阴影的类型
	 */
	public static native void jni_SetShadowType(long handle, int shadowType);

	/**
	 * 获取图层阴影的类型
	 * 
	 * @param handle     图层句柄
	 * @return shadowType 图层阴影的类型
	 */
	public static native int jni_getShadowType(long handle);

	/**
	 * 设置父图层
	 * 
	 * @param handle      图层句柄
	 * @param parendHandle 父图层句柄
	 * @return 是否成功建立子父关系
	 */
	public static native boolean jni_SetParentLayer(long handle, long parendHandle);

	/**
	 * 获取父图层
	 * 
	 * @param handle 图层句柄
	 * @return parentHandle 父图层句柄
	 */
	public static native long jni_GetParentLayer(long handle);

	/**
	 * 设置图层在指定视图中是否可见
	 * 
	 * @param handle        图层句柄
	 * @param viewportIndex 视图索引
	 * @param value         图层是否可见
	 */
	public static native void jni_SetVisibleInViewport(long handle, short viewportIndex, boolean value);

	/**
	 * 判断图层在指定视图中是否可见
	 * 
	 * @param handle        图层句柄
	 * @param viewportIndex 视图索引
	 * @return isVisible 图层是否可见
	 */
	public static native boolean jni_GetVisibleInViewport(long handle, short viewportIndex);

	/**
	 * 用长方体对图层进行裁剪。
	 * 
	 * @param handle       图层句柄
	 * @param clipBoxNative 长方体
	 * @param boxClipPart  剪切方式
	 */
	public static native void jni_ClipByBox(long handle, long clipBoxNative, int boxClipPart);

	/**
	 * 清空自定义的裁剪面
	 * 
	 * @param handle 图层句柄
	 */
	public static native void jni_ClearCustomClipPlane(long handle);

	/**
	 * 设置自定义裁剪面
	 * 
	 * @param handle   图层句柄
	 */
	public static native void jni_SetCustomClipPlane(long handle, double position, double minx, double miny, double minz, double maxx, double maxy,
                                              double maxz, double xMoveDir, double yMoveDir);

	/**
	 * 设置体数据的底部高程
	 * 
	 * @param handle     图层句柄
	 * @param volumeBottom 体数据的底部高程
	 */
	public static native void jni_SetVolumeBottom(long handle, double volumeBottom);

	/**
	 * 设置体数据的顶部数据
	 * 
	 * @param handle  图层句柄
	 * @param volumeTop 体数据的顶部数据
	 */
	public static native void jni_SetVolumeTop(long handle, double volumeTop);

	/**
	 * 设置体数据范围
	 * 
	 * @param handle 图层句柄
	 * @param minx   范围
	 * @param miny   范围
	 * @param maxX   范围
	 * @param maxY   范围
	 */
	public static native void jni_SetVolumeBounds(long handle, double minx, double miny, double maxX, double maxY);

	/**
	 * 设置体数据的路径。
	 * 
	 * @param handle     图层句柄
	 * @param volumePath 数据路径
	 */
	public static native void jni_SetVolumeFileNames(long handle, String[] volumePath);

	/**
	 * 获取父图层的图层名
	 * 
	 * @param handle 图层句柄
	 * @return parentName 父图层的图层名
	 */
	public static native String jni_GetParentLayerName(long handle);

	/**
	 * 设置是否启用卷帘效果。
	 * 
	 * @param handle   图层句柄
	 * @param enable 是否启用卷帘效果
	 */
	public static native void jni_SetSwipeEnable(long handle, boolean enable);

	/**
	 * 获取是否启用卷帘效果。
	 * 
	 * @param handle   图层句柄
	 * @return swipeEnable 是否启用卷帘效果
	 */
	public static native boolean jni_IsSwipeEnable(long handle);

	/**
	 * 获取卷帘效果可视区域范围。
	 * 
	 * @param handle      图层句柄
	 * @param region      接收范围的数组
	 */
	public static native void jni_GetSwipeRegion(long handle, double[] region);

	/**
	 * 设置卷帘效果可视区域范围。
	 * 
	 * @param handle 图层句柄
	 */
	public static native void jni_SetSwipeRegion(long handle, double left, double bottom, double right, double top);

	/**
	 * 获取是否开始批量生成OSGB格式缓存。
	 * 
	 * @param handle 图层句柄
	 * @return 是否开始批量生成OSGB格式缓存。
	 */
	public static native boolean jni_GetIsBuildOSGBCache(long handle);

	/**
	 * 设置是否开始批量生成OSGB格式缓存。
	 * 
	 * @param handle 图层句柄
	 */
	public static native void jni_SetIsBuildOSGBCache(long handle, boolean buildOSGBCache);

	/**
	 * 获取是否有本地缓存。
	 * 
	 * @param handle 图层句柄
	 * @return 是否有本地缓存。
	 */
	public static native boolean jni_HasLocalCache(long handle);

	/**
	 * 设置本地缓存。
	 * 
	 * @param handle 图层句柄
	 */
	public static native void jni_SetLocalCache(long handle, boolean localCache);

	/**
	 * 获取X方向缩放控制字段。
	 * 
	 * @param handle 图层句柄
	 * @return 缩放控制字段
	 */
	public static native String jni_GetSymbolScaleXField(long handle);

	/**
	 * 设置X方向缩放控制字段。
	 * 
	 * @param handle 图层句柄
	 */
	public static native void jni_SetSymbolScaleXField(long handle, String symbolScaleXFieldList);

	/**
	 * 设置Y方向缩放控制字段。
	 * 
	 * @param handle 图层句柄
	 */
	public static native void jni_SetSymbolScaleYField(long handle, String symbolScaleYFieldList);

	/**
	 * 获取Y方向缩放控制字段。
	 * 
	 * @param handle 图层句柄
	 * @return 缩放控制字段
	 */
	public static native String jni_GetSymbolScaleYField(long handle);

	/**
	 * 根据object id设置对象的可见性。
	 * @param handle 图层句柄
	 * @param Ids    对象ID数组
	 * @param value  是否可见
	 */
	public static native void jni_SetObjectsVisible(long handle, int Ids[], boolean value);

	/**
	 * 获取本地缓存的文件类型。
	 * 
	 * @param handle 图层句柄
	 * @return 本地缓存类型。
	 */
	public static native int jni_GetFileType(long handle);

	/**
	 * 设置本地缓存的文件类型。
	 * 
	 * @param handle 图层句柄
	 */
	public static native void jni_SetFileType(long handle, int mapFileType);

	/**
	 * 获取本地缓存的文件类型是否支持。
	 * 
	 * @param handle 图层句柄
	 * @return 文件类型是否支持。
	 */
	public static native boolean jni_IsSupportFileType(long handle);

	/**
	 * 获取是否开始分块批量构建osgb缓存。
	 * 
	 * @param handle 图层句柄
	 * @return 是否开始分块批量构建osgb缓存。
	 */
	public static native boolean jni_IsBuildOSGBPipeCache(long handle);

	/**
	 * 设置是否开始分块批量构建osgb缓存。
	 * 
	 * @param handle 图层句柄
	 */
	public static native void jni_SetBuildOSGBPipeCache(long handle, boolean booleanType);

	/**
	 * 获取图层的分块宽度。
	 * 
	 * @param handle 图层句柄
	 * @return 图层的分块宽度。
	 */
	public static native double jni_GetTileWidth(long handle);

	/**
	 * 设置图层的分块宽度。
	 * 
	 * @param handle 图层句柄
	 * @param tileWidth 图层的分块宽度。
	 */
	public static native void jni_SetTileWidth(long handle, double tileWidth);

	/**
	 * 获取线框模式。
	 * 
	 * @param handle 图层句柄
	 */
	public static native int jni_GetWireFrameMode(long handle);

	/**
	 * 设置线框模式。
	 * 
	 * @param handle 图层句柄
	 */
	public static native void jni_SetWireFrameMode(long handle, int wireFrameMode);

	/**
	 * 获取贴点模式。
	 * 
	 * @param handle 图层句柄
	 */
	public static native boolean jni_GetSnap(long handle);

	/**
	 * 设置贴点模式。
	 * 
	 * @param handle 图层句柄
	 */
	public static native void jni_SetSnap(long handle, boolean snap);

	/**
	 * 获取是否接收阳光。
	 * 
	 * @param handle 图层句柄
	 */
	public static native boolean jni_GetReceiveSunLight(long handle);

	/**
	 * 设置是否接收阳光。
	 * 
	 * @param handle 图层句柄
	 */
	public static native void jni_SetReceiveSunLight(long handle, boolean receiveSunLight);

	/**
	 * 获取在纹理透明时，用于设置是否不渲染透明区域的阈值。
	 * 
	 * @param handle 图层句柄
	 */
	public static native double jni_GetAlphaReject(long handle);

	/**
	 * 设置在纹理透明时，用于设置是否不渲染透明区域的阈值。
	 * 
	 * @param handle 图层句柄
	 */
	public static native void jni_SetAlphaReject(long handle, double alphaReject);

	/**
	 * 获取是否按照关联进行加载。
	 * 
	 * @param handle 图层句柄
	 */
	public static native boolean jni_GetSCPRelated(long handle);

	/**
	 * 设置是否按照关联进行加载。
	 * 
	 * @param handle 图层句柄
	 */
	public static native void jni_SetSCPRelated(long handle, boolean isSCPRelated);

	/**
	 * 获取关联字段。
	 * 
	 * @param handle 图层句柄
	 */
	public static native String jni_GetSCPRelatedField(long handle);

	/**
	 * 设置关联字段。
	 * 
	 * @param handle 图层句柄
	 */
	public static native void jni_SetSCPRelatedField(long handle, String fieldName);

	/**
	 * 判断是否支持该文件类型。
	 * 
	 * @param handle 图层句柄
	 */
	public static native boolean jni_IsSupportFileType2(long handle);

	/**
	 * 获取影像亮度。
	 * 
	 * @param handle 图层句柄
	 */
	public static native float jni_GetBrightness(long handle);

	/**
	 * 设置影像亮度。
	 * @param handle 图层句柄
	 */
	public static native void jni_SetBrightness(long handle, float brightness);

	/**
	 * 获取对比度。
	 * 
	 * @param handle 图层句柄
	 */
	public static native float jni_GetConstrast(long handle);

	/**
	 * 设置对比度。
	 * @param handle 图层句柄
	 */
	public static native void jni_SetConstrast(long handle, float contrast);

	/**
	 * 获取色相。
	 * 
	 * @param handle 图层句柄
	 */
	public static native float jni_GetHue(long handle);

	/**
	 * 设置色相。
	 * @param handle 图层句柄
	 */
	public static native void jni_SetHue(long handle, float hue);

	/**
	 * 获取饱和度。
	 * 
	 * @param handle 图层句柄
	 */
	public static native float jni_GetSaturation(long handle);

	/**
	 * 设置饱和度。
	 * @param handle 图层句柄
	 */
	public static native void jni_SetSaturation(long handle, float saturation);

	/**
	 * 获取Gamma。
	 * 
	 * @param handle 图层句柄
	 */
	public static native float jni_GetGamma(long handle);

	/**
	 * 设置Gamma。
	 * @param handle 图层句柄
	 */
	public static native void jni_SetGamma(long handle, float gamma);

	/**
	 * 获取渲染模型时模型偏移的数值。
	 * 
	 * @param handle 图层句柄
	 */
	public static native float jni_GetConstantPolygonOffset(long handle);

	/**
	 * 设置渲染模型时模型偏移的数值。
	 * @param handle 图层句柄
	 */
	public static native void jni_SetConstantPolygonOffset(long handle, float constantOffset);

	/**
	 * 获取三维模型的文件类型。
	 * 
	 * @param handle 图层句柄
	 */
	public static native int jni_FileType(long handle);

	/**
	 * 获取实例化中是否根据颜色进行分组。
	 * 
	 * @param handle 图层句柄
	 */
	public static native boolean jni_IsColorByCategory(long handle);

	/**
	 * 设置实例化中是否根据颜色进行分组。
	 * @param handle 图层句柄
	 */
	public static native void jni_SetColorByCategory(long handle, boolean colorByCategory);

	/**
	 * 获取模型的LOD层数。
	 * 
	 * @param handle 图层句柄
	 */
	public static native int jni_GetLODCount(long handle);

	/**
	 * 设置模型的LOD层数。
	 * @param handle 图层句柄
	 */
	public static native void jni_SetLODCount(long handle, int lodCount);

	/**
	 * 获取LOD距离的缩放比例。
	 * 
	 * @param handle 图层句柄
	 */
	public static native double jni_GetLODRangeScale(long handle);

	/**
	 * 设置LOD距离的缩放比例。
	 * @param handle 图层句柄
	 */
	public static native void jni_SetLODRangeScale(long handle, double LODRangeScale);

	/**
	 * 获取渲染模型时模型的偏移的比率。
	 * 
	 * @param handle 图层句柄
	 */
	public static native float jni_GetSlopeScalePolygonOffset(long handle);

	/**
	 * 设置渲染模型时模型的偏移的比率。
	 * @param handle 图层句柄
	 */
	public static native void jni_SetSlopeScalePolygonOffset(long handle, float SlopeScaleOffset);

	/**
	 * 获取面偏移的大小。
	 * 
	 * @param handle 图层句柄
	 */
	public static native double jni_GetRegionOffsettingSize(long handle);

	/**
	 * 设置面偏移的大小。
	 * @param handle 图层句柄
	 */
	public static native void jni_SetRegionOffsettingSize(long handle, double regionOffsettingSize);

	/**
	 * 获取绘制模型面片时的裁剪模式。
	 * 
	 * @param handle 图层句柄
	 */
	public static native int jni_GetCullMode(long handle);

	/**
	 * 设置绘制模型面片时的裁剪模式。
	 * @param handle 图层句柄
	 */
	public static native void jni_SetCullMode(long handle, int cullMode);

	/**
	 * 获取局部更新所占用的内存大小
	 * @param handle 图层句柄
	 */
	public static native int jni_GetUpdateSize(long handle);

	/**
	 * 设置局部更新所占用的内存大小
	 * @param handle 图层句柄
	 */
	public static native void jni_SetUpdateSize(long handle, int size);

	/**
	 * 设置贴图基准。
	 * @param handle 图层句柄
	 */
	public static native String jni_SetClampLayer(long handle, long layerArray, String fileName);

	/**
	 * 获取盒裁剪边线的可见性
	 * 
	 * @param handle 图层句柄
	 */
	public static native boolean jni_IsBoxWireframeVisible(long handle);

	/**
	 * 设置盒裁剪边线的可见性
	 * 
	 * @param handle 图层句柄
	 */
	public static native void jni_SetBoxWireframeVisible(long handle, boolean isBoxWireframeVisible);

	/**
	 * 根据体数据名称移除体数据。
	 * 
	 * @param handle     图层句柄
	 * @param volumeName 体数据的名称
	 */
	public static native void jni_RemoveVolume(long handle, String volumeName);

	/**
	 * 获取用于三维裁剪的长方体
	 * 
	 * @param handle 图层句柄
	 */
	public static native long jni_GetClipBox(long handle);

	/**
	 * 获取盒裁剪的裁剪方式
	 * 
	 * @param handle 图层句柄
	 */
	public static native int jni_GetBoxClipPart(long handle);

	/**
	 * 获取自定义的交叉裁剪面
	 * 
	 * @param handle 图层句柄
	 */
	public static native long jni_GetCustomClipCross(long handle);

	/**
	 * 设置自定义的交叉裁剪面
	 * 
	 * @param handle 图层句柄
	 */
	public static native void jni_SetCustomClipCross(long handle, double x1, double y1, double z1, double x2, double y2,
                                              double z2, double x3, double y3, double z3);

	/**
	 * 获取图层特效。
	 * 
	 * @param handle 图层句柄
	 */
	public static native long jni_GetEffect(long handle);

	/**
	 * 创建图层特效。
	 * 
	 * @param handle 图层句柄
	 */
	public static native long jni_NewEffect(long handle);

	/**
	 * 删除特效。
	 * 
	 * @param handle 特效句柄
	 */
	public static native void jni_DeleteEffect(long handle);

	/**
	 * 获取裁切线颜色
	 * 
	 * @param handle 图层句柄
	 * @return 裁切线颜色分量数组
	 */
	public static native int[] jni_GetClipLineColor(long handle);

	/**
	 * 设置裁切线颜色
	 * 
	 * @param handle             图层句柄
	 * @param clipLineColorRed   R
	 * @param clipLineColorGreen G
	 * @param clipLineColorBlue  B
	 * @param clipLineColorAlpha A
	 */
	public static native void jni_SetClipLineColor(long handle, int clipLineColorRed, int clipLineColorGreen, int clipLineColorBlue, int clipLineColorAlpha);

	/**
	 * 获取自定义裁剪面
	 * 
	 * @param handle        图层句柄
	 * @return 裁剪面参数
	 */
	public static native double[] jni_getCustomClipPlane(long handle);

	/**
	 * Returns the mix colour setting as a raw int code; its meaning is not interpreted here.
	 */
	public static native int jni_GetMixColorType(long handle);

	/**
	 * Takes the raw int code; no validation of the value happens before the native call.
	 */
	public static native void jni_SetMixColorType(long handle, int mixColor);

	/**
	 * @brief 获取栅格渲染模式颜色表信息。
	 **/
	public static native long jni_GetColorsetTable(long nativeHang, long sourceDatasettFromNativeHandle);

	public static native double[] jni_GetgridValueTable(long nativeHang);

	/**
	 * @brief 设置渲染模式。
	 * @param nativeHang 图层句柄。
	 * @param sourceDatasourceFromNativeHandle 原始数据源的句柄。
	 * @param renderMode 渲染模式。
	 **/
	public static native void jni_SetRenderMode(long nativeHang, long sourceDatasourceFromNativeHandle, int renderMode, String targetName);

	/**
	 * Upper bound of the filtration pair; jni_GetMinFiltration reads the lower bound. Neither
	 * setter checks the two against each other.
	 */
	public static native double jni_GetMaxFiltration(long nativeHang);

	public static native void jni_SetMaxFiltration(long nativeHang, double maxFiltration);

	public static native double jni_GetMinFiltration(long nativeHang);

	/**
	 * The minimum is set on its own; nothing here keeps it at or below the maximum.
	 */
	public static native void jni_SetMinFiltration(long nativeHang, double minFiltration);

	/**
	 * Scale is read one axis at a time; X, Y and Z each have their own getter and setter.
	 */
	public static native double jni_GetScaleX(long nativeHang);

	public static native double jni_GetScaleY(long nativeHang);

	public static native double jni_GetScaleZ(long nativeHang);

	/**
	 * Each axis is set independently, so changing X leaves the Y and Z scales untouched on this
	 * side.
	 */
	public static native void jni_SetScaleX(long nativeHang, double layer3DBrowseModeScaleX);

	public static native void jni_SetScaleY(long nativeHang, double layer3DBrowseModeScaleY);

	public static native void jni_SetScaleZ(long nativeHang, double layer3DBrowseModeScaleZ);

	/**
	 * The slice position is given as three separate doubles in x, y, z order.
	 */
	public static native void jni_SetSliceCoordinate(long nativeHang, double layer3DBrowseModeXCoordinate, double layer3DBrowseModeYCoordinate,
			double layer3DBrowseModeZCoordinate);

	/**
	 * The texture sampling distance is a double passed straight through; no range is enforced
	 * here.
	 */
	public static native double jni_GetTexSampleDist(long nativeHang);

	public static native void jni_SetTexSampleDist(long nativeHang, double layer3DBrowseModeTexSample);

	/**
	* 获取当前三维图层可见的范围。
	* @param handle 图层句柄
	*/
	public static native void jni_GetVisibleBoundingBox(long handle, double boxArray[]);

	/**
	 * 设置当前三维图层可见的范围。
	 * @param handle 图层句柄
	 */
	public static native void jni_SetVisibleBoundingBox(long handle, long visibleBounds);

	/**
	 * Takes a handle and a point as x, y, z in that order, and returns the single double value
	 * read at that point.
	 */
	public static native double jni_GetValue(long nativevalue, double x, double y, double z);

	/**
	 * @brief 更新专题图风格
	 */
	public static native void jni_UpdateTheme3DStyle(long nativevalue);
}
