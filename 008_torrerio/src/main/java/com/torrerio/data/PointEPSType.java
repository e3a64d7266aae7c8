/*
 * Holds the EPS point type codes, which are mostly single bits with a few combined masks, and
 * pairs each with a UGC value. get turns an integer code back into its constant by exact match and
 * falls back to UnknownPoint.
 */
package com.torrerio.data;

/**
 * 属性指定 EPS 数据点类型的枚举类。 EPS（Encoded Position System）是一种野外电子平板测图系统。该系统在野外作业中将地形要素的几何特征和测量数据采用类Pascal语言进行编码，连同测量数据一起存入电子手簿；将当时外业绘制的草图输入电脑，经处理后，可方便地照图转绘。
 */
public enum PointEPSType {
	/**
	 * 无类型。
	 */
	None(0x0000,0x0000),
	/**
	 * 图根点。
	 */
	SurveyPoint(0x0001,0x0001),
	/**
	 * 高程点。
	 */
	HeightMark(0x0002,0x0002),
	/**
	 * 入DTM点。
	 */
	EnterDtm(0x0004,0x0004),
	/**
	 * 加点。
	 */
	NewPoint(0x0008,0x0008),
	/**
	 * 转折点。
	 */
	TurnPoint(0x0010,0x0010),
	/**
	 * 断点。
	 */
	BreakPoint(0x0020,0x0020),
	/**
	 * L类直线。
	 */
	LTypeLine(0x0040,0x0040),
	/**
	 * L类曲线。
	 */
	LTypeCurve(0x0080,0x0080),
	/**
	 * L类弧段。
	 */
	LTypeArc(0x00C0,0x00C0),
	/**
	 * 标识点1。 标识点为系统保留的点类型（包括全站仪坐标、用户不可编辑的地物坐标、用户可以增加的定向点）。
	 */
	FlagPoint1(0x0100,0x0100),
	/**
	 * 标识点2。
	 */
	FlagPoint2(0x0200,0x0200),
	/**
	 * 标识点3。
	 */
	FlagPoint3(0x0400,0x0400),
	/**
	 * 标识点4。
	 */
	FlagPoint4(0x0800,0x0800),
	/**
	 * 文字注记。
	 */
	AttachPoint(0x1000,0x1000),
	/**
	 * 层属性。
	 */
	FormicatePoint(0x2000,0x2000),
	/**
	 * 平滑点。
	 */
	SmoothPoint(0x4000,0x4000),
	/**
	 * 框架点。
	 */
	FrameworkPoint(0x8000,0x8000),
	/**
	 * 未知点类型。
	 */
	UnknownPoint(0xf000,0xf000);
	
	/**
	 * In every constant this code is equal to m_ugcValue.
	 */
	private final int m_value;
	private final int m_ugcValue;
	

	PointEPSType(int value,int ugcValue)
	{
		this.m_value = value;
		this.m_ugcValue = ugcValue;
	}

	/**
	 * Scans the constants in declaration order and returns the first exact match. A combined mask
	 * such as 0x0003 matches no constant, so it yields UnknownPoint. 0x00C0 yields LTypeArc, whose
	 * code is the LTypeLine and LTypeCurve bits together.
	 */
	public static PointEPSType get(int value)
	{
		for (PointEPSType type : PointEPSType.values())
		{
			if (type.value() == value)
			{
				return type;
			}
		}

		return UnknownPoint;
	}


	public final int value() {
		return this.m_value;
	}
	
	public final int getUGCValue()
	{
	   return this.m_ugcValue;
	}
}
