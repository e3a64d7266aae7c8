package com.torrerio.services.components.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.NameMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * Map Provider 的 name 获取措施对应的 map name。
 */
public class MapNameMapping implements NameMapping {

    /**
     * 获取 Map Provider 发布的名字列表。
     */
    @Override
    public List<String> getNames(Object provider) {
        // 这里只需要考虑输入为 Map 的情况，输出为 provider 发布的名字。
        if(provider instanceof Map){
            // Returns the provider's list directly, so changes the caller makes to it may reach
            // the provider.
            return ((Map) provider).getMapNames();
        }

        // Non-Map providers get a new empty list, so callers can safely modify it.
        return new ArrayList<String>();
    }

}
