/*
 * Builds and initializes TileStore instances from a JobBuildConfig. createTileStore picks the
 * store class, which may be a class named by a system property, RemoteTileStore for a non-local
 * job on a remote source, or DefaultTileStore as the fallback. It may also unwrap a remote source
 * for local jobs, then calls init with the MetaData made by createMetaData. createMetaData chooses
 * a MetaData subclass from the tile type and then, for image tiles, from the storage type. The
 * storage type is read from the inner source whenever storeConfig is a remote wrapper. Arrays and
 * geometry values from the config are copied, so later edits to the config do not reach the stored
 * MetaData.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.TileStore;
import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.VectorTileLayer;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.MapMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.RealspaceImageMetaData;
import com.torrerio.services.tilesource.RemoteTileSourceInfo;
import com.torrerio.services.tilesource.SMTilesMetaData;
import com.torrerio.services.tilesource.TerrainMetaData;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileSourceType;
import com.torrerio.services.tilesource.UGCV5MetaData;
import com.torrerio.services.tilesource.UGCV5TileSourceInfo;
import com.torrerio.services.tilesource.UTFGridMetaData;
import com.torrerio.services.tilesource.VectorMetaData;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * <p>Title: 默认的瓦片存储工厂</p>
 */

public class DefaultTileStoreFactory {
    private static final ResourceManager resourceManager =
            new ResourceManager("com.torrerio.services.components.tileserverresource");
    private static final LocLogger logger = LogUtil.getLocLogger(DefaultTileStoreFactory.class, resourceManager);

    /**
     * UTFGrid, Vector, Terrain and RealspaceImage each return their own MetaData subclass. Those
     * four branches clone scaleDenominators and resolutions without null checks, so the config
     * must supply both arrays for them, and tileSize must be non-null for every type. Any other
     * tile type falls through to the image path below.
     */
    static MetaData createMetaData(JobBuildConfig jobBuildConfig) {

        PrjCoordSys prjCoordSys = jobBuildConfig.prjCoordSys;
        if (TileType.UTFGrid.equals(jobBuildConfig.tileType)) {
            UTFGridMetaData metaData = new UTFGridMetaData();
            metaData.tileHeight = metaData.tileWidth = jobBuildConfig.tileSize.intValue();
            metaData.scaleDenominators = jobBuildConfig.scaleDenominators.clone();
            metaData.originalPoint = new Point2D(jobBuildConfig.originalPoint);
            // UTFGrid tiles carry no map status hash, unlike the Vector branch, which copies it
            // from the config.
            metaData.mapStatusHashCode = null;
            metaData.prjCoordSys = new PrjCoordSys(prjCoordSys);
            metaData.pixCell = jobBuildConfig.utfGridParameter.pixCell;
            metaData.layerName = jobBuildConfig.utfGridParameter.layerName;
            metaData.mapName = jobBuildConfig.mapName;
            metaData.bounds = new Rectangle2D(jobBuildConfig.cacheBounds);
            metaData.resolutions = jobBuildConfig.resolutions.clone();
            return metaData;
        }

        if (TileType.Vector.equals(jobBuildConfig.tileType)) {
            VectorMetaData metaData = new VectorMetaData();
            metaData.tileHeight = metaData.tileWidth = jobBuildConfig.tileSize.intValue();
            metaData.scaleDenominators = jobBuildConfig.scaleDenominators.clone();
            metaData.originalPoint = new Point2D(jobBuildConfig.originalPoint);
            metaData.mapStatusHashCode = jobBuildConfig.mapStatusHashcode;
            metaData.prjCoordSys = new PrjCoordSys(prjCoordSys);
            metaData.mapName = jobBuildConfig.mapName;
            metaData.bounds = new Rectangle2D(jobBuildConfig.cacheBounds);
            metaData.resolutions = jobBuildConfig.resolutions.clone();
            // The vector parameters are optional; without them the VectorMetaData keeps its own
            // defaults for expands, attributes, layers and tolerance.
            if (jobBuildConfig.vectorParameter != null) {
                metaData.expands = jobBuildConfig.vectorParameter.expands;
                metaData.containAttributes = jobBuildConfig.vectorParameter.containAttributes;
                if (jobBuildConfig.vectorParameter.layers != null) {
                    metaData.layers = jobBuildConfig.vectorParameter.layers.clone();
                }
                metaData.compressTolerance = jobBuildConfig.vectorParameter.compressTolerance;
            }
            return metaData;
        }

        if (TileType.Terrain.equals(jobBuildConfig.tileType)) {
            TerrainMetaData metaData = new TerrainMetaData();
            metaData.tileHeight = metaData.tileWidth = jobBuildConfig.tileSize.intValue();
            metaData.scaleDenominators = jobBuildConfig.scaleDenominators.clone();
            metaData.originalPoint = new Point2D(jobBuildConfig.originalPoint);
            metaData.prjCoordSys = new PrjCoordSys(prjCoordSys);
            metaData.bounds = new Rectangle2D(jobBuildConfig.cacheBounds);
            metaData.resolutions = jobBuildConfig.resolutions.clone();
            // Both realspace branches tag the tileset with the same WebMapType extension value.
            metaData.userExtendFields.put("WebMapType", "225");
            // Terrain tiles always use the BIL format regardless of the configured format, whereas
            // RealspaceImage takes jobBuildConfig.format.
            metaData.tileFormat = OutputFormat.BIL;
            if (jobBuildConfig.realspaceParameter != null) {
                metaData.isDataFloat = jobBuildConfig.realspaceParameter.isDataFloat;
                // The map name joins scene and layer with "@", so scene "s" and layer "l" give
                // "s@l"; without realspace parameters mapName stays unset.
                metaData.mapName = jobBuildConfig.realspaceParameter.sceneName + "@" +
                        jobBuildConfig.realspaceParameter.layerName;
            }
            return metaData;
        }

        if (TileType.RealspaceImage.equals(jobBuildConfig.tileType)) {
            RealspaceImageMetaData metaData = new RealspaceImageMetaData();
            metaData.tileHeight = metaData.tileWidth = jobBuildConfig.tileSize.intValue();
            metaData.scaleDenominators = jobBuildConfig.scaleDenominators.clone();
            metaData.originalPoint = new Point2D(jobBuildConfig.originalPoint);
            metaData.prjCoordSys = new PrjCoordSys(prjCoordSys);
            metaData.bounds = new Rectangle2D(jobBuildConfig.cacheBounds);
            metaData.resolutions = jobBuildConfig.resolutions.clone();
            metaData.tileFormat = jobBuildConfig.format;
            metaData.userExtendFields.put("WebMapType", "225");
            if (jobBuildConfig.realspaceParameter != null) {
                metaData.mapName = jobBuildConfig.realspaceParameter.sceneName + "@" +
                        jobBuildConfig.realspaceParameter.layerName;
            }
            return metaData;
        }

        // Image metadata is built first and then wrapped for SMTiles or MBTiles storage, keeping
        // the createStandardMBTiles flag from the config.
        MapMetaData metaData = createImageMetaData(jobBuildConfig);
        if (isSMTilesOrMBTiles(jobBuildConfig)) {
            metaData = new SMTilesMetaData((ImageMetaData) metaData, jobBuildConfig.createStandardMBTiles);
        }
        // This test runs after the SMTiles check, but the two types are exclusive, so at most one
        // wrapper is applied. The cast assumes that the UGCV5 source, or the inner source of a
        // remote wrapper, is a UGCV5TileSourceInfo.
        if(isUGCV5(jobBuildConfig)) {
            TileSourceInfo ugcv5SourceInfo = jobBuildConfig.storeConfig instanceof RemoteTileSourceInfo
                    ? ((RemoteTileSourceInfo) jobBuildConfig.storeConfig).getInnerTileSourceInfo() : jobBuildConfig.storeConfig;
            metaData = new UGCV5MetaData((ImageMetaData) metaData, ((UGCV5TileSourceInfo) ugcv5SourceInfo).getStorageType());
        }
        return metaData;
    }

