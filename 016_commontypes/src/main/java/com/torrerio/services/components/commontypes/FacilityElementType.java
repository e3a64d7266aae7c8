package com.torrerio.services.components.commontypes;

/**
 * @description <p> 元素类型枚举值。 </p>
 */
public enum FacilityElementType {
	/**
	 * Reordering these constants changes their ordinal() values.
	 */
	BYNODE, BYEDGE
}
