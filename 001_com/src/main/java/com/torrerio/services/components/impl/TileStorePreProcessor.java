/*
 * Prepares a tile-building job by editing its JobBuildConfig in place. process first wraps a
 * locally stored tile source in a RemoteTileSourceInfo carrying the cluster monitor's token, then
 * stops for GDP-assigned tasks. Otherwise it validates MBTiles constraints when standard MBTiles
 * output is requested, and finally resolves the tile version through a temporary TileStore from
 * the factory. Verification runs before the version step, so an invalid MBTiles request throws
 * before any TileStore is created.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.cluster.MonitorFactory;
import com.torrerio.services.components.TileStore;
import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.ScaleBuildConfig;
import com.torrerio.services.components.commontypes.TaskAssignmentType;
import com.torrerio.services.components.commontypes.TileSize;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.RemoteTileSourceInfo;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileSourceProviderAnnotation;
import com.torrerio.services.tilesource.TileSourceType;
import com.torrerio.services.tilesource.VersionUpdate;
import com.torrerio.services.util.ResourceManager;

public class TileStorePreProcessor {

    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.tileserverresource");

	private DefaultTileStoreFactory tileStoreFactory;

	public TileStorePreProcessor(DefaultTileStoreFactory tileStoreFactory) {
		this.tileStoreFactory = tileStoreFactory;
	}

	public void process(JobBuildConfig jobParam) {
        TileSourceInfo source = jobParam.storeConfig;
        // Wrapping runs before the GDP check, so GDP tasks also receive the remote wrapper.
        if (isLocalTileSource(source)) {
            jobParam.storeConfig = wrapInRemoteTileSourceInfo(source);
        }

        // GDP 分配方式的任务无需后续预处理
        if(TaskAssignmentType.GDP.equals(jobParam.taskAssignmentType)){
            return;
        }

        if (jobParam.createStandardMBTiles) {
            this.verifyMBTiles(jobParam);
        }
        updateTileVersion(jobParam);
    }

    /**
     * User-defined sources defer to the first registered extension provider whose annotation's
     * infoType accepts this info class, returning that annotation's isLocal. If none matches the
     * check falls through: FastDFS, MongoDB and Remote count as non-local, and every other type,
     * including an unmatched UserDefined, counts as local.
     */
    private boolean isLocalTileSource(TileSourceInfo source) {
        if (source.getType() == TileSourceType.UserDefined) {
            for (Class<? extends TileSource> providerClass : TileSource.extendedTileSourceProviders) {
                TileSourceProviderAnnotation ann = providerClass.getAnnotation(TileSourceProviderAnnotation.class);
                if (ann != null && ann.infoType().isAssignableFrom(source.getClass())) {
                    return ann.isLocal();
                }
            }
        }

        if (source.getType().equals(TileSourceType.FastDFS)
                || source.getType().equals(TileSourceType.MongoDB)
                || source.getType().equals(TileSourceType.Remote)) {
            return false;
        }

        return true;
    }

	private void updateTileVersion(JobBuildConfig jobParam) {
		TileStore tileStore = null;
		try {

			// 仅在创建 TileStore 期间将 local 设为 true
			try {
				// local is true only while the store is created; the inner finally resets it to
				// false even if creation throws, so jobParam always leaves with local false.
				jobParam.local = true;
				tileStore = tileStoreFactory.createTileStoreForJob(jobParam, true);
			} finally {
				jobParam.local = false;
			}

			// A null store from the factory leaves the version fields and tilesetDesc of jobParam
			// untouched.
			if (tileStore != null) {
				// A new version is built from the parent version, its description and the job's
				// bounds, scales and resolutions; otherwise an explicitly given actualTileVersion
				// is kept and only a missing one falls back to the store's latest version.
				if (jobParam.createNewTileVersion) {
					VersionUpdate versionUpdate = new VersionUpdate(jobParam.cacheBounds, jobParam.scaleDenominators, jobParam.resolutions);
					jobParam.actualTileVersion = tileStore.createNewVersion(jobParam.parentTileVersion, jobParam.tileVersionDescription, versionUpdate);
				} else {
					if (jobParam.actualTileVersion == null) {
						jobParam.actualTileVersion = tileStore.getLastTileVersion();
					}
				}
				// Runs after either branch, recording the job's scales, resolutions and bounds
				// against whichever version was chosen.
				tileStore.appendTileVersionUpdate(jobParam.actualTileVersion, jobParam.scaleDenominators, jobParam.resolutions,
						jobParam.cacheBounds);
				jobParam.tilesetDesc = tileStore.getTilesetDesc();
			}
		} finally {
			// The store lives only for this method and is disposed even when version handling
			// throws.
			if (tileStore != null) {
				tileStore.dispose();
			}
		}
	}

    /**
     * The original info becomes the inner source, the storage server list starts as an empty
     * array, and the token comes from the MonitorFactory singleton.
     */
    RemoteTileSourceInfo wrapInRemoteTileSourceInfo(TileSourceInfo source) {
        RemoteTileSourceInfo info = new RemoteTileSourceInfo();
        info.setInnerTileSourceInfo(source);
        info.setTileStorageServers(new String[0]);
        info.setToken(getMonitorToken());
        return info;
    }

    private String getMonitorToken() {
        return MonitorFactory.getInstance().getToken();
    }

    /**
     * 校验 MBTiles
     *
     * 特殊要求：
     * 1. 只能指定 256 × 256 大小的瓦片
     * 2. 只能指定投影为 epsg:3857 的 (web墨卡托) 坐标系
     * 3. 指定的缓存比例尺须能对应有效的级别
     */
    protected void verifyMBTiles(JobBuildConfig jobParam) {
        //1. 瓦片大小
        if (!jobParam.tileSize.equals(TileSize.SIZE_256)) {
            throw new IllegalArgumentException(resourceManager.getMessage("TileStorePreProcessor.verifyMBTiles.tileSizeError"));
        }

        // 2. 投影
        if (jobParam.prjCoordSys == null || jobParam.prjCoordSys.epsgCode != 3857) {
            throw new IllegalArgumentException(resourceManager.getMessage("TileStorePreProcessor.verifyMBTiles.prjError"));
        }
        // Set only after both checks pass, so a rejected job keeps its original origin point.
        jobParam.originalPoint = MBTilesUtil.getOrigin();

        // 3. 比例尺须对应有效级别
        for (ScaleBuildConfig scaleConfig : jobParam.scaleConfigs) {
            // Divides the scale's tile bounds width by the tile pixel size to get units per pixel;
            // for example a width of 512 with 256-pixel tiles passes 2.0. A negative level means
            // no MBTiles level fits, and the error names the offending scale denominator.
            long level = MBTilesUtil.getLevel(scaleConfig.tileBoundsWidth.doubleValue() / jobParam.tileSize.intValue(), "3857");
            if (level < 0) {
                throw new IllegalArgumentException(resourceManager.getMessage("TileStorePreProcessor.verifyMBTiles.scaleError", scaleConfig.scaleDenominator));
            }
        }

    }

}
