package com.torrerio.services.components.commontypes;

/**
 * 查询要素的范围，可以只查询属性和查询空间属性，也可以都需要查询。
 * <p>
 * 默认查询结果同时包含属性数据和地理数据。 在一些查询中只不需要查询地理数据，只需要要素的属性数据，这样是从效率上会更快。
 * </p>
 */
public enum QueryOption {
    /**
     * 需要查询属性数据，不需要查询几何对象。
     */
    ATTRIBUTE,
    /**
     * 需要查询几何对象，不需要查询属性数据。
     */
    GEOMETRY,
    /**
     * 需要查询属性数据和几何对象。
     */
    ATTRIBUTEANDGEOMETRY,
    FIELD;
}
