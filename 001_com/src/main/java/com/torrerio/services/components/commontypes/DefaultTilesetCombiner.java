/*
 * Combines several image tilesets, each picked from a tile source by map name and an optional
 * tileset name, into one map description. combineTilesets fetches each source from the shared
 * TileSourceContainer with this object as holder. It keeps each match in tilesetList and
 * availableTileSources at the same index, and merges the matches' map parameters, tile formats and
 * resolutions. The getters read that state afterwards, so combineTilesets must run first. A
 * listener on each source swaps in a fresh tileset when the source comes back, and dispose
 * releases every source that was kept.
 */
package com.torrerio.services.components.commontypes;

import com.google.common.collect.Sets;
import com.torrerio.services.providers.resource.MultiTilesProviderResource;
import com.torrerio.services.tilesource.ImageTileset;
import com.torrerio.services.tilesource.RemoteTileSourceAvailableListener;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileSourceType;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * TilesetCombiner的默认实现类
 */
public class DefaultTilesetCombiner implements TilesetCombiner {
    /**
     * Message bundle shared by the logger and by the exception texts.
     */
    protected static TypedResourceManager<MultiTilesProviderResource> resource = new TypedResourceManager<>(
            MultiTilesProviderResource.class);
    protected static final LocLogger logger = LogUtil.getLocLogger(DefaultTilesetCombiner.class, resource);
    /**
     * Tile source types that only draw a warning in getTilesetByName.
     */
    private static TileSourceType[] unsupportedTileSourceTypes = {TileSourceType.GeoPackage};
    /**
     * availableTileSources and tilesetList are appended together, so one index names both a source
     * and its tileset; the reconnect listener depends on that.
     */
    protected List<TileSource> availableTileSources = Lists.newArrayList();
    protected List<ImageTileset> tilesetList = Lists.newArrayList();
    protected Set<OutputFormat> defaultTileFormats = Sets.newHashSet();
    /**
     * Set by initSupportResolutions in descending order; stays null until combineTilesets has
     * combined at least one tileset.
     */
    protected double[] supportResolutions;
    protected String mapName;

    public DefaultTilesetCombiner(String mapName) {
        this.mapName = mapName;
    }

    @Override
    public MapParameter combineTilesets(List<TilesetSetting> tilesetSettings) {
        return combineTilesets(tilesetSettings, true);
    }

    /**
     * With needCombineParamter false, only the tileset and source lists and the listeners are
     * filled, and null is returned. With true, the first usable tileset's parameter is copied and
     * each later one is merged into it. A setting is skipped if its map name is blank or its
     * source has no matching image tileset, and the second case also releases the source. If no
     * setting survives, a MultiTileProviderException is thrown.
     */
    protected MapParameter combineTilesets(List<TilesetSetting> tilesetSettings, boolean needCombineParamter) {
        MapParameter combinedParameter = null;
        List<Double> scales = Lists.newArrayList();
        for (TilesetSetting tilesetSetting : tilesetSettings) {
            if (StringUtils.isBlank(tilesetSetting.mapName)) {
                logger.warn(resource.getMessage(MultiTilesProviderResource.TILESET_MAPNAME_NOT_NULL));
                continue;
            }
            // The container hands out sources per holder; passing this ties the source to the
            // later removeTileSource and dispose calls.
            TileSource tileSource = TileSourceContainer.getInstance().get(tilesetSetting.tilesourceInfo, this);
            ImageTileset imageTileset = getTilesetByName(tileSource, tilesetSetting.tilesetName, tilesetSetting.mapName);
            if (imageTileset == null) {
                logger.warn(resource.getMessage(MultiTilesProviderResource.TILESET_NOT_EXIST, tilesetSetting.mapName));
                removeTileSource(tileSource);
                continue;
            }
            tilesetList.add(imageTileset);
            availableTileSources.add(tileSource);
            // Must follow the add above, because the listener takes its index from this source's
            // last position in availableTileSources.
            addReConnectEvent(tileSource, tilesetSetting);

            if (!needCombineParamter) {
                continue;
            }
            MapParameter mapParameter = toMapParameter(imageTileset);
            if (combinedParameter == null) {
                combinedParameter = new MapParameter(mapParameter);
            } else {
                mergeMapParameter(combinedParameter, mapParameter, false);
            }
            defaultTileFormats.add(imageTileset.getMetaData().tileFormat);
            // Collects distinct resolutions across tilesets; for example [4, 2] and [2, 1] give
            // [4, 2, 1] before sorting.
            for (Double resolution : imageTileset.getMetaData().resolutions) {
                if (!scales.contains(resolution)) {
                    scales.add(resolution);
                }
            }
        }

        if (!needCombineParamter) {
            return null;
        }

        if (combinedParameter == null) {
            logger.warn(resource.getMessage(MultiTilesProviderResource.NO_AVAILABLE_TILESET));
            throw new MultiTileProviderException(resource.getMessage(MultiTilesProviderResource.NO_AVAILABLE_TILESET));
        }

        // Sorting must happen before finishMapParameter, which reads supportResolutions[0].
        initSupportResolutions(scales);

        finishMapParameter(combinedParameter);
        return combinedParameter;
    }

