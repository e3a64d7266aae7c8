/*
 * Names a map and the map service that holds it, with the list of tile regions for that map.
 */
package com.torrerio.services.components.commontypes;

import java.util.List;

public class TileRegionConfig {

	/** 服务中地图名称。 */
	public String mapName;

	/** 地图服务名称。 */
	public String componentName;

	/** 范围列表。 */
	public List<TileRegion> tileRegions;
}
