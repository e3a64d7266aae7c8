package com.torrerio.services.components.commontypes;

/**
 * UGC 图层类型。
 * <p>
 * 定义服务端可以渲染的 UGC 数据类型。
 * </p>
 */
public enum UGCLayerType {

	/** 利用{@link UGCVectorLayer}设置专题图渲染。 */
	VECTOR,

	/** 利用{@link UGCThemeLayer}设置专题图渲染。 */
	THEME,

	/** 利用{@link UGCImageLayer}设置专题图渲染。 */
	IMAGE,

	/** 利用{@link UGCGridLayer}设置专题图渲染。 */
	GRID,
	
	/** 利用{@link UGCWMSLayer}设置专题图渲染。 */
	WMS,

	/** 利用{@link UGCWFSLayer}设置专题图渲染。 */
	WFS,
	/** 利用{@link UGCHeatmapLayer}设置热力专题图渲染。 */
	HEATMAP,
	/** 利用{@link UGCChartLayer}设置统计专题图渲染。 */
	CHART,
	/** 利用{@link UGCMosaicLayer}设置镶嵌图层渲染。 */
	MOSAIC,
	/** 利用{@link UGCMosaicImageLayer}设置专题图渲染。 */
	MOSAICIMAGE,
	/** 利用{@link UGCLayerCollectionLayer}设置组合图层渲染。 */
	LAYERCOLLECTION,
}
