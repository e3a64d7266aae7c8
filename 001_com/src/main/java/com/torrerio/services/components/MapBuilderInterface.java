/*
 * Builds a components-package Map, not java.util.Map, from MapCompConnInfo.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.MapCompConnInfo;

/**
 * 统一化获取Map实例的接口。
 */
public interface MapBuilderInterface {
    Map build(MapCompConnInfo conninfo);
}
