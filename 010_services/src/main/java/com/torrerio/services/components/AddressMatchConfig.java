package com.torrerio.services.components;

/**
 * 地址匹配组件配置类。其主要用于配置 AddressMatch 的相关配置。
 * 主要有地址匹配组件所使用的地址匹配数据源 {@link #addressMatchDataPath} 和地址匹配时返回的地图名称 {@link #mapName}。
 */
public class AddressMatchConfig {

    /**
     * 地址匹配所使用的数据的路径。
     */
    public String addressMatchDataPath;

    /**
     * 地址匹配后需要显示地址进行高亮标识时，所使用的地图名称。
     */
    public String mapName;

}
