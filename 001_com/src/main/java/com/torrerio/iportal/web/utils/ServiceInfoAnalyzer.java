package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.MapInfo;

import java.util.List;

/**
 * 服务信息解析器
 */
public interface ServiceInfoAnalyzer {
    /**
     * 判断服务地址是否已经被支持。
     *
     * @return 是否支持，支持为true，不支持为false.
     */
    boolean isLegal(String serviceUrl);

    /**
     * 解析地图
     */
    List<MapInfo> parseMapInfos();
}
