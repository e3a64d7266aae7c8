/*
 * Fixed set of three mesh weight mode constants; the private constructor keeps others from being
 * made, and each constant uses equal value and UGC value.
 */
package com.torrerio.data.processing;

/** 
* 构网过程中模型网格权重模式。
*/

public class VertexWeightMode extends com.torrerio.data.Enum {
	//构造函数
	private VertexWeightMode(int value, int ugcValue) {
		super(value, ugcValue);
	}
/** 
* 不使用任何权重机制
*/
	public static final VertexWeightMode VWM_NONE = new VertexWeightMode(0, 0);
/** 
* 依赖于数据集字段
*/
	public static final VertexWeightMode VWM_DATASETFIELD = new VertexWeightMode(1, 1);
/** 
* 依赖于最小边长信息
*/
	public static final VertexWeightMode VWM_EDGELENGTHMIN = new VertexWeightMode(2, 2);

}
