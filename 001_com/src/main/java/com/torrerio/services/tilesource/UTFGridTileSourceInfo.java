/*
 * Describes a UTFGrid tile source by its storage path, with the type fixed to UTFGrid. Equality
 * and hashing use the type and the path normalized through Tool.getUniqueAbsoluteFilePath, so two
 * infos naming the same location by different spellings compare equal.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.util.Tool;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * UTFGrid 瓦片源信息对象
 * 
 * 
 */
public class UTFGridTileSourceInfo extends TileSourceInfo {
	private static final long serialVersionUID = 1L;
	/**
	 * UTFGrid 存储路径
	 */
	private String outputPath;

	public UTFGridTileSourceInfo() {
	}

	public UTFGridTileSourceInfo(String outputPath) {
		this.outputPath = outputPath;
	}

	public String getOutputPath() {
		return outputPath;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}
	
	@Override
	public TileSourceType getType() {
		// Constant, so the stored type never changes what callers read.
		return TileSourceType.UTFGrid;
	}

	@Override
	public void setType(TileSourceType type) {
		// Any other value, null included, throws before the parent's setter runs.
		if(!TileSourceType.UTFGrid.equals(type)){
			throw new IllegalArgumentException();
		}
		
		super.setType(type);
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hcb = new HashCodeBuilder(120000031, 120000033);
		String outputPath = this.outputPath;
		if (outputPath != null) {
			// Normalized so hashing agrees with the path comparison in equals.
			hcb.append(Tool.getUniqueAbsoluteFilePath(outputPath));
		}
		TileSourceType type = getType();
		if (type != null) {
			hcb.append(type);
		}
		return hcb.toHashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (other == this) {
			return true;
		}
		if (!(other instanceof UTFGridTileSourceInfo)) {
			return false;
		}
		UTFGridTileSourceInfo rhs = (UTFGridTileSourceInfo) other;
		return new EqualsBuilder().append(this.getType(), rhs.getType())
				.append(Tool.getUniqueAbsoluteFilePath(this.getOutputPath()),
						Tool.getUniqueAbsoluteFilePath(rhs.getOutputPath()))
				.isEquals();

	}

	@Override
	public TileSourceInfo copy() {
		UTFGridTileSourceInfo info = new UTFGridTileSourceInfo();
		// Passes the guard in setType, since UTFGrid is the only accepted type.
		info.setType(TileSourceType.UTFGrid);
		info.outputPath = outputPath;
		return info;
	}

	@Override
	public TileType[] getSupportedTileTypes() {
		// A new one-element array on each call.
		return new TileType[] { TileType.UTFGrid };
	}
	
}
