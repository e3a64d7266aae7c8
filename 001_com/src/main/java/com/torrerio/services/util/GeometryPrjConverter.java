package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.PrjCoordSys;

/**
 * 把几何对象从源坐标系转换到目标坐标系（如数据流订阅端要求的坐标系）。两个坐标系相同或缺一时不需要转换。
 */
public class GeometryPrjConverter {

    /**
     * Fixed at construction; convert reads it on every call instead of comparing the two systems
     * again.
     */
    public final boolean needConvertPrj;

    private final PrjCoordSys sourcePrj;

    private final PrjCoordSys targetPrj;

    public GeometryPrjConverter(PrjCoordSys sourcePrj, PrjCoordSys targetPrj) {
        this.sourcePrj = sourcePrj;
        this.targetPrj = targetPrj;
        // Either system null means no conversion, so geometries pass through unchanged. Equal
        // systems are decided by PrjCoordSys.equals.
        this.needConvertPrj = sourcePrj != null && targetPrj != null && !sourcePrj.equals(targetPrj);
    }

    /**
     * @return 转换后的新几何对象；不需要转换或几何对象为 null 时返回原对象
     */
    public Geometry convert(Geometry geometry) {
        if (!needConvertPrj || geometry == null) {
            return geometry;
        }
        return PrjCoordSysTool.convert(geometry, sourcePrj, targetPrj);
    }
}
