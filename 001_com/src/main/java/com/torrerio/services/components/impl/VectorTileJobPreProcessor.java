/*
 * Prepares the vector part of a tile job before storage. process fills in the layer list and each
 * layer's expand pixel count from the map result when they are missing. processLayerStyle then
 * opens the tileset of an SVTiles output store, possibly wrapped in a remote store description. It
 * writes each layer's CartoCSS style and symbol images into that tileset, fetching both through
 * the supplied Map component. Because processLayerStyle writes nothing when the layer array is
 * empty, calling process first lets derived layers get their styles too.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.VectorJobParameter;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.commontypes.VectorTileLayer;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.RemoteTileSourceInfo;
import com.torrerio.services.tilesource.SVTilesTileSourceInfo;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileSourceProvider;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.impl.SVTilesTileSourceProvider;
import com.torrerio.services.tilesource.impl.SVTilesTileset;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.VectorTileUtil;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 *  矢量瓦片 Job 入库预处理类
 */
public class VectorTileJobPreProcessor {

    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.tileserverresource");
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(resourceManager);
    /**
     * Log entries are attributed to DefaultJobInfoPREProcessor rather than this class.
     */
    private static LocLogger locLogger = locLoggerFactory.getLocLogger(DefaultJobInfoPREProcessor.class);

    public VectorTileJobPreProcessor() {
    }

    /**
     * Mutates jobBuildConfig.vectorParameter in place; tileSize is unboxed for each call, so it
     * must be set.
     */
    public void process(JobBuildConfig jobBuildConfig, MapParameter result) {
        VectorJobParameter vectorParameter = jobBuildConfig.vectorParameter;
        // Only a null or empty layer array is replaced; a caller-supplied list keeps its layers.
        if (ArrayUtils.isEmpty(vectorParameter.layers)) {
            vectorParameter.layers = VectorTileUtil.getVectorLayers(result, vectorParameter.expands, jobBuildConfig.tileSize.intValue());
        }
        for (VectorTileLayer layer : vectorParameter.layers) {
            // Zero or negative means unset: a layer with expandPixels 0 gets the default computed
            // for its name and tile size, while 8 stays 8.
            if (layer.expandPixels <= 0) {
                layer.expandPixels = VectorTileUtil.getDefaultExpandPixels(result, layer.name, jobBuildConfig.tileSize.intValue());
            }
        }
    }

    /**
     * 1、从 tileSource(SVTiles 格式) 缓存下 对应 layer 的 style 到库中
     * 2、使用 Map 组件查询 Symbol 资源
     *
     * @param jobBuildConfig
     * @param mapQueryable
     */
    public void processLayerStyle(JobBuildConfig jobBuildConfig, com.torrerio.services.components.Map mapQueryable) {
        //需要获取 style
        TileSourceContainer tileSourceContainer = TileSourceContainer.getInstance();
        TileSourceInfo outputConfig = jobBuildConfig.storeConfig;
        // A remote store is only a wrapper here: its inner description is what is checked and
        // opened.
        if (outputConfig != null && outputConfig instanceof RemoteTileSourceInfo) {
            RemoteTileSourceInfo remoteTileSourceInfo = (RemoteTileSourceInfo) outputConfig;
            outputConfig = remoteTileSourceInfo.getInnerTileSourceInfo();
        }
        //目前只使用 SVTilesTileSourceInfo
        if (outputConfig != null && outputConfig instanceof SVTilesTileSourceInfo) {
            SVTilesTileSourceInfo outputSVTilesTileSourceInfo = (SVTilesTileSourceInfo) outputConfig;
            TileSource tilesource = null;
            try {
                // The source is registered against this object as user; the finally block releases
                // it with the same key, also after the early return or an exception.
                tilesource = tileSourceContainer.get(outputSVTilesTileSourceInfo, this);
                TileSourceProvider tilesourceProvider = tilesource.getProvider();
                // Other provider types are left untouched and no styles are written.
                if (tilesourceProvider != null && tilesourceProvider instanceof SVTilesTileSourceProvider) {
                    SVTilesTileSourceProvider svTilesTileSourceProvider = (SVTilesTileSourceProvider) tilesourceProvider;
                    MetaData metadata = DefaultTileStoreFactory.createMetaData(jobBuildConfig);
                    Tileset tileset = svTilesTileSourceProvider.getTileset(metadata, false);
                    if (tileset != null && tileset instanceof SVTilesTileset) {
                        SVTilesTileset svTilesTileset = (SVTilesTileset) tileset;
                        VectorJobParameter vectorParameter = jobBuildConfig.vectorParameter;
                        // Returning here still runs the finally block, so the tile source is
                        // released.
                        if (ArrayUtils.isEmpty(vectorParameter.layers)) {
                            return;
                        }
                        for (VectorTileLayer layer : vectorParameter.layers) {
                            VectorStyle vectorStyle = null;
                            try {
                                // Styles are requested one layer at a time in CartoCSS form; a
                                // failure is logged and only that layer is skipped.
                                vectorStyle = mapQueryable.getVectorStyle(jobBuildConfig.mapName, new String[]{layer.name}, VectorStyleType.cartoCSS);
                            } catch (Exception e) {
                                locLogger.warn("Get layer VectorStyle failed! LayerName is :" + layer.name);
                                locLogger.debug("getVectorStyle error : " + e.getMessage(), e);
                                continue;
                            }
                            if (vectorStyle != null) {
                                String originStyleString = vectorStyle.toStyleString();
                                // A blank or null style string is stored as "", so the layer still
                                // gets an entry of the returned style type.
                                svTilesTileset.updateVectorStyle(layer.name, vectorStyle.getVectorStyleType(), StringUtils.isBlank(originStyleString) ? "" : originStyleString);
                                ResourceParameter[] symbols = vectorStyle.getSymbols();
                                if (symbols != null) {
                                    for (ResourceParameter resourceParameter : symbols) {
                                        // Null symbols and symbols without a type are skipped.
                                        if (resourceParameter != null && resourceParameter.type != null) {
                                            Point2D[] points = VectorTileUtil.getSymbolPoints(resourceParameter);
                                            byte[] symbolData = null;
                                            try {
                                                // A failed fetch skips only this symbol; the layer's
                                                // style has already been written.
                                                symbolData = mapQueryable.getResource(resourceParameter, points);
                                            } catch (Exception e) {
                                                locLogger.warn("Get layer Symbol failed! LayerName is :" + layer.name);
                                                locLogger.debug("getResource error : " + e.getMessage(), e);
                                                continue;
                                            }
                                            // Each stored symbol carries its resource parameter
                                            // and the owning layer's name.
                                            VectorTileUtil.VectorStyleSymbolInfo symbolInfo = new VectorTileUtil.VectorStyleSymbolInfo();
                                            symbolInfo.resourceParameter = resourceParameter;
                                            symbolInfo.layerName = layer.name;
                                            svTilesTileset.updateSymbolData(symbolInfo, symbolData);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } finally {
                try {
                    // If get threw, tilesource is still null here; errors from remove are only
                    // logged at debug level, so they cannot mask an earlier exception.
                    tileSourceContainer.remove(tilesource, this);
                } catch (Exception e) {
                    locLogger.debug("remove tilesource error : " + e.getMessage(), e);
                }
            }
        }
    }

}
