/*
 * Describes a vector tile set: its map, tile size, resolutions, bounds, origin and projection
 * inherited from MapMetaData, plus vector-only settings such as layers, attributes, compression
 * tolerance, coordinate type and cut edges. Instances are built by copying another instance, from
 * a VectorTileParameter, or from explicit values. equals and hashCode compare the map-level
 * fields. getStatusHashCode digests the settings that change tile content. getTilesetId and
 * isCompatible decide whether two tile sets can share tiles, and which key they use depends on
 * tileRuleVersion.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.CoordinateType;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.VectorTileLayer;
import com.torrerio.services.components.commontypes.VectorTileParameter;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class VectorMetaData extends MapMetaData {
    /**
     * When either side's tileRuleVersion equals this value, isCompatible compares keys that also
     * include expands.
     */
    private static final String TILE_RULE_VERSION = "201310";
    public String                       expands;
    public boolean                      containAttributes;
    public VectorTileLayer[]            layers;
    public Rectangle2D                  indexBounds;
    public int                          compressTolerance;
    /**
     * Defaults to Pixel; only the copy constructor sets this field, so every other constructor
     * leaves Pixel in place.
     */
    public CoordinateType               coordinateType = CoordinateType.Pixel;
    public boolean                      containCutEdges;

    public VectorMetaData(){

    }

    /**
     * Deep-copies bounds, mapParameter, origin, projection and the two arrays so later edits to
     * either object do not reach the other. Strings and enums are shared as they are.
     */
    public VectorMetaData(VectorMetaData original){
        mapName = original.mapName;
        expands = original.expands;
        tileWidth = original.tileWidth;
        tileHeight = original.tileHeight;
        tileRuleVersion = original.tileRuleVersion;
        mapStatusHashCode = original.mapStatusHashCode;

        if (original.bounds != null) {
            bounds = new Rectangle2D(original.bounds);
        }
        if (original.mapParameter != null) {
            mapParameter = new MapParameter(original.mapParameter);
        }
        if (original.resolutions != null) {
            resolutions = original.resolutions.clone();
        }
        if (original.scaleDenominators != null) {
            scaleDenominators = original.scaleDenominators.clone();
        }
        if (original.originalPoint != null) {
            originalPoint = new Point2D(original.originalPoint);
        }
        if (original.prjCoordSys != null) {
            prjCoordSys = new PrjCoordSys(original.prjCoordSys);
        }
        // Layers are copied one by one through copyLayers, so the result is a fresh array of fresh
        // layer objects, or null when the source has none.
        layers = copyLayers(original.layers);
        containAttributes = original.containAttributes;
        compressTolerance = original.compressTolerance;
        coordinateType = original.coordinateType;
        containCutEdges = original.containCutEdges;
    }

    /**
     * A null parameter returns at once and leaves every field at its default, so from(null) yields
     * an empty VectorMetaData rather than throwing.
     */
    public VectorMetaData(VectorTileParameter vectorTileParameter){
        if (vectorTileParameter == null) {
            return;
        }
        mapName = vectorTileParameter.name;
        tileWidth = vectorTileParameter.viewer.getWidth();
        tileHeight = vectorTileParameter.viewer.getHeight();
        mapStatusHashCode = String.valueOf(vectorTileParameter.toStatusHashCode());
        resolutions = new double[1];
        // Only one zoom level is described, and its resolution is map units per pixel: a view 1000
        // units wide shown in a 250-pixel viewer gives 1000 / 250 = 4.0.
        resolutions[0] = vectorTileParameter.viewBounds.width() / vectorTileParameter.viewer.getWidth();
        scaleDenominators = new double[1];
        // The denominator is the reciprocal of the scale, so a scale of 0.0001 gives 10000.
        scaleDenominators[0] = 1.0 / vectorTileParameter.scale;
        // Unlike the copy constructor, bounds, origin and projection are assigned by reference, so
        // they stay shared with the parameter object.
        bounds = vectorTileParameter.bounds;
        originalPoint = vectorTileParameter.originPoint;
        prjCoordSys = vectorTileParameter.prjCoordSys;
        expands = vectorTileParameter.expands;
        // Each layer is copied individually, while containAttributes simply takes the parameter's
        // returnAttributes flag.
        layers = copyLayers(vectorTileParameter.layers);
        containAttributes = vectorTileParameter.returnAttributes;
    }

    /**
     * Copies arrays and geometry objects from the arguments. From the parameter it reads only
     * expands, so layers stay null and the vector flags keep their defaults.
     */
    public VectorMetaData(String mapName, int tileWidth, int tileHeight, Rectangle2D bounds, double[] resolutions, double[] scaleDenominators, Point2D originalPoint, PrjCoordSys prjCoordSys, String mapStatusHashCode, VectorTileParameter vectorTileParameter){
        this.mapName = mapName;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.mapStatusHashCode = mapStatusHashCode;
        if (resolutions != null) {
            this.resolutions = resolutions.clone();

        }
        if (scaleDenominators != null) {
            this.scaleDenominators = scaleDenominators.clone();
        }
        if (bounds != null) {
            this.bounds = new Rectangle2D(bounds);
        }
        if (originalPoint != null) {
            this.originalPoint = new Point2D(originalPoint);
        }
        if (prjCoordSys != null) {
            this.prjCoordSys = new PrjCoordSys(prjCoordSys);
        }
        // A null parameter leaves expands null, which drops it from hashCode and from the
        // compatibility key.
        if (vectorTileParameter != null) {
            this.expands = vectorTileParameter.expands;
        }
    }


    /**
     * Same as the previous constructor, except that expands arrives directly as a string.
     */
    public VectorMetaData(String mapName, int tileWidth, int tileHeight, Rectangle2D bounds, double[] resolutions, double[] scaleDenominators, Point2D originalPoint, PrjCoordSys prjCoordSys, String mapStatusHashCode, String expands){
        this.mapName = mapName;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.mapStatusHashCode = mapStatusHashCode;
        if (resolutions != null) {
            this.resolutions = resolutions.clone();

        }
        if (scaleDenominators != null) {
            this.scaleDenominators = scaleDenominators.clone();
        }
        if (bounds != null) {
            this.bounds = new Rectangle2D(bounds);
        }
        if (originalPoint != null) {
            this.originalPoint = new Point2D(originalPoint);
        }
        if (prjCoordSys != null) {
            this.prjCoordSys = new PrjCoordSys(prjCoordSys);
        }
        if (expands != null) {
            this.expands = expands;
        }
    }

    @Override
    public int hashCode(){
        // Covers the same fields that equals compares. Null fields are skipped rather than hashed,
        // and arrays are hashed element by element. Layers and the vector flags are not in either
        // method, so objects that differ only in those count as equal.
        HashCodeBuilder hcb = new HashCodeBuilder(120000005,120000007);
        hcb.append(this.mapName);
        hcb.append(this.tileWidth);
        hcb.append(this.tileHeight);
        if(this.scaleDenominators!=null){
            hcb.append(this.scaleDenominators);
        }
        if(this.resolutions!=null){
            hcb.append(this.resolutions);
        }
        if(this.bounds!=null){
            hcb.append(this.bounds);
        }
        if(this.originalPoint!=null){
            hcb.append(originalPoint);
        }
        if(this.prjCoordSys!=null){
            hcb.append(this.prjCoordSys);
        }
        hcb.append(this.mapStatusHashCode);
        if (this.mapParameter != null) {
            hcb.append(this.mapParameter);
        }
        if (this.tileRuleVersion != null) {
            hcb.append(this.tileRuleVersion);
        }
        if(this.expands!=null){
            hcb.append(this.expands);
        }
        return hcb.toHashCode();
    }

    @Override
    public boolean equals(Object obj){
        if (this==obj) {
            return true;
        }
        if (obj==null) {
            return false;
        }
        if (!(obj instanceof VectorMetaData)) {
            return false;
        }
        VectorMetaData out = (VectorMetaData)obj;
        // EqualsBuilder compares the resolution and scale arrays element by element, and it treats
        // two null fields as equal.
        return new EqualsBuilder()
                .append(this.mapName, out.mapName)
                .append(this.tileWidth, out.tileWidth)
                .append(this.tileHeight, out.tileHeight)
                .append(this.scaleDenominators, out.scaleDenominators)
                .append(this.resolutions, out.resolutions)
                .append(this.bounds,out.bounds)
                .append(this.originalPoint,out.originalPoint)
                .append(this.prjCoordSys,out.prjCoordSys)
                .append(this.mapStatusHashCode, out.mapStatusHashCode)
                .append(this.mapParameter, out.mapParameter)
                .append(this.tileRuleVersion, out.tileRuleVersion)
                .append(this.expands,out.expands)
                .isEquals();
    }

    /**
     * 与瓦片内容相关的设置（地图状态、原点、扩展、属性、压缩容限、坐标类型、裁剪边）的哈希值。
     */
    public int getStatusHashCode(){
        // coordinateType goes in as its string name because an enum's own hashCode is
        // identity-based and can change between JVM runs, while a String hash is the same on every
        // run.
        return new HashCodeBuilder(110000005,110000007).append(this.mapStatusHashCode).append(this.originalPoint)
                .append(this.expands).append(this.containAttributes).append(this.compressTolerance)
                .append(String.valueOf(this.coordinateType)).append(this.containCutEdges).toHashCode();
    }

    @Override
    public String getTilesetId(){
        // Only name, tile size and the attributes flag are included, so metadata differing in
        // scales, bounds or expands still yields the same id.
        HashCodeBuilder hcb = new HashCodeBuilder(110000001,110000003);
        hcb.append(this.mapName);
        hcb.append(this.tileWidth);
        hcb.append(this.tileHeight);
        hcb.append(this.containAttributes);
        return String.valueOf(hcb.toHashCode());
    }

    /**
     * Uses the same seeds and fields as getTilesetId plus expands, so the two keys differ only
     * when expands is non-null.
     */
    private static String buildCompatibilityKey(VectorMetaData metaData) {
        HashCodeBuilder hcb = new HashCodeBuilder(110000001, 110000003);
        hcb.append(metaData.mapName);
        hcb.append(metaData.tileWidth);
        hcb.append(metaData.tileHeight);
        hcb.append(metaData.expands);
        hcb.append(metaData.containAttributes);
        return String.valueOf(hcb.toHashCode());
    }

    @Override
    public boolean isCompatible(MetaData other) {
        if (other == null) {
            return false;
        }
        if (!(other instanceof VectorMetaData)) {
            return false;
        }
        // If either side carries the rule version, expands is part of the comparison. For example,
        // two sets that share a name, size and attributes flag but have different expands are
        // compatible under the tileset-id rule and incompatible under this one.
        if (TILE_RULE_VERSION.equals(other.tileRuleVersion) || TILE_RULE_VERSION.equals(this.tileRuleVersion)) {
            VectorMetaData otherMeta = (VectorMetaData) other;
            return buildCompatibilityKey(this).equals(buildCompatibilityKey(otherMeta));
        }
        // Neither side carries the rule version, so matching tileset ids are enough and expands is
        // ignored.
        return this.getTilesetId().equals(other.getTilesetId());
    }

    public static VectorMetaData from(VectorTileParameter vectorTileParameter){
        return new VectorMetaData(vectorTileParameter);
    }


    @Override
    public TileType getTileType() {
        return TileType.Vector;
    }

    @Override
    public void setTileType(TileType tileType) {
        // Any value other than Vector, including null, is rejected; getTileType returns Vector no
        // matter what the superclass stores.
        if (!TileType.Vector.equals(tileType)) {
            throw new IllegalArgumentException();
        }
        super.setTileType(tileType);
    }

    @Override
    public MetaData copy() {
        return new VectorMetaData(this);
    }

    /**
     * Returns null for a null input and an empty array for an empty one. Otherwise every element
     * is rebuilt through VectorTileLayer's copy constructor, and order is kept.
     */
    private static VectorTileLayer[] copyLayers(VectorTileLayer[] originalLayers) {
        if (originalLayers == null) {
            return null;
        }
        VectorTileLayer[] result = new VectorTileLayer[originalLayers.length];
        for (int i = 0; i < originalLayers.length; i++) {
            result[i] = new VectorTileLayer(originalLayers[i]);
        }
        return result;
    }

}
