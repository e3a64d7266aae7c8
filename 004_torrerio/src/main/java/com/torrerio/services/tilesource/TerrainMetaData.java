/*
 * Holds the metadata of a terrain tile cache: tileset identity, storage and format settings,
 * height range, bounds, level list and the tile ranges per level. copy goes through the copy
 * constructor. getTilesetId turns map name, tile size, the float flag and the origin into a
 * numeric id string. equals and hashCode add only the float flag to the inherited checks.
 * toConfigFile renders the fields as an XML cache descriptor, and the tile type is fixed to
 * Terrain.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileSplitType;
import com.torrerio.services.components.commontypes.TileType;

import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class TerrainMetaData extends RealspaceMetaData {
    public int tilesetId;
    public String tilesetName;
    public boolean isDataFloat;
    public String cacheName;
    public String fileExtentName;
    public String storeType;
    public TileSplitType tileSplitType;
    /**
     * Height limits are kept as strings and are written into the XML as they stand.
     */
    public String heightRangeMax;
    public String heightRangeMin;

    public double level0Width;
    public double level0Height;
    /**
     * Each entry becomes one Level element, in array order.
     */
    public int[] levels;
    public String hasSpatialIndex;

    public String dataType;
    public int factor;

    /**
     * Each entry becomes one TilesBounds element under Available.
     */
    public TilesBounds[] tilesBounds;

    public int startLevel;
    public int endLevel;
    
    /**
     * Of the methods here, only the copy constructor reads this map.
     */
    public Map<String, String> history;

    public TerrainMetaData() {
    }

    public TerrainMetaData(TerrainMetaData terrainMetadata) {
        super(terrainMetadata);
        // tilesetId, tilesetName, dataType, factor, startLevel and endLevel are copied as well.
        this.tilesetId = terrainMetadata.tilesetId;
        this.tilesetName = terrainMetadata.tilesetName;
        this.dataType = terrainMetadata.dataType;
        this.factor = terrainMetadata.factor;
        this.startLevel = terrainMetadata.startLevel;
        this.endLevel = terrainMetadata.endLevel;
        this.isDataFloat = terrainMetadata.isDataFloat;
        this.cacheName = terrainMetadata.cacheName;
        this.fileExtentName = terrainMetadata.fileExtentName;
        this.storeType = terrainMetadata.storeType;
        this.tileSplitType = terrainMetadata.tileSplitType;
        this.heightRangeMax = terrainMetadata.heightRangeMax;
        this.heightRangeMin = terrainMetadata.heightRangeMin;
        // The copy gets its own Rectangle2D object instead of sharing the source's bounds.
        this.bounds = new Rectangle2D(terrainMetadata.bounds);
        this.level0Width = terrainMetadata.level0Width;
        this.level0Height = terrainMetadata.level0Height;
        // The source's levels array must not be null, or this line throws NullPointerException;
        // the clone is an independent int array.
        this.levels = terrainMetadata.levels.clone();
        this.hasSpatialIndex = terrainMetadata.hasSpatialIndex;
        // Only the array is new: the copy shares the same TilesBounds elements, and a null source
        // array throws NullPointerException.
        this.tilesBounds = terrainMetadata.tilesBounds.clone();
        // The map is shared by reference, so changes made through either object show in both.
        this.history = terrainMetadata.history;
    }

    @Override
    public MetaData copy() {
        return new TerrainMetaData(this);
    }
    
    @Override
    public TileType getTileType() {
        // Always reports Terrain.
        return TileType.Terrain;
    }

    @Override
    public void setTileType(TileType tileType) {
        // Only Terrain is accepted; any other value, null included, throws
        // IllegalArgumentException.
        if (TileType.Terrain.equals(tileType)) {
            super.setTileType(tileType);
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public String getTilesetId() {
        // Uses the same seeds as hashCode, so editing createHashCodeBuilder changes every id
        // returned here. The appended values and their order determine the result.
        HashCodeBuilder hc = createHashCodeBuilder();
        hc.append(this.mapName);
        hc.append(this.tileWidth);
        hc.append(this.tileHeight);
        hc.append(this.isDataFloat);
        if (originalPoint != null) {
            // The origin is formatted to 12 decimals, so the id depends on the rounded text (0.1
            // becomes "0.100000000000"), not on the exact double. y goes in before x, and swapping
            // them changes the id. A null origin is simply skipped.
            hc.append(String.format("%.12f", originalPoint.y));
            hc.append(String.format("%.12f", originalPoint.x));
        }
        // The id is the decimal form of a signed int hash, so it may start with a minus sign.
        return String.valueOf(hc.toHashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TerrainMetaData)) {
            return false;
        }
        // Besides the inherited checks, only isDataFloat is compared; fields such as cacheName,
        // levels or tilesBounds do not affect equality.
        return super.equals(obj) && equalsDataFloat((TerrainMetaData) obj);
    }

    private boolean equalsDataFloat(TerrainMetaData obj) {
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(this.isDataFloat, obj.isDataFloat);
        return eb.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hcb = createHashCodeBuilder();
        // Folds in the inherited hash and then the float flag, matching the fields that equals
        // compares.
        hcb.append(super.hashCode());
        hcb.append(this.isDataFloat);
        return hcb.toHashCode();
    }

    private HashCodeBuilder createHashCodeBuilder() {
        return new HashCodeBuilder(1115, 1117);
    }
    
    /**
     * Builds the descriptor with fixed element order. Each value is inserted through %s unchanged,
     * so a null field appears as the text null. bounds, levels and tilesBounds must be non-null.
     */
    public String toConfigFile() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"GB18030\"?>\n");
        sb.append("<SuperMapCache xmlns:sml=\"http://www.torrerio.com/SuperMapCache\">\n");
        sb.append(String.format("<sml:Version>%s</sml:Version>\n", this.tileRuleVersion));
        sb.append(String.format("<sml:CacheName>%s</sml:CacheName>\n", this.cacheName));
        sb.append(String.format("<sml:FileExtentName>%s</sml:FileExtentName>\n", this.fileExtentName));
        sb.append(String.format("<sml:StoreType>%s</sml:StoreType>\n", this.storeType));
        sb.append(String.format("<sml:TileSplitType>%s</sml:TileSplitType>\n", this.tileSplitType));
        sb.append("<sml:HeightRange>\n");
        sb.append(String.format("<sml:MaxHeight>%s</sml:MaxHeight>\n", this.heightRangeMax));
        sb.append(String.format("<sml:MinHeight>%s</sml:MinHeight>\n", this.heightRangeMin));
        sb.append("</sml:HeightRange>\n");
        sb.append("<sml:Bounds>\n");
        sb.append(String.format("<sml:Left>%s</sml:Left>\n", this.bounds.getLeft()));
        sb.append(String.format("<sml:Top>%s</sml:Top>\n", this.bounds.getTop()));
        sb.append(String.format("<sml:Right>%s</sml:Right>\n", this.bounds.getRight()));
        sb.append(String.format("<sml:Bottom>%s</sml:Bottom>\n", this.bounds.getBottom()));
        sb.append("</sml:Bounds>\n");
        sb.append("<sml:Level0>\n");
        sb.append(String.format("<sml:Level0Width>%s</sml:Level0Width>\n", this.level0Width));
        sb.append(String.format("<sml:Level0Height>%s</sml:Level0Height>\n", this.level0Height));
        sb.append("</sml:Level0>\n");
        sb.append("<sml:Levels>\n");
        int[] lvls = this.levels;
        for (int i = 0; i < lvls.length; i++) {
            // For example, levels {0, 1, 2} yields three Level lines with those numbers.
            sb.append(String.format("<sml:Level>%s</sml:Level>\n", lvls[i]));
        }
        sb.append("</sml:Levels>\n");
        sb.append(String.format("<sml:HasSpatialIndex>%s</sml:HasSpatialIndex>\n", this.hasSpatialIndex));
        sb.append("<sml:Available>\n");
        TilesBounds[] tileBounds = this.tilesBounds;
        for (TilesBounds tb : tileBounds) {
            // The level goes into an attribute, and the start and end column and row are nested in
            // a single TileBounds child.
            sb.append(String.format("<sml:TilesBounds level=\"%s\">\n", tb.level));
            sb.append("<sml:TileBounds>\n");
            sb.append(String.format("<sml:StartCol>%s</sml:StartCol>\n", tb.startCol));
            sb.append(String.format("<sml:StartRow>%s</sml:StartRow>\n", tb.startRow));
            sb.append(String.format("<sml:EndCol>%s</sml:EndCol>\n", tb.endCol));
            sb.append(String.format("<sml:EndRow>%s</sml:EndRow>\n", tb.endRow));
            sb.append("</sml:TileBounds>\n");
            sb.append("</sml:TilesBounds>\n");
        }
        sb.append("</sml:Available>\n");
        sb.append("</SuperMapCache>\n");
        return sb.toString();
    }
}
