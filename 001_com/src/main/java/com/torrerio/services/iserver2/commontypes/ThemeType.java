/*
 * Defines the fixed set of thematic map types as shared constants, each built with its own int
 * code through the private constructor, which passes that code to the Enum superclass. ThemeLabel,
 * ThemeRange and ThemeUnique set their themeType from LABEL, RANGE and UNIQUE and check copy
 * sources against them.
 */
package com.torrerio.services.iserver2.commontypes;

/**
 * 专题图类型的枚举对象
 * 
 */
class ThemeType extends Enum {

	private static final long serialVersionUID = 1L;

	/**
	 * 标识常量，唯一值专题图
	 */
	public static final ThemeType UNIQUE = new ThemeType(1);

	/**
	 * 标识常量，统计专题图
	 */
	public static final ThemeType GRAPH = new ThemeType(3);

	/**
	 * 标识常量，分段专题图
	 */
	public static final ThemeType RANGE = new ThemeType(2);

	/**
	 * 标识常量，点密度专题图
	 */
	public static final ThemeType DOTDENSITY = new ThemeType(5);

	/**
	 * 标识常量，标签专题图
	 */
	public static final ThemeType LABEL = new ThemeType(7);

	/**
	 * 标识常量，等级符号专题图
	 */
	public static final ThemeType GRADUATEDSYMBOL = new ThemeType(4);

	/**
	 * 标识常量，栅格分段专题图
	 */
	public static final ThemeType GRIDRANGE = new ThemeType(12);

	/**
	 * 标识常量，自定义专题图
	 */
	public static final ThemeType CUSTOM = new ThemeType(8);

	public ThemeType() {
	}

	private ThemeType(int target) {
		super(target);
	}
}
