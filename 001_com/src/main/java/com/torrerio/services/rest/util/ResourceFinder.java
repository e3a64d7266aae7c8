package com.torrerio.services.rest.util;

import com.torrerio.services.rest.commontypes.ResourceConfigList;

/**
 * <p>Title: ResourceFinder</p> <p>Description: 资源加载器代表需要实现的加载资源的方法，外部可根据需要自定义资源发现方式</p>
 *
 */

public interface ResourceFinder {
    /**
     * 根据所定制的方式加载资源配置信息
     *
     * @return ResourceConfigList 资源配置信息
     */
    ResourceConfigList loadResource();
}
