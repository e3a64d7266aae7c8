/*
 * Prepares a job build config in place before its tasks are submitted. process first wraps local
 * store info in a RemoteTileSourceInfo that carries the monitor token, so other cluster members
 * can reach the store. GDP jobs stop there. Other jobs check the MBTiles rules when standard
 * MBTiles are requested, then open the store through the factory given to the constructor to
 * create or choose the tile version and record the update.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.cluster.MonitorFactory;
import com.torrerio.services.components.TileStore;
import com.torrerio.services.components.TileStorePreProcessor;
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
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.List;

import org.slf4j.cal10n.LocLogger;

/**
 * TileStorePreProcessor的实现类。
 * 起的主要作用是在请求创建瓦片集合，提交任务之前，进行一些操作，包括：
 * <ul>
 *     <li>判断存储是否为本地存储，是则转换为 RemoteTileSourceInfo</li>
 *     <li>创建MBTiles需要按照要求判断参数</li>
 *     <li>更新版本信息</li>
 * </ul>
 */
public class TileStorePreProcessorImpl implements TileStorePreProcessor {

    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.tileserverresource");
    /**
     * Logs and error messages share one resource bundle, so message keys must exist in it.
     */
    private static LocLogger logger = LogUtil.getLocLogger(TileStorePreProcessorImpl.class, resourceManager);

    private DefaultTileStoreFactory storeFactory;

    public TileStorePreProcessorImpl(DefaultTileStoreFactory factory) {
        this.storeFactory = factory;
    }

    @Override
    public void process(JobBuildConfig toProcess) {
        logger.debug("TileStorePreProcessorImpl.process.start");
        TileSourceInfo storeConfig = toProcess.storeConfig;
        // 本地存储
        if (isLocalSource(storeConfig)) {
            // 转换成集群中的其他的元素都可以访问的 RemoteTileSourceInfo
            toProcess.storeConfig = toRemoteSourceInfo(storeConfig);
        }

        // GDP jobs get only the storage conversion; MBTiles checks and versioning are skipped.
        if (TaskAssignmentType.GDP.equals(toProcess.taskAssignmentType)) {
            return;
        }

        // A failed check throws before any store is opened or version written.
        if (toProcess.createStandardMBTiles) {
            verifyMBTiles(toProcess);
        }

        // 创建或确定瓦片版本，并追加版本更新信息
        updateVersion(toProcess);
        logger.debug("TileStorePreProcessorImpl.process.end");
    }

    /**
     * 判断是否本地存储
     */
    private boolean isLocalSource(TileSourceInfo info) {
        // 用户自定义存储的情况判断
        if (info.getType() == TileSourceType.UserDefined) {
            // For user-defined storage, the first registered provider whose annotation accepts the
            // info's class decides locality. If no provider matches, control falls through, and
            // since UserDefined is not one of the four types below, the store counts as local.
            for (Class<?> cls : (List<Class<?>>) (List) TileSource.extendedTileSourceProviders()) {
                TileSourceProviderAnnotation annotation = cls.getAnnotation(TileSourceProviderAnnotation.class);
                if (annotation != null && annotation.infoType().isAssignableFrom(info.getClass())) {
                    return annotation.isLocal();
                }
            }
        }
        // 云存储 FastDFS、MongoDB、OTS 以及 Remote 不是本地存储，不需要转换
        if (info.getType().equals(TileSourceType.FastDFS) || info.getType().equals(TileSourceType.MongoDB) ||
                info.getType().equals(TileSourceType.OTS) || info.getType().equals(TileSourceType.Remote)) {
            return false;
        }
        // Every type other than the four above is treated as local and gets wrapped.
        return true;
    }

    private void updateVersion(JobBuildConfig config) {
        TileStore store = null;
        try {
            // local is true only while the store is created, and the inner finally resets it even
            // if creation throws, so the config always leaves with local false.
            config.local = true;
            try {
                store = storeFactory.createTileStore(config, true);
            } finally {
                config.local = false;
            }
            if (store != null) {
                // A new version is derived from the parent version using the job's bounds, scales
                // and resolutions. Otherwise a version the caller already set is kept, and the
                // store's latest version is used only when none was set.
                if (config.createNewTileVersion) {
                    VersionUpdate versionUpdate = new VersionUpdate(config.cacheBounds, config.scaleDenominators, config.resolutions);
                    config.actualTileVersion = store.createNewVersion(config.parentTileVersion, config.tileVersionDescription, versionUpdate);
                } else if (config.actualTileVersion == null) {
                    config.actualTileVersion = store.getLastTileVersion();
                }
                // The bounds, scales and resolutions are appended to whichever version was chosen,
                // and the tileset description is copied back to the config.
                store.appendTileVersionUpdate(config.actualTileVersion, config.scaleDenominators, config.resolutions, config.cacheBounds);
                config.tilesetDesc = store.getTilesetDesc();
            }
        } finally {
            // The store is disposed even when a version call throws; if the factory returns null,
            // versioning is skipped entirely.
            if (store != null) {
                store.dispose();
            }
        }
    }

    /**
     * The original info is kept as the inner source, with an empty server array and the current
     * monitor token.
     */
    RemoteTileSourceInfo toRemoteSourceInfo(TileSourceInfo info) {
        RemoteTileSourceInfo remoteSourceInfo = new RemoteTileSourceInfo();
        remoteSourceInfo.setInnerTileSourceInfo(info);
        remoteSourceInfo.setTileStorageServers(new String[0]);
        remoteSourceInfo.setToken(fetchToken());
        return remoteSourceInfo;
    }

    /*
        返回监控模块中的 token。
     */
    private String fetchToken() {
        return MonitorFactory.getInstance().getToken();
    }

    /*
        1、瓦片尺寸是否 256 * 256 ；
        2、坐标系是否为 EPSG 3857，是则将原点设为 MBTiles 的原点；
        3、各比例尺对应的 MBTiles 级别是否有效。
     */
    protected void verifyMBTiles(JobBuildConfig toProcess) {
        // The checks run in order: tile size, then coordinate system, then each scale; the first
        // failure throws with a localised message.
        if (!toProcess.tileSize.equals(TileSize.SIZE_256)) {
            throw new IllegalArgumentException(resourceManager.getMessage("TileStorePreProcessor.verifyMBTiles.tileSizeError"));
        }
        if (toProcess.prjCoordSys == null || toProcess.prjCoordSys.epsgCode != 3857) {
            throw new IllegalArgumentException(resourceManager.getMessage("TileStorePreProcessor.verifyMBTiles.prjError"));
        }
        // The origin is replaced only after the size and projection checks pass.
        toProcess.originalPoint = MBTilesUtil.getOrigin();
        for (ScaleBuildConfig scaleConfig : toProcess.scaleConfigs) {
            // Resolution is the tile bounds width divided by the tile's pixel size; for example, a
            // width of 2560 units over 256 pixels gives 10. A negative level means no MBTiles
            // level matches, and the error names that scale denominator.
            double resolution = scaleConfig.tileBoundsWidth.doubleValue() / toProcess.tileSize.intValue();
            int level = MBTilesUtil.getLevel(resolution, "3857");
            if (level < 0) {
                throw new IllegalArgumentException(resourceManager.getMessage("TileStorePreProcessor.verifyMBTiles.scaleError", new Double[]{Double.valueOf(scaleConfig.scaleDenominator)}));
            }
        }
    }


}
