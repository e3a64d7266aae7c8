package com.torrerio.services.rest.commontypes;

/**
 * 数据服务获取要素的方式：按 ID、SQL、范围、缓冲区、空间关系，后三者可再加属性过滤。
 */
public enum GetFeatureMode {
    /**
     * Declaration order sets ordinal(); keep it if ordinals are stored or compared.
     */
    ID, SQL, BOUNDS, BOUNDS_ATTRIBUTEFILTER, BUFFER, BUFFER_ATTRIBUTEFILTER, SPATIAL, SPATIAL_ATTRIBUTEFILTER
}
