/*
 * Adds a map parameter and a map status hash string to the shared metadata, and can turn the
 * metadata back into a MapParameter for drawing. toMapParameter reads the bounds, the coordinate
 * system, the tile size and the first resolution and scale level. DPI is worked out through
 * TileTool from the first scale denominator, the first resolution and the coordinate unit. It
 * falls back to 96 whenever one of those is missing or zero. isDPICompatiable compares two such
 * values, and getDpi gives this instance's value. Equality and hash extend the parent's with the
 * two added fields.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TileTool;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.slf4j.cal10n.LocLogger;

public abstract class MapMetaData extends MetaData {
    private static final LocLogger logger = LogUtil.getLocLogger(MapMetaData.class);
    public MapParameter mapParameter;

    public String mapStatusHashCode;

    public MapMetaData() {
    }

    public MapMetaData(MapMetaData another) {
        super(another);
        if (another.mapParameter != null) {
            // The map parameter is copied through its copy constructor, while the status hash
            // string is shared as is.
            this.mapParameter = new MapParameter(another.mapParameter);
        }
        this.mapStatusHashCode = another.mapStatusHashCode;
    }

    /**
     * 将传入的元信息转为 MapParameter
     *
     * @return MapParameter
     */
    public MapParameter toMapParameter() {

        MapParameter result = new MapParameter(this.mapName);
        result.bounds = new Rectangle2D(this.bounds);
        result.center = result.bounds.center();

        if (this.prjCoordSys != null) {
            result.prjCoordSys = new PrjCoordSys(this.prjCoordSys);
        } else {
            // Without a coordinate system, the result gets a non-earth planar system in meters, so
            // this branch always supplies a unit for coordUnit below.
            PrjCoordSys prjCoordSys = new PrjCoordSys();
            prjCoordSys.name = "Plane coordinate system---m";
            prjCoordSys.coordUnit = Unit.METER;
            prjCoordSys.type = PrjCoordSysType.PCS_NON_EARTH;
            result.prjCoordSys = prjCoordSys;
        }

        result.coordUnit = result.prjCoordSys.coordUnit;

        // 不启用内置缓存
        result.cacheEnabled = false;
        result.visibleScalesEnabled = true;

        result.center = this.bounds.center();

        // The view is set up only when both the scale array and the resolution array have entries.
        // Otherwise viewer, viewBounds and scale are not assigned here.
        if (ArrayUtils.isNotEmpty(this.scaleDenominators) && ArrayUtils.isNotEmpty(this.resolutions)) {
            result.visibleScales = new double[this.scaleDenominators.length];
            for (int i = 0; i < this.scaleDenominators.length; i++) {
                // Visible scales are the reciprocals of the denominators, so 5000 becomes 0.0002.
                result.visibleScales[i] = 1 / this.scaleDenominators[i];
            }

            result.viewer = new Rectangle(0, 0, this.tileWidth, this.tileHeight);
            // The view is one tile centred on the bounds centre at the first level. A 256-pixel
            // tile at resolution 2 spans 512 units, so a centre x of 1000 gives left 744 and right
            // 1256.
            double viewBoundWidth = this.tileWidth * this.resolutions[0];
            double viewBoundHeight = this.tileHeight * this.resolutions[0];
            result.viewBounds = new Rectangle2D(
                    result.center.x - (viewBoundWidth / 2), result.center.y - (viewBoundHeight / 2),
                    result.center.x + (viewBoundWidth / 2), result.center.y + (viewBoundHeight / 2));

            result.scale = result.visibleScales[0];
        }

        result.returnImage = false;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MapMetaData)) {
            return false;
        }
        MapMetaData rhs = (MapMetaData) obj;
        return super.equals(obj) && isMapDataEqual(rhs);
    }

    private boolean isMapDataEqual(MapMetaData rhs) {
        return new EqualsBuilder()
                .append(this.mapParameter, rhs.mapParameter)
                .append(this.mapStatusHashCode, rhs.mapStatusHashCode)
                .isEquals();

    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1125, 1127);
        builder.append(super.hashCode());
        builder.append(this.mapParameter);
        builder.append(this.mapStatusHashCode);
        return builder.toHashCode();
    }


    /**
     * 判断dpi是否一致
     *
     * @param another 地图元信息
     *
     * @return 一致返回true，否则返回false
     */
    protected boolean isDPICompatiable(MapMetaData another) {
        // dpi默认为96
        double dpi1 = 96.0;
        double dpi2 = 96.0;
        try {
            // Each side is computed only when its first denominator and first resolution are
            // non-zero and it has a coordinate system. This avoids dividing by zero and reading a
            // unit from null.
            if (ArrayUtils.isNotEmpty(scaleDenominators) && scaleDenominators[0] != 0 && ArrayUtils.isNotEmpty(resolutions)
                    && resolutions[0] != 0 && prjCoordSys != null) {
                dpi1 = TileTool.getDpi(1 / (scaleDenominators[0]), resolutions[0], prjCoordSys.coordUnit);
            }
            if (ArrayUtils.isNotEmpty(another.scaleDenominators) && another.scaleDenominators[0] != 0
                    && ArrayUtils.isNotEmpty(another.resolutions) && another.resolutions[0] != 0
                    && another.prjCoordSys != null) {
                dpi2 = TileTool.getDpi(1 / (another.scaleDenominators[0]), another.resolutions[0], another.prjCoordSys.coordUnit);
            }
            if (TileTool.isDpiEqualsOrNot(dpi1, dpi2)) {
                return true;
            }

        } catch (IllegalStateException e) {
            // An IllegalStateException raised while computing either DPI is logged as a warning,
            // and the pair is reported incompatible.
            logger.warn(e.getMessage());
        }
        return false;
    }

    protected double getDpi() {
        if (this.mapParameter != null) {
            // The map parameter's dpi is used only when it differs exactly from 96. Otherwise the
            // value is derived as in isDPICompatiable, with no exception handling here.
            if (this.mapParameter.dpi != 96.0) {
                return this.mapParameter.dpi;
            }
        }
        double dpi = 96.0;
        if (ArrayUtils.isNotEmpty(scaleDenominators) && scaleDenominators[0] != 0 && ArrayUtils.isNotEmpty(resolutions)
                && resolutions[0] != 0 && prjCoordSys != null) {
            dpi = TileTool.getDpi(1 / (scaleDenominators[0]), resolutions[0], prjCoordSys.coordUnit);
        }
        return dpi;
    }
}
