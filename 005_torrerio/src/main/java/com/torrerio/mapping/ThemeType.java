package com.torrerio.mapping;

/**
 * ClassName: ThemeType 定义了专题图类型
 */

public final class ThemeType extends com.torrerio.data.Enum {
	/**
	 * The constructor is private, so the constants below are the only instances. Each passes the
	 * same number as value and as ugcValue. The constants are declared out of numeric order, and
	 * the numbering has gaps.
	 */
	private ThemeType(int value, int ugcValue) {
		super(value, ugcValue);
	}

    /**
     * FieldName: UNIQUE
     * FieldValue: 1
     * Description:单值专题图。
     */
	public static final ThemeType UNIQUE = new ThemeType(1, 1);

    /**
     * FieldName: RANGE
     * FieldValue: 2
     * Description:分段专题图。
     */
	public static final ThemeType RANGE = new ThemeType(2, 2);

    /**
     * FieldName: DOTDENSITY
     * FieldValue: 5
     * Description:点密度专题图。
     */
	public static final ThemeType DOTDENSITY = new ThemeType(5, 5);

    /**
     * FieldName: GRAPH
     * FieldValue:3
     * Description:统计专题图。
     */
	public static final ThemeType GRAPH = new ThemeType(3, 3);

    /**
     * FieldName: GRADUATEDSYMBOL
     * FieldValue: 4
     * Description:等级符号专题图。
     */
	public static final ThemeType GRADUATEDSYMBOL = new ThemeType(4, 4);

    /**
     * FieldName: LABEL
     * FieldValue: 7
     * Description:标签专题图。
     */
	public static final ThemeType LABEL = new ThemeType(7, 7);

    /**
     * FieldName: GRIDRANGE
     * FieldValue: 12
     * Description: 栅格分段专题图。
     */
	public static final ThemeType GRIDRANGE = new ThemeType(12, 12);

    /**
     * FieldName: GRIDUNIQUE
     * FieldValue: 11
     * Description: 栅格单值专题图。
     */
	public static final ThemeType GRIDUNIQUE = new ThemeType(11, 11);

    /**
     * FieldName: CUSTOM
     * FieldValue: 8
     * Description:自定义专题图。
     */
	public static final ThemeType CUSTOM = new ThemeType(8, 8);
}
