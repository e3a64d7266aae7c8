/*
 * Describes a tile source of type MVTSQLite, identified by that fixed type plus an output path.
 * getType always returns MVTSQLite, setType refuses any other value, and MVTTile is the only tile
 * type offered. Equality and hash both use the type and the path as passed through
 * Tool.getUniqueAbsoluteFilePath, so objects that compare equal also hash alike.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.util.Tool;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class MVTSQLiteTileSourceInfo extends TileSourceInfo {

	private static final long serialVersionUID = -381356365272894364L;
	private String outputPath;

	public MVTSQLiteTileSourceInfo() {
		super();

	}

	/**
	 * 地图缓存的输出路径。
	 * 
	 * @return 地图缓存的输出路径
	 */
	public String getOutputPath() {
		return outputPath;
	}

	/**
	 * 地图缓存的输出路径。
	 * 
	 * @param outputPath
	 *            地图缓存的输出路径
	 */
	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}

	@Override
	public TileSourceType getType() {
		return TileSourceType.MVTSQLite;
	}

	@Override
	public void setType(TileSourceType type) {
		// Any other type, null included, throws IllegalArgumentException before the parent class
		// stores anything.
		if (!TileSourceType.MVTSQLite.equals(type)) {
			throw new IllegalArgumentException();
		}
		super.setType(type);
	}

	@Override
	public TileType[] getSupportedTileTypes() {
		return new TileType[] { TileType.MVTTile };
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(120000027, 120000029);
		// A null path or type is skipped, so an instance with no path hashes the same as one built
		// from the type alone.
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
		if (!(obj instanceof MVTSQLiteTileSourceInfo)) {
			return false;
		}
		MVTSQLiteTileSourceInfo rhs = (MVTSQLiteTileSourceInfo) obj;
		return new EqualsBuilder()
				.append(getType(), rhs.getType())
				.append(Tool.getUniqueAbsoluteFilePath(getOutputPath()),Tool.getUniqueAbsoluteFilePath(rhs.getOutputPath())).isEquals();
	}

	@Override
	public TileSourceInfo copy() {
		// Only the type and the output path go into the copy. setType is called so that the
		// parent's stored type agrees with getType.
		MVTSQLiteTileSourceInfo tileSourceInfo = new MVTSQLiteTileSourceInfo();
		tileSourceInfo.setType(TileSourceType.MVTSQLite);
		tileSourceInfo.outputPath = this.outputPath;
		return tileSourceInfo;
	}
}
