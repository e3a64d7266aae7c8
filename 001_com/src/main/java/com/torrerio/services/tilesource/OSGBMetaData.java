/*
 * Metadata for an OSGB tileset, keyed by its numeric tilesetId. The no-argument constructor fixes
 * the tile type to OSGB. copy builds a new instance that way and takes over the id, the name, a
 * rebuilt position and a new list holding the same OSGBTileInfo objects.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.TileType;

import java.util.ArrayList;
import java.util.List;

public class OSGBMetaData extends MetaData {

	public int tilesetId;
	public String tilesetName;
	public Point3D position;
	public List<OSGBTileInfo> tileInfos;
	
	public OSGBMetaData() {
		setTileType(TileType.OSGB);
	}
	
	@Override
	public String getTilesetId() {
		return String.valueOf(this.tilesetId);
	};

	/**
	 * @return a copy of this Metadata
	 */
	@Override
	public MetaData copy() {
		OSGBMetaData metaData = new OSGBMetaData();
		metaData.tilesetId = this.tilesetId;
		metaData.tilesetName = this.tilesetName;
		metaData.position = this.position == null ? null : new Point3D(this.position);
		if (this.tileInfos != null) {
			List<OSGBTileInfo> tileInfos = new ArrayList<OSGBTileInfo>();
			for (OSGBTileInfo tileInfo : this.tileInfos) {
				tileInfos.add(tileInfo);
			}
			metaData.tileInfos = tileInfos;
		}
		return metaData;
	};
}
