/*
 * Three shared instances, codes 0, 1 and 4, name the interpolation algorithm; because the int
 * constructor is public, callers can also build instances with other codes.
 */
package com.torrerio.services.commontypes;

/**
 * 空间插值算法类型
 *  
 */
public class InterpolationAlgorithmType extends Enum{
	
	/** 反距离权重插值算法*/
	public static final InterpolationAlgorithmType IDW = new InterpolationAlgorithmType(0);
	/** 克立格插值算法*/
	public static final InterpolationAlgorithmType KRIGING = new InterpolationAlgorithmType(1);
	/** 径向基插值算法*/
	public static final InterpolationAlgorithmType RBF = new InterpolationAlgorithmType(4);
	
	/**
	 * 构造函数
	 * @param value 插值算法类型枚举值
	 */
	public InterpolationAlgorithmType(int value)
	{
		super(value);
	}
}