    /**
     * Unlike the specialised branches, every optional field here is copied only when present, so a
     * config with no resolutions, scales, origin, projection or bounds still yields metadata with
     * those fields left at their defaults.
     */
    static ImageMetaData createImageMetaData(JobBuildConfig jobBuildConfig) {
        PrjCoordSys prjCoordSys = jobBuildConfig.prjCoordSys;
        ImageMetaData metaData = new ImageMetaData();
        metaData.mapName = jobBuildConfig.mapName;
        metaData.tileFormat = jobBuildConfig.format;
        metaData.transparent = jobBuildConfig.transparent;
        metaData.tileWidth = jobBuildConfig.tileSize.intValue();
        metaData.tileHeight = jobBuildConfig.tileSize.intValue();
        if (jobBuildConfig.resolutions != null) {
            // The copy has the same length as the source array, so it is a full copy and not a
            // truncation.
            metaData.resolutions = Arrays.copyOf(jobBuildConfig.resolutions, jobBuildConfig.resolutions.length);
        }
        if (jobBuildConfig.scaleDenominators != null) {
            metaData.scaleDenominators = Arrays.copyOf(jobBuildConfig.scaleDenominators, jobBuildConfig.scaleDenominators.length);
        }

        if (jobBuildConfig.originalPoint != null) {
            metaData.originalPoint = new Point2D(jobBuildConfig.originalPoint);
        }

        if (prjCoordSys != null) {
            metaData.prjCoordSys = new PrjCoordSys(prjCoordSys);
        }

        if (jobBuildConfig.cacheBounds != null) {
            metaData.bounds = new Rectangle2D(jobBuildConfig.cacheBounds);
        }

        metaData.mapStatusHashCode = jobBuildConfig.mapStatusHashcode;
        return metaData;
    }

