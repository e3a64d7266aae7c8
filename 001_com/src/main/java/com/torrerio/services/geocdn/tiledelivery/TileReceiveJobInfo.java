/*
 * Plain data for a tile-receive job: its id, service name, source and local tile storage settings,
 * start time and metadata, all public fields with no checks.
 */
package com.torrerio.services.geocdn.tiledelivery;

import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.TileSourceInfo;

public class TileReceiveJobInfo {

    public String jobId;
	
	public String serviceName;
	
	public TileSourceInfo tileSourceInfo;
	
	public TileSourceInfo localSourceInfo;
	
	public long startTime;

	public MetaData metaData;
}
