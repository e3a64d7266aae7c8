package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.MapCompConnInfo;

/**
 * <p>
 * 名称:MapBuilder
 * </p>
 * <p>
 * 描述:从组件信息创建Map组件
 * </p>
 * 
 */
public interface MapBuilder {
    /**
     * 从组件连接信息创建Map组件
     * @param componentConnectionInfo 组件连接信息
     * @return Map组件
     */
    Map build(MapCompConnInfo componentConnectionInfo);
}
