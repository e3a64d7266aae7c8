package com.torrerio.mapping;

/**
 *<p>功能：线标躲避模式类</p>,
 * <p>详细描述：AvoidMode 枚举定义 8、4、2、Free 四种线标躲避模式。在 8 方向躲避模式下，根据当前位置和编辑点之
 * 间的关系，线标自动躲避到八个方向，在 4 方向躲避模式下，线标自动躲避到四个方向，在 2 方向躲避模式下，线标自
 * 动躲避到两个方向。在自由方向躲避模式下，线标可以躲避到任何方向。
 * </p>
 */
public enum AvoidMode {
	
	/**躲避两个方向。*/
	Two(1,1),
	
	/**躲避四个方向。*/
	Four(2,2),
	
	/**八个方向躲避。*/
	Eight(3,3),
	
	/**自由方向躲避。*/
	Free(4,4);
	
	private final int m_value;

	private final int m_ugcValue;

	/**
	 * The value and the native value are stored separately, but every constant currently passes
	 * the same number for both.
	 */
	private AvoidMode(int value, int ugcValue) {
		m_value = value;
		m_ugcValue = ugcValue;
	}

	/**
	 * An unknown value falls back to Four instead of throwing, so get(0) or get(9) both return
	 * Four.
	 */
	public static AvoidMode get(int value) {
		for (AvoidMode result : AvoidMode.values()) {
			if (result.value() == value) {
				return result;
			}
		}
		return AvoidMode.Four;
	}

	public final int value() {
		return m_value;
	}

	public final int getUGCValue() {
		return m_ugcValue;
	}

}