    /**
     * Sorts the list in place from largest to smallest and stores it as a primitive array; for
     * example [0.5, 2.0, 1.0] becomes [2.0, 1.0, 0.5].
     */
    protected void initSupportResolutions(List<Double> supportResolutions) {
        supportResolutions.sort(new Comparator<Double>() {
            @Override
            public int compare(Double o1, Double o2) {
                if (o1 > o2) {
                    return -1;
                }
                if (o1.equals(o2)) {
                    return 0;
                }
                return 1;
            }
        });
        this.supportResolutions = ArrayUtils.toPrimitive(supportResolutions.toArray(new Double[supportResolutions.size()]));
    }

    /**
     * Centers the map on the combined bounds and sets the default scale to the first visible
     * scale. It then replaces the layers merged so far with one layer that is named after the map
     * and covers all bounds.
     */
    private void finishMapParameter(MapParameter combinedParameter) {
        combinedParameter.center = combinedParameter.bounds.center();
        // Relies on the center assigned on the line above, and uses the largest resolution, so the
        // view covers the most ground.
        combinedParameter.viewBounds = initViewBounds(combinedParameter, supportResolutions[0]);
        combinedParameter.name = mapName;
        combinedParameter.scale = combinedParameter.visibleScales[0];
        Layer defaultLayer = new LocalTileLayer();
        defaultLayer.name = mapName;
        defaultLayer.bounds = combinedParameter.bounds;
        combinedParameter.layers = new ArrayList<Layer>();
        combinedParameter.layers.add(defaultLayer);
    }

    /**
     * 以中心点为中心，按视图大小和分辨率计算可视范围
     */
    protected Rectangle2D initViewBounds(MapParameter mapParameter, double resolution0) {
        int width = mapParameter.viewer.getWidth();
        int height = mapParameter.viewer.getHeight();
        double sizeXd2 = width * resolution0 / 2;
        double sizeYd2 = height * resolution0 / 2;
        return new Rectangle2D(mapParameter.center.x - sizeXd2,
                mapParameter.center.y - sizeYd2,
                mapParameter.center.x + sizeXd2,
                mapParameter.center.y + sizeYd2);
    }

    @Override
    public double[] getSupportResolutions() {
        // Returns a copy, so callers cannot reorder the stored array.
        return Arrays.copyOf(supportResolutions, supportResolutions.length);
    }

    @Override
    public OutputFormat[] getSupportTileFormats() {
        // Adds WEBP to the stored set itself, so it stays listed on later calls too.
        if (!defaultTileFormats.contains(OutputFormat.WEBP)) {
            defaultTileFormats.add(OutputFormat.WEBP);
        }
        return defaultTileFormats.toArray(new OutputFormat[defaultTileFormats.size()]);
    }

    @Override
    public List<ImageTileset> getTilesets() {
        // Returns the live list, whose entries the reconnect listener may set to null.
        return tilesetList;
    }

    @Override
    public void dispose() {
        // Releases each kept source from the container under this holder.
        availableTileSources.forEach(tileSource -> removeTileSource(tileSource));
    }

