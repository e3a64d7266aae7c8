package com.torrerio.services.components.commontypes;

/**
 * 指定字段值应该显示或是不显示的枚举。
 */
public enum FieldValuesDisplayMode {
    /** 字段值应该被显示。 */
	DISPLAY,
    /** 字段值不应该被显示。 */
	DISABLE
}