    /**
     * A null config or a null storeConfig is rejected with IllegalArgumentException. Note that
     * createMetaData still receives the original config, so for a local job on a remote source the
     * MetaData is chosen by the inner storage type.
     */
    TileStore createTileStore(JobBuildConfig jobBuildConfig, boolean createTilesetIfNotExist) {
        if (jobBuildConfig == null || jobBuildConfig.storeConfig == null) {
            throw new IllegalArgumentException();
        }
        TileSourceInfo tileSourceInfo = jobBuildConfig.storeConfig;
        Class<?> tileStoreImplClass = this.getTileStoreImplClass();
        TileSourceInfo finalTileSourceInfo = tileSourceInfo;
        if (tileSourceInfo instanceof RemoteTileSourceInfo) {
            // A local job bypasses the remote wrapper and writes through the inner source with the
            // configured store class; a non-local one keeps the remote info and uses
            // RemoteTileStore.
            if (jobBuildConfig.local) {
                finalTileSourceInfo = ((RemoteTileSourceInfo) tileSourceInfo).getInnerTileSourceInfo();
            } else {
                tileStoreImplClass = RemoteTileStore.class;
            }
        }
        TileStore store = newTileStoreInstance(tileStoreImplClass);
        // The boolean that init returns is not looked at here, so the caller gets the store either
        // way and must check its state before storing.
        store.init(finalTileSourceInfo, createMetaData(jobBuildConfig), createTilesetIfNotExist);
        return store;
    }

    /**
     * The system property is read on every call. A blank or missing value, a class that cannot be
     * loaded, or a class that does not implement TileStore all fall back to DefaultTileStore, and
     * the last two are logged as warnings.
     */
    Class<?> getTileStoreImplClass() {
        Class<?> tileStoreClass = DefaultTileStore.class;
        String tileStoreImpl = System.getProperty("supermaptilestoreimpl");
        tileStoreImpl = StringUtils.trim(tileStoreImpl);
        if (!StringUtils.isEmpty(tileStoreImpl)) {
            try {
                Class<?> c = Class.forName(tileStoreImpl);
                if (TileStore.class.isAssignableFrom(c)) {
                    tileStoreClass = c;
                } else {
                    logger.warn(resourceManager.getMessage(
                            "DefaultTileStoreFactory.newInstance.tileStoreImpl.notImplimentTileStore", tileStoreImpl));
                }
            } catch (Exception e) {
                logger.warn(resourceManager.getMessage(
                        "DefaultTileStoreFactory.newInstance.tileStoreImpl.load.fail", tileStoreImpl));
                logger.debug(e.getMessage(), e);
            }
        }
        return tileStoreClass;
    }

    /**
     * Uses the public no-argument constructor. If instantiation or access fails, the cause is
     * logged at debug level and a DefaultTileStore is returned instead, so the caller never gets
     * null from this method.
     */
    private TileStore newTileStoreInstance(Class<?> tileStoreClass) {
        try {
            Object obj = tileStoreClass.newInstance();
            return TileStore.class.cast(obj);
        } catch (InstantiationException e) {
            logger.debug(resourceManager.getMessage(
                    "DefaultTileStoreFactory.newTileStoreInstance.tileStoreImpl.instantiation.fail",
                    tileStoreClass.toString()), e);
        } catch (IllegalAccessException e) {
            logger.debug(resourceManager.getMessage(
                    "DefaultTileStoreFactory.newTileStoreInstance.tileStoreImpl.noPublicConstructor",
                    tileStoreClass.toString()), e);
        }
        return new DefaultTileStore();
    }

    /**
     * For a Remote-typed source that is a RemoteTileSourceInfo, the inner source's type decides,
     * so a remote wrapper around SMTiles still counts as SMTiles.
     */
    private static boolean isSMTilesOrMBTiles(JobBuildConfig jobBuildConfig) {
        TileSourceType tilesourceType = jobBuildConfig.storeConfig.getType();
        if (TileSourceType.Remote.equals(jobBuildConfig.storeConfig.getType()) && jobBuildConfig.storeConfig instanceof RemoteTileSourceInfo) {
            RemoteTileSourceInfo remoteTileSourceInfo = (RemoteTileSourceInfo) jobBuildConfig.storeConfig;
            tilesourceType = remoteTileSourceInfo.getInnerTileSourceInfo().getType();
        }
        if (TileSourceType.SMTiles.equals(tilesourceType) || TileSourceType.MBTiles.equals(tilesourceType)) {
            return true;
        }
        return false;
    }

    /**
     * Resolves the storage type the same way as isSMTilesOrMBTiles, unwrapping a remote source
     * before comparing with UGCV5.
     */
    private static boolean isUGCV5(JobBuildConfig jobBuildConfig) {
        TileSourceType tilesourceType = jobBuildConfig.storeConfig.getType();
        if (TileSourceType.Remote.equals(jobBuildConfig.storeConfig.getType()) && jobBuildConfig.storeConfig instanceof RemoteTileSourceInfo) {
            RemoteTileSourceInfo remoteTileSourceInfo = (RemoteTileSourceInfo) jobBuildConfig.storeConfig;
            tilesourceType = remoteTileSourceInfo.getInnerTileSourceInfo().getType();
        }
        if (TileSourceType.UGCV5.equals(tilesourceType)) {
            return true;
        }
        return false;
    }
}
