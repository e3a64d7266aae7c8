/*
 * Three shared instances, with codes 0, 1 and 2, select how graduated-symbol sizes are graded;
 * each code goes to the Enum superclass constructor.
 */
package com.torrerio.services.commontypes;

/**
 * 分级符号专题图分级方式
 *  
 */
public class GraduatedMode extends Enum {
	/** 固定值分级，分级符号大小一样。**/
	public static final GraduatedMode CONSTANT = new GraduatedMode(0);
	/** 平方根分级，通过数据的平方根判断分级符号的大小。 **/
	public static final GraduatedMode SQUAREROOT = new GraduatedMode(1);
	/** 对数分级，通过数据的对数判断分级符号的大小。 **/
	public static final GraduatedMode LOGARITHM = new GraduatedMode(2);
	
	/**
	 * 无参构造函数
	 */
	public GraduatedMode()
	{
	}
	
	/**
	 * 构造函数
	 * @param value 分级方式枚举值
	 */
	private GraduatedMode(int value)
	{
		super(value);
	}
}
