/*
 * Describes a UGCV5 tile source on top of the SMTiles source info, fixing its type to UGCV5 and
 * adding a storage type. Equality and hashing depend only on the type and the normalized output
 * path, so the storage type plays no part in them.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.StorageType;
import com.torrerio.services.util.Tool;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * UGCV5 瓦片源信息对象
 * 
 */
public class UGCV5TileSourceInfo extends SMTilesTileSourceInfo {
	private static final long serialVersionUID = 6909879412922503774L;

	private StorageType storageType;

	public UGCV5TileSourceInfo() {
		super();
		// Sets the type through setTypeDirect rather than the guarded setType override below.
		setTypeDirect(TileSourceType.UGCV5);
	}
	
	public UGCV5TileSourceInfo(String outputPath) {
		super(outputPath);
		setTypeDirect(TileSourceType.UGCV5);
	}
	public StorageType getStorageType() {
		return storageType;
	}

	public void setStorageType(StorageType storageType) {
		this.storageType = storageType;
	}

	@Override
	public TileSourceType getType() {
		// Constant, whatever type is stored.
		return TileSourceType.UGCV5;
	}
	
	@Override
	public void setType(TileSourceType type) {
		// Any other type, null included, throws IllegalArgumentException.
		if(!TileSourceType.UGCV5.equals(type)){
			throw new IllegalArgumentException();
		}
		setTypeDirect(type);
	}

	@Override
	public UGCV5TileSourceInfo outputPath(String outputPath) {
		// Narrows the return type so chained calls keep this subtype; the cast requires the parent
		// to return a UGCV5TileSourceInfo.
		return (UGCV5TileSourceInfo) super.outputPath(outputPath);
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hcb = new HashCodeBuilder(120000029, 120000031);
		String outputPath = getOutputPath();
		if (outputPath != null) {
			// The path is normalized first so different spellings of the same file hash alike, in
			// line with equals.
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
		if (!(other instanceof UGCV5TileSourceInfo)) {
			return false;
		}
		UGCV5TileSourceInfo rhs = (UGCV5TileSourceInfo) other;
		return new EqualsBuilder().append(this.getType(), rhs.getType())
				.append(Tool.getUniqueAbsoluteFilePath(this.getOutputPath()),
						Tool.getUniqueAbsoluteFilePath(rhs.getOutputPath())).isEquals();
	}

	@Override
	public TileSourceInfo copy() {
		// The copy carries only the output path and type; the storage type is left unset.
		TileSourceInfo copy = new UGCV5TileSourceInfo().outputPath(getOutputPath()).type(
				TileSourceType.UGCV5);
		return copy;
	}
}
