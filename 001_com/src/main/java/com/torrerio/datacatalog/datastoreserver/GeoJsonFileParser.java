package com.torrerio.datacatalog.datastoreserver;

import com.torrerio.services.components.commontypes.Feature;

import java.util.List;

/**
 * GeoJSON 文件解析接口
 */
public interface GeoJsonFileParser {
    /**
     * 解析 GeoJSON 文件,返回 Feature 对象集合
     *
     * @param fileName 待解析的文件路径
     * @return Feature 对象集合
     */
    List<Feature> parse(String fileName);
}
