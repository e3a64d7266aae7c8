/*
 * Image metadata extended with a cache version, a dpi of 96 by default, a first scale denominator
 * and a configuration name. The copy constructor and copy carry all four fields. equals and
 * hashCode cover the superclass state plus cacheVersion, dpi and firstScaleDenominator, but not
 * configName. getTilesetId builds an id only from the map name, tile size, format and
 * transparency.
 */
package com.torrerio.services.tilesource;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * GDP切片的metaData.
 */
public class GDPMetaData extends ImageMetaData {
    public String cacheVersion;
    public double dpi = 96;
    public double firstScaleDenominator = 5.916587109091312E08;

    // 配置文件名称属性
    public String configName;

    /**
     * 默认构造函数
     */
    public GDPMetaData() {
        super();
    }

    /**
     * cacheVersion, dpi, firstScaleDenominator and configName are copied here.
     */
    public GDPMetaData(GDPMetaData that) {
        super(that);
        this.cacheVersion = that.cacheVersion;
        this.dpi = that.dpi;
        this.firstScaleDenominator = that.firstScaleDenominator;
        this.configName = that.configName;
    }

    /**
     * Only cacheVersion is taken here. dpi and firstScaleDenominator keep their defaults, and
     * configName stays null.
     */
    public GDPMetaData(ImageMetaData that, String cacheVersion) {
        super(that);
        this.cacheVersion = cacheVersion;
    }

    @Override
    public GDPMetaData copy() {
        // Copying through the copy constructor keeps the subtype and its extra fields.
        return new GDPMetaData(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof GDPMetaData)) {
            return false;
        }
        // Superclass fields are compared first. configName is left out, so two objects that differ
        // only in configName are equal, in line with hashCode.
        if (!super.equals(obj)) {
            return false;
        }
        GDPMetaData that = (GDPMetaData) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.cacheVersion, that.cacheVersion);
        builder.append(this.dpi, that.dpi);
        builder.append(this.firstScaleDenominator, that.firstScaleDenominator);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1113, 1115);
        builder.append(super.hashCode());
        builder.append(this.dpi);
        builder.append(this.firstScaleDenominator);
        builder.append(this.cacheVersion);
        return builder.toHashCode();
    }

    @Override
    public String getTilesetId() {
        // The id is the decimal string of a hash over the map name, tile width and height, format
        // name (when set) and transparency. Scales, bounds, dpi and cacheVersion play no part, so
        // tilesets that differ only in those share an id.
        HashCodeBuilder builder = new HashCodeBuilder(110000001, 110000003);
        builder.append(this.mapName);
        builder.append(this.tileWidth);
        builder.append(this.tileHeight);
        if (null != this.tileFormat) {
            builder.append(this.tileFormat.name());
        }
        builder.append(this.transparent);
        return String.valueOf(builder.toHashCode());
    }
}
