/*
 * Gives the names of a SpatialAnalyst3D component as its own scene-name list, returned as is; any
 * other object, null included, gets a new empty list.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.NameMapping;
import com.torrerio.services.components.SpatialAnalyst3D;

import java.util.ArrayList;
import java.util.List;

public class SpatialAnalyst3DNameMapping implements NameMapping<Object> {

    @Override
    public List<String> getNames(Object component) {

        if (component instanceof SpatialAnalyst3D) {
            return ((SpatialAnalyst3D) component).getSceneNames();
        }
        // 不支持的组件类型，返回一个空列表
        return new ArrayList<String>();
    }
}
