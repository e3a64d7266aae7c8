/*
 * Describes a TMS tile map: version, service link, title, abstract, keywords, metadata, face,
 * spatial reference, bounds, origin, tile format and tile sets. Equality and hashing walk all
 * twelve fields in the same order, using the nested objects' own equals and hashCode.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * <br> 文件名称：TMSTileMap.java <br> <br> 文件描述：TMS切片地图 <br>
 */
public class TMSTileMap implements Serializable {

    private static final long serialVersionUID = -1529493970414002154L;
    /**
     * New maps start with version "1.0.0", face 0 and srs "OSGEO:41001" unless a caller overwrites
     * them.
     */
    public String version = "1.0.0";
    public String tilemapService;
    public String title;
    public String mapAbstract;
    public String keywordList;
    public TMSMetaData metaData;
    public int face = 0;
    public String srs = "OSGEO:41001";
    public Rectangle2D boundingBox;
    public Point2D origin;
    public TMSTileFormat tileFormat;
    public TMSTileSets tileSets;

    @Override
    public int hashCode() {
        // Includes every field that equals compares, so equal maps hash alike.
        return new HashCodeBuilder(1303220935, 1303220937).append(version).append(tilemapService).append(title)
                .append(mapAbstract).append(keywordList).append(metaData).append(face).append(srs).append(boundingBox)
                .append(origin).append(tileFormat).append(tileSets).toHashCode();
    }


    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        // Requiring the exact class means a subclass instance never equals a plain TMSTileMap.
        if (obj.getClass() != getClass()) {
            return false;
        }

        TMSTileMap another = (TMSTileMap) obj;
        EqualsBuilder builder = new EqualsBuilder();

        // Nested objects compare through their own equals, so two maps holding distinct but
        // field-equal TMSMetaData instances still match; a null nested value matches only null.
        return builder.append(this.version, another.version).append(this.tilemapService, another.tilemapService)
                .append(this.title, another.title).append(this.mapAbstract, another.mapAbstract)
                .append(this.keywordList, another.keywordList).append(this.metaData, another.metaData)
                .append(this.face, another.face).append(this.srs, another.srs)
                .append(this.boundingBox, another.boundingBox).append(this.origin, another.origin)
                .append(this.tileFormat, another.tileFormat).append(this.tileSets, another.tileSets).isEquals();
    }

}
