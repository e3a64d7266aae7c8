package com.torrerio.services.components.commontypes;

/**
 * 地形图组合模式：基于服务集、自定义比例尺和不设置
 */
public enum CombiningMode {

    /**
     * 基于服务集：如果服务集包含比例尺信息，则解析相应信息，设置地图级别参数。
     */
    BaseTileset,
    /**
     * 自定义比例尺：如果自定义了比例尺，则解析相应值，设置地图的 minLevel、maxLevel、resolutions（或 scales） 。若使用自定义比例尺时，仍然需要确定原点坐标，格网切片服务或分块服务集还需要设置最大、最小范围参数。
     */
    CustomScales,
    /**
     * 不设置：由系统自动设置级别数、比例尺、分辨率等地图级别参数
     */
    Default
}
