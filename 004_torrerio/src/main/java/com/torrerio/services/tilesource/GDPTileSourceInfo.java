/*
 * Describes a GDP tile source found by a directory path, with a cache version, a dpi and the scale
 * denominator of the first cache level. The type is fixed: both constructors and copy store GDP
 * through the overriding setType, which rejects any other value, and getType always answers GDP.
 * Equality and hashing combine the directory path as converted by Tool.getUniqueAbsoluteFilePath
 * with the type, cache version, first scale denominator and dpi. Two instances whose converted
 * paths and other settings match are interchangeable as map keys.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.util.Tool;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class GDPTileSourceInfo extends TileSourceInfo {
    private static final long serialVersionUID = 1L;

    private String directoryPath;

    /**
     * The two-argument constructor replaces this default with its argument, null included, while
     * dpi and firstScaleDenominator keep their defaults there.
     */
    private String cacheVersion = "5.0";

    private double dpi = 96;

    private double firstScaleDenominator = 5.916587109091312E8;

    public GDPTileSourceInfo() {
        setType(TileSourceType.GDP);
    }

    public GDPTileSourceInfo(String directoryPath, String cacheVersion) {
        this.directoryPath = directoryPath;
        this.cacheVersion = cacheVersion;
        setType(TileSourceType.GDP);
    }

    public String getDirectoryPath() {
        return directoryPath;
    }

    public void setDirectoryPath(String directoryPath) {
        this.directoryPath = directoryPath;
    }

    public String getCacheVersion() {
        return cacheVersion;
    }

    public void setCacheVersion(String cacheVersion) {
        this.cacheVersion = cacheVersion;
    }

    @Override
    public TileSourceType getType() {
        return TileSourceType.GDP;
    }

    @Override
    public void setType(TileSourceType type) {
        // Any value other than GDP, null included, raises IllegalArgumentException because
        // GDP.equals(null) is false. The base class therefore only ever receives GDP, matching
        // what getType reports.
        if (!(TileSourceType.GDP.equals(type))) {
            throw new IllegalArgumentException();
        }
        super.setType(TileSourceType.GDP);
    }

    @Override
    public TileType[] getSupportedTileTypes() {
        return new TileType[] { TileType.Image };
    }

    /**
     * 获取分辨率
     *
     * @return dpi 分辨率
     */
    public double getDpi() {
        return this.dpi;
    }

    /**
     * 设置分辨率，默认为 96。
     *
     * @param dpi dpi
     */
    public void setDpi(double dpi) {
        this.dpi = dpi;
    }

    /**
     * 获取缓存中第一层的比例尺分母。
     *
     * @return 缓存中第一层的比例尺分母。
     */
    public double getFirstScaleDenominator() {
        return firstScaleDenominator;
    }

    /**
     * 设置缓存中第一层的比例尺分母。
     *
     * @param firstScaleDenominator 第一层的比例尺分母。
     */
    public void setFirstScaleDenominator(double firstScaleDenominator) {
        this.firstScaleDenominator = firstScaleDenominator;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(12000005, 12000007);

        // A null path is left out of the hash instead of being passed to
        // Tool.getUniqueAbsoluteFilePath.
        if (directoryPath != null) {
            builder.append(Tool.getUniqueAbsoluteFilePath(directoryPath));
        }

        if (getType() != null) {
            builder.append(getType());
        }

        builder.append(getCacheVersion());
        builder.append(getFirstScaleDenominator());
        builder.append(getDpi());

        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof GDPTileSourceInfo)) {
            return false;
        }

        GDPTileSourceInfo subInfo = (GDPTileSourceInfo) obj;

        // The commons-lang EqualsBuilder compares doubles by Double.doubleToLongBits, so 0.0 and
        // -0.0 differ and NaN matches NaN. HashCodeBuilder hashes the same bits, which keeps
        // equals and hashCode consistent.
        return new EqualsBuilder().append(getType(), subInfo.getType())
                .append(Tool.getUniqueAbsoluteFilePath(getDirectoryPath()), Tool.getUniqueAbsoluteFilePath(subInfo.getDirectoryPath()))
                .append(cacheVersion, subInfo.getCacheVersion())
                .append(firstScaleDenominator, subInfo.getFirstScaleDenominator())
                .append(dpi, subInfo.getDpi())
                .isEquals();
    }

    @Override
    public TileSourceInfo copy() {
        // The no-argument constructor already sets GDP. Fields are then copied directly, bypassing
        // the setters. Strings are immutable and the doubles are values, so the copy shares
        // nothing mutable with the original.
        GDPTileSourceInfo tileSourceInfo = new GDPTileSourceInfo();
        tileSourceInfo.setType(TileSourceType.GDP);
        tileSourceInfo.directoryPath = directoryPath;
        tileSourceInfo.cacheVersion = cacheVersion;
        tileSourceInfo.firstScaleDenominator = firstScaleDenominator;
        tileSourceInfo.dpi = dpi;
        return tileSourceInfo;
    }
}
