package com.torrerio.services.components.commontypes;

/**
 * <p>
 * FareType 枚举类型，表示计费方式。
 * </p>
 */
public enum FareType {
    /**
     * @fieldof FareType.
     * @description 行驶距离定价类型。
     */
	DISTANCE,
    /**
     * @fieldof FareType.
     * @description 一口价定价类型。
     */
	SINGLE,
    /**
     * @fieldof FareType.
     * @description 乘坐站数定价类型。
     */
	STOPS
}
