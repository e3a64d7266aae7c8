/*
 * Builds the combined MapParameter for a set of tilesets, replacing the tile-derived scales with a
 * caller-supplied list when any valid scales remain. Custom scales are filtered to the range (0,
 * 1] and sorted before the parent combination runs. Resolutions then come either from the last
 * tileset's metadata or from converting each custom scale with the chosen dpi. They feed
 * initSupportResolutions and then the view bounds.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.providers.resource.MultiTilesProviderResource;
import com.torrerio.services.tilesource.ImageTileset;
import com.torrerio.services.util.TileTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang3.ArrayUtils;

public class CustomScalesTilesetCombiner extends DefaultTilesetCombiner{
    private double[] customScales;
    private double customDpi;

    public CustomScalesTilesetCombiner (String mapName, double[] customScales) {
        super(mapName);
        this.customScales = customScales;
    }

    @Override
    public MapParameter combineTilesets(List<TilesetSetting> tilesetSettings) {
        List<Double> resolutionList = Lists.newArrayList();
        if (ArrayUtils.isEmpty(customScales)) {
            logger.warn(resource.getMessage(MultiTilesProviderResource.NO_CUSTOMSCALES));
        } else {
            // The filtered array replaces the field, so if every scale is rejected, the emptiness
            // check below sends the call down the tile-scale branch.
            customScales = filterScales(customScales);
        }
        MapParameter mapParam = combineTilesets(tilesetSettings, true);
        if (mapParam == null) {
            return null;
        }
        // A positive customDpi overrides the dpi from the combined parameters.
        double dpi = customDpi > 0.0 ? customDpi : mapParam.dpi;
        // 没有自定义比例尺时，使用瓦片中的比例尺和分辨率
        if (ArrayUtils.isEmpty(customScales)) {
            // 瓦片中地图参数
            ImageTileset image = tilesetList.get(tilesetList.size() - 1);
            // Scales, resolutions and projection all come from the last tileset in tilesetList.
            double[] resolutions = image.getMetaData().resolutions;
            for (double item : resolutions) {
                resolutionList.add(item);
            }
            MapParameter imageMap = toMapParameter(image);
            // 比例尺
            mapParam.visibleScales = imageMap.visibleScales;
            mapParam.scale = mapParam.visibleScales[0];
            // 投影坐标系
            mapParam.prjCoordSys = imageMap.prjCoordSys;
        } else {
            // 系统有自定义比例尺
            // 赋值比例尺
            mapParam.visibleScales = customScales;
            // The first scale becomes the current scale, and it is the smallest because
            // filterScales sorts in ascending order.
            mapParam.scale = customScales[0];
            // 计算分辨率
            for (double visibleScale : mapParam.visibleScales) {
                resolutionList.add(TileTool.scaleToResolution(visibleScale, dpi, mapParam.prjCoordSys.coordUnit));
            }
        }
        initSupportResolutions(resolutionList);
        // The view bounds use the first supported resolution, so initSupportResolutions must run
        // first.
        mapParam.viewBounds = initViewBounds(mapParam, supportResolutions[0]);
        return mapParam;
    }

    /**
     * 过滤错误比例尺
     */
    private double[] filterScales(double[] scales) {
        List<Double> ret = new ArrayList<>();

        for (int i = 0; i < scales.length; i++) {
            double scale = scales[i];
            // Keeps only 0 < scale <= 1: for {0.5, 2, 0.001, 0} it logs 2 and 0 and returns
            // {0.001, 0.5}.
            if (!(scale <= 1 && scale > 0)) {
                logger.warn(resource.getMessage(MultiTilesProviderResource.CUSTOMSCALE_ILLEGAL, scale));
            } else {
                ret.add(scale);
            }
        }
        Collections.sort(ret);
        return ret.stream().mapToDouble(Double::valueOf).toArray();
    }
}
