package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.providers.util.GeoPackageGeometryConversion;

import org.locationtech.jts.geom.prep.PreparedGeometry;
import org.locationtech.jts.geom.prep.PreparedGeometryFactory;

/**
 * 对一个固定的几何对象做反复的拓扑判断（如数据流订阅的空间过滤）。构造时把几何对象准备一次，之后的判断不再重复这一步。
 */
public class GeometryTopoHelper {

    private final PreparedGeometry preparedGeometry;

    /**
     * Preparing is done once here so that repeated intersects tests against this geometry run
     * faster.
     */
    public GeometryTopoHelper(Geometry geometry) {
        this.preparedGeometry = PreparedGeometryFactory.prepare(GeoPackageGeometryConversion.getJtsGeometry(geometry));
    }

    /**
     * @return 给定几何对象与构造时的几何对象是否相交（含接触）
     */
    public boolean hasIntersection(Geometry geometry) {
        // A geometry that converts to no JTS geometry is treated as not intersecting.
        org.locationtech.jts.geom.Geometry other = GeoPackageGeometryConversion.getJtsGeometry(geometry);
        return other != null && this.preparedGeometry.intersects(other);
    }
}
