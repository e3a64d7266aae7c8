/*
 * Describes a GeoPackage tile source identified by an output path. getType always answers
 * GeoPackage whatever the base class holds. The public setType only validates its argument and
 * stores nothing; applyType, visible within the package, is what writes a type into the base
 * class. Equality and hashing use the type plus the output path as converted by
 * Tool.getUniqueAbsoluteFilePath.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.util.Tool;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class GeoPackageTileSourceInfo extends TileSourceInfo {

    private static final long serialVersionUID = 7546973744634795890L;

    private String outputPath;

    public GeoPackageTileSourceInfo() {
    }

    public GeoPackageTileSourceInfo(String outputPath) {
        this.outputPath = outputPath;

    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public GeoPackageTileSourceInfo outputPath(String outputPath) {
        setOutputPath(outputPath);
        return this;
    }

    @Override
    public TileSourceType getType() {
        return TileSourceType.GeoPackage;
    }

    @Override
    public void setType(TileSourceType type) {
        // Anything but GeoPackage, null included, raises IllegalArgumentException. A GeoPackage
        // argument returns without touching the base type.
        if (!(TileSourceType.GeoPackage.equals(type))) {
            throw new IllegalArgumentException();
        }
    }

    void applyType(TileSourceType type) {
        super.setType(type);
    }

    @Override
    public TileType[] getSupportedTileTypes() {
        return new TileType[] {TileType.Image};
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(120000003, 120000005);

        // A null path is skipped, leaving only the type term, so all instances with null paths
        // hash alike.
        if (outputPath != null) {
            builder.append(Tool.getUniqueAbsoluteFilePath(outputPath));
        }

        if (getType() != null) {
            builder.append(getType());
        }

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

        if (!(obj instanceof GeoPackageTileSourceInfo)) {
            return false;
        }

        GeoPackageTileSourceInfo subInfo = (GeoPackageTileSourceInfo) obj;

        return new EqualsBuilder().append(getType(), subInfo.getType())
                .append(Tool.getUniqueAbsoluteFilePath(getOutputPath()), Tool.getUniqueAbsoluteFilePath(subInfo.getOutputPath()))
                .isEquals();
    }

    @Override
    public TileSourceInfo copy() {
        GeoPackageTileSourceInfo tileSourceInfo = new GeoPackageTileSourceInfo();
        // This call only validates the constant. The path field is then copied directly, skipping
        // setOutputPath.
        tileSourceInfo.setType(TileSourceType.GeoPackage);
        tileSourceInfo.outputPath = outputPath;

        return tileSourceInfo;
    }

}
