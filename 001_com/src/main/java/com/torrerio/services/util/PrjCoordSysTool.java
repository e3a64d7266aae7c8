/*
 * Converts coordinate-system descriptions and geometries between the service-layer types and the
 * com.torrerio.data types. CommontypesConversion maps values in both directions, and
 * CoordSysTranslator does the actual transform. A rectangle is turned into a four-point region and
 * passed through the same geometry conversion. When ServerLicenseChecher.isExpress is set, lookup
 * and conversion are both skipped and values come back unconverted.
 */
package com.torrerio.services.util;

import com.torrerio.data.CoordSysTransMethod;
import com.torrerio.data.CoordSysTransParameter;
import com.torrerio.data.CoordSysTranslator;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.providers.util.CommontypesConversion;

public final class PrjCoordSysTool {
    private PrjCoordSysTool() {
        // 禁止构造函数
    }


    /**
     * 根据EPSG 代码返回 PrjCoordSys
     *
     * @param epsgCode EPSG 代码
     * @return
     */
    public static PrjCoordSys getPrjCoordSys(int epsgCode) {
        // @formatter:off
        PrjCoordSys prj = new PrjCoordSys();
        // The request object carries only the EPSG code.
        prj.epsgCode = epsgCode;

        if (ServerLicenseChecher.isExpress) {
            // 直接返回一个只编码的投影类型即可
            return prj;
        }

        // The code makes a round trip, from service type to data-layer type and back. The returned
        // object is whatever getPrjCoordSys builds from the data-layer projection, not prj itself.
        com.torrerio.data.PrjCoordSys ugoPath = CommontypesConversion.getUGOPrjCoordSys(prj);
        PrjCoordSys result = CommontypesConversion.getPrjCoordSys(ugoPath);

        // 如果 EPSGCode 是 3857（WebMercator），将 EPSG 设置为 3857
        if (3857 == epsgCode) {
            result.epsgCode = 3857;
        }
        return result;
        // @formatter:on
    }

    /**
     * 将一个 Geometry 从 sourcePrjCoordSys 指定的坐标系转换到 targetPrjCoordSys 指定的坐标系
     *
     * @param geometry         原始 Geometry 对象，不会被修改
     * @param sourcePrjCoordSys 指定 Geometry 数据所处的原始坐标系
     * @param targetPrjCoordSys 指定 Geometry 要转换的坐标系
     * @return 新的 转换后的 Geometry
     */
    public static Geometry convert(Geometry geometry, PrjCoordSys sourcePrjCoordSys, PrjCoordSys targetPrjCoordSys) {
        // All three arguments are checked before the express shortcut. A null input therefore
        // fails with IllegalArgumentException even in express mode.
        if (null == geometry) {
            throw new IllegalArgumentException("geometry null");
        }
        if (null == sourcePrjCoordSys) {
            throw new IllegalArgumentException("sourcePrjCoordSys null");
        }
        if (null == targetPrjCoordSys) {
            throw new IllegalArgumentException("targetPrjCoordSys null");
        }

        // In express mode the same geometry instance is returned untransformed, whatever the two
        // coordinate systems are.
        if(ServerLicenseChecher.isExpress){
            return geometry;
        }

        com.torrerio.data.PrjCoordSys src = CommontypesConversion.getUGOPrjCoordSys(sourcePrjCoordSys);
        com.torrerio.data.PrjCoordSys dst = CommontypesConversion.getUGOPrjCoordSys(targetPrjCoordSys);
        com.torrerio.data.Geometry g = CommontypesConversion.getUGOGeometry(geometry);

        // The return value of convert is not used, and g is read back on the next line, so the
        // transform takes effect on g itself. Every call uses default transform parameters and the
        // coordinate-frame method.
        CoordSysTranslator.convert(g, src, dst, new CoordSysTransParameter(), CoordSysTransMethod.MTH_COORDINATE_FRAME);
        return CommontypesConversion.getGeometry(g);
    }

    /**
     * 将一个 Rectangle2D 从 sourcePrjCoordSys 指定的坐标系转换到 targetPrjCoordSys 坐标系中
     *
     * @param bounds            包围盒，不会被修改
     * @param sourcePrjCoordSys 包围盒所处的原始投影类型
     * @param targetPrjCoordSys 包围盒即将转换到的投影类型
     * @return 转换后的 Rectangle2D 对象
     */
    public static Rectangle2D convert(Rectangle2D bounds, PrjCoordSys sourcePrjCoordSys, PrjCoordSys targetPrjCoordSys) {
        if (null == bounds) {
            throw new IllegalArgumentException("bounds null");
        }
        // The rectangle becomes a region whose points run counter-clockwise from the lower-left
        // corner. For left 0, right 10, bottom 0, top 5 the points are (0,0), (10,0), (10,5),
        // (0,5).
        Geometry tempGeo = new Geometry();
        tempGeo.type = GeometryType.REGION;
        tempGeo.points = new Point2D[4];
        tempGeo.points[0] = new Point2D(bounds.getLeft(), bounds.getBottom());
        tempGeo.points[1] = new Point2D(bounds.getRight(), bounds.getBottom());
        tempGeo.points[2] = new Point2D(bounds.getRight(), bounds.getTop());
        tempGeo.points[3] = new Point2D(bounds.getLeft(), bounds.getTop());
        // Null coordinate systems are rejected inside convert. Only the four corners are
        // transformed, so the returned rectangle comes from those corners alone; points along the
        // edges between them play no part.
        tempGeo = convert(tempGeo, sourcePrjCoordSys, targetPrjCoordSys);
        return tempGeo.getBounds();
    }
}