    /**
     * When a source changes from unavailable to available, the listener refreshes its provider and
     * looks the tileset up again. It writes the result, or null if the tileset is gone, into
     * tilesetList at the index captured here, which keeps source and tileset positions aligned.
     */
    protected void addReConnectEvent(TileSource<TileSourceInfo> tileSource, TilesetSetting tilesetSetting) {
        // Taken once, at registration. The source was just appended, so lastIndexOf finds this
        // entry even if the same source was added earlier.
        final int index = availableTileSources.lastIndexOf(tileSource);
        tileSource.addAvailableListener(new RemoteTileSourceAvailableListener() {
            @Override
            public void onAvailableStateChanged(boolean lastAvailableState, boolean nowAvailableState) {
                if (!lastAvailableState && nowAvailableState) {
                    tileSource.getProvider().refresh();
                    ImageTileset imageTileset = getTilesetByName(tileSource, tilesetSetting.tilesetName, tilesetSetting.mapName);

                    if (imageTileset == null) {
                        logger.warn(resource.getMessage(MultiTilesProviderResource.RECON_TILESET_NOT_EXIST,
                                tilesetSetting.mapName));
                        tilesetList.set(index, null);
                    } else {
                        logger.info(resource.getMessage(MultiTilesProviderResource.RECON_TILESET_AVAILABLE,
                                tileSource.getTileSourceInfo().toString(), tilesetSetting.mapName));
                        tilesetList.set(index, imageTileset);
                    }
                }
            }
        });
    }

    protected TileSource<TileSourceInfo> getTileSource(TileSourceInfo tileSourceInfo) {
        return TileSourceContainer.getInstance().get(tileSourceInfo, this);
    }

    protected void removeTileSource(TileSource<TileSourceInfo> tileSource) {
        TileSourceContainer.getInstance().remove(tileSource, this);
    }

    /**
     * 获取到TileSource中的tileset，并返回具备指定名子且格式为Image类型的切片集
     */
    protected ImageTileset getTilesetByName(TileSource<TileSourceInfo> tileSource, String tilesetName, String mapName) {
        if (tileSource == null) {
            return null;
        }
        // Only logs; the search below still runs for these types.
        if (ArrayUtils.contains(unsupportedTileSourceTypes, tileSource.getTileSourceInfo().getType())) {
            logger.warn(resource.getMessage(MultiTilesProviderResource.TILESOURCE_NOT_SUPPORTED,
                    tileSource.getTileSourceInfo().toString(), tileSource.getTileSourceInfo().getType()));
        }
        for (Tileset tileset : tileSource.getTilesets()) {
            //切片集名子不是空，还需要符合指定名子
            //还要是图片类型
            if (StringUtils.isNotBlank(tilesetName) && !tilesetName.trim().equals(tileset.getName())) {
                continue;
            }
            if (!mapName.equals(tileset.getMetaData().mapName)) {
                continue;
            }
            if (isImageTileset(tileset)) {
                return (ImageTileset) tileset;
            }
        }
        return null;
    }

    private boolean isImageTileset(Tileset<?, ?> tileset) {
        // A tileset without metadata counts as not an image tileset.
        if (tileset == null || tileset.getMetaData() == null) {
            return false;
        }
        return TileType.Image.equals(tileset.getMetaData().getTileType());
    }

    protected MapParameter toMapParameter(ImageTileset imageTileSet) {
        // Adds one layer that is named after the tileset's map and covers its bounds, replacing
        // any layers the metadata produced.
        MapParameter mapParameter = imageTileSet.getMetaData().toMapParameter();
        // 补上layer
        Layer defaultLayer = new LocalTileLayer();
        defaultLayer.name = imageTileSet.getMetaData().mapName;
        defaultLayer.bounds = mapParameter.bounds;
        mapParameter.layers = new ArrayList<Layer>();
        mapParameter.layers.add(defaultLayer);
        return mapParameter;
    }

    /**
     * @param source          combined mappparammeter
     * @param tomerge         merged mappparammeter
     * @param onlyCombinesize 只合并bounds和viewBounds
     */
    protected void mergeMapParameter(MapParameter source, MapParameter tomerge, boolean onlyCombinesize) {
        if (source.prjCoordSys.epsgCode != tomerge.prjCoordSys.epsgCode) {
            return;
        }
        if (!onlyCombinesize) {
            // 合并visibleScales数据
            List<Double> visiblescaleList = new ArrayList<>(Arrays.asList(ArrayUtils.toObject(source.visibleScales)));
            for (double scale : tomerge.visibleScales) {
                if (!visiblescaleList.contains(scale)) {
                    visiblescaleList.add(scale);
                }
            }
            Collections.sort(visiblescaleList);
            source.visibleScales = ArrayUtils.toPrimitive(visiblescaleList.toArray(new Double[visiblescaleList.size()]));
        }

        // 这里最后做bounds合并
        source.bounds = Rectangle2D.union(new Rectangle2D[]{source.bounds, tomerge.bounds});
        source.viewBounds = Rectangle2D.union(new Rectangle2D[]{source.viewBounds, tomerge.viewBounds});
    }
}
