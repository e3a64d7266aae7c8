/*
 * Chart layer: a UGCLayer whose constructor sets the layer type to CHART and which adds no fields.
 */
package com.torrerio.services.components.commontypes;

/**
 * UGC图表图层。
 *
 */
public class UGCChartLayer extends UGCLayer
{
	private static final long serialVersionUID = 1459391012501361224L;

	/**
     * 创建 UGC图表图层对象实例。
     */
    public UGCChartLayer() {
        super();
        this.ugcLayerType = UGCLayerType.CHART;
    }
}
