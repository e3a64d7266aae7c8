/*
 * Fixed set of vertex optimization constants, each made through the private constructor with equal
 * value and UGC value.
 */
package com.torrerio.data.processing;

/** 
* 这是构网过程中，顶点优化方法的枚举类型变量
*/

public class VertexOptimizationType extends  com.torrerio.data.Enum {
	//构造函数
	private VertexOptimizationType(int value, int ugcValue) {
		super(value, ugcValue);
	}
/** 
* 不进行顶点优化
*/
	public static final VertexOptimizationType VO_NONE = new VertexOptimizationType(0, 0);

/** 
* 进行顶点压缩
*/
	public static final VertexOptimizationType VO_VERTEXCOMPRESS = new VertexOptimizationType(1, 1);

}
