/*
 * Base for tile builders driven by a realspace scene. The constructor first lets the parent apply
 * origin, format, tile version and tile size, then takes the scene name, layer name, realspace
 * instance and tile type from the job config. Tile building is left to subclasses through the
 * inherited run loop.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.Realspace;
import com.torrerio.services.components.RealspaceTileBuilder;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.WorkerConfig;

public abstract class AbstractRealspaceTileBuilder extends AbstractTileBuilder implements RealspaceTileBuilder, Runnable {

	protected Realspace	realspace;
	protected String	sceneName;
	protected String	layerName;

	protected TileType	tileType;

	public AbstractRealspaceTileBuilder(CheckedJobBuildConfig pJobConfig, WorkerConfig pWorkerConfig) {
		super(pJobConfig);
		// The check runs after the parent constructor, so a missing realspaceParameter fails
		// before any of its fields are read.
		if (pJobConfig.realspaceParameter == null) {
			throw new IllegalArgumentException("realspaceParameter cannot be null!");
		}
		this.setSceneName(pJobConfig.realspaceParameter.sceneName);
		this.setLayerName(pJobConfig.realspaceParameter.layerName);
		this.setRealspace(pJobConfig.realspace);
		this.tileType = pJobConfig.tileType;
	}

	@Override
	public void setLayerName(String pLayerName) {
		this.layerName = pLayerName;

	}

	@Override
	public void setRealspace(Realspace pRealspace) {
		this.realspace = pRealspace;
	}

	@Override
	public void setSceneName(String pSceneName) {
		this.sceneName = pSceneName;
	}

}
