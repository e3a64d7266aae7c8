/*
 * Chooses the helper that parses a data connection XML string into component connection info,
 * based on the tile type. RealspaceImage and Terrain go to the realspace helper, every other type
 * goes to the map helper, and a null argument gives null.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.CompConnInfo;
import com.torrerio.services.components.commontypes.TileType;

/**
 * 根据瓦片类型从数据 XML 生成组件连接信息的工具类。
 */
public class CompConnFactory {
    public CompConnFactory() {
    }

    public static CompConnInfo getCompConnInfoFromDataXML(String dataConnectionString, TileType tileType) {
        if (null == dataConnectionString || null == tileType) {
            return null;
        }

        CompConnInfo conn = null;
        switch (tileType) {
        case RealspaceImage:
        case Terrain:
            conn = RealspaceComponentHelper.getRealspaceCompConnInfoFromDataXML(dataConnectionString);
            break;
        default:
            conn = MapComponentHelper.getMapCompConnInfoFromDataXML(dataConnectionString);
            break;
        }
        return conn;
    }
}
