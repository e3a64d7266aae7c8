/*
 * Answers GET and HEAD for one map's tile sets, narrowed by the optional tileSize, transparent and
 * format URL parameters. The constructor does the filtering. It parses the parameters, reads the
 * map's default dpi, and keeps in tilesetInfos only the tile sets whose metadata pass the filters.
 * When content is requested, selectByDpi narrows that array further. It returns one tile set whose
 * dpi matches the map, or the closest one, or the whole array when a dpi cannot be computed for
 * every entry. The map name is also passed to templates.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class MapTilesetsResource extends ResourceBaseAdapter {
    private static final String tileSizeKey = "tileSize";
    private static final String transparentKey = "transparent";
    private static final String formatKey = "format";
    /**
     * Requested tile width in pixels. Zero or less, the default when the parameter is absent,
     * turns the size filter off.
     */
    private int tileSize;
    private boolean transparent;
    /**
     * Set only when the transparent parameter is present. An absent parameter does not filter on
     * transparency, while an explicit "false" keeps only opaque image tile sets.
     */
    private boolean transparentFilter = false;
    private OutputFormat format;
    private TilesetInfo[] tilesetInfos;

    protected MappingUtil mappingUtil;

    protected String mapName;
    /**
     * Map dpi that tile sets are matched against. It stays at 96 when the map's default parameter
     * cannot be read.
     */
    private double dpi = 96;

    private Map mapComponent;

    private static final ResourceManager resourceManager = new ResourceManager("resource/MappingResources");

    // 对于此文件的logger，使用带locale功能的
    private static final LocLogger logger = LogUtil.getLocLogger(MapTilesetsResource.class, resourceManager);

    // Constructor
    // -------------------------------------------------------------------------

    public MapTilesetsResource(Context context, Request request, Response response) {
        super(context, request, response);

        initialize(request);
    }

    private void initialize(Request request) {
        // Bad parameter values below throw HttpException with status 400 from the constructor, so
        // the request fails before any content is built.
        addSupportedOperations(Arrays.asList("GET", "HEAD"));

        // 创建工具类
        mappingUtil = new MappingUtil(this);
        // 获取地图名
        mapName = mappingUtil.getMapName(request);
        // 得到Map对象
        mapComponent = mappingUtil.getMapComponent(mapName);

        java.util.Map urlParameter = getURLParameter();

        String sizeText = (String)urlParameter.get(tileSizeKey);
        String transparentText = (String)urlParameter.get(transparentKey);
        String formatText = (String)urlParameter.get(formatKey);

        if (!StringUtils.isEmpty(sizeText)) {
            try {
                tileSize = Integer.parseInt(sizeText);
            } catch (NumberFormatException e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "tileSize not number", e);
            }
        }

        if (!StringUtils.isEmpty(transparentText)) {
            transparentFilter = true;
            transparent = Boolean.parseBoolean(transparentText);
        }

        if (!StringUtils.isEmpty(formatText)) {
            try {
                // The text must match an OutputFormat constant name exactly, case included; any
                // other text gives a 400 response.
                format = OutputFormat.valueOf(formatText);
            } catch (IllegalArgumentException e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "format " + formatText + " is not supported", e);
            }
        }

        try {
            // A failure here is only logged, and dpi keeps its previous value.
            dpi = mapComponent.getDefaultMapParameter(mapName).dpi;
        } catch (MapException e) {
            logger.warn("failed to get the DefaultMapParameter!");
        }

        TilesetInfo[] mapTilesetInfos = mappingUtil.getMapTilesetInfos(mapName);

        final List<TilesetInfo> tilesets = new ArrayList<TilesetInfo>();
        // 过滤
        IterableUtil.iterate(mapTilesetInfos, new IterableUtil.Visitor<TilesetInfo>() {
            @Override
            public boolean visit(TilesetInfo element) {
                // Entries without metadata are dropped. The size filter applies to every tile
                // type, but the transparency and format filters apply only to image tile sets;
                // other types pass them untouched.
                if (element != null && element.metaData != null) {
                    MetaData metaData = element.metaData;
                    if (tileSize <= 0 || tileSize == metaData.tileWidth) {
                        if (metaData.getTileType().equals(TileType.Image)) {
                            ImageMetaData data = (ImageMetaData)metaData;
                            if (transparentFilter && transparent != data.transparent) {
                                return false;
                            }
                            if (format != null && format != data.tileFormat) {
                                return false;
                            }
                        }
                        tilesets.add(element);
                    }
                }
                return false;
            }
        });

        // Copied into an array, so the filtered set stays fixed once construction ends.
        tilesetInfos = new TilesetInfo[tilesets.size()];
        tilesets.toArray(tilesetInfos);
    }

    /**
     * An entry gets a dpi only if its metadata have resolutions, scale denominators and a
     * coordinate system; the dpi comes from the first scale and the first resolution. The first
     * entry whose dpi matches this.dpi is returned alone. The absolute gaps of the other measured
     * entries are collected in dpis.
     */
    private List<TilesetInfo> selectByDpi(List<TilesetInfo> tilesetInfos) {
        List<TilesetInfo> resultFilter = new ArrayList<TilesetInfo>();
        List<Double> dpis = new ArrayList<Double>();
        for (TilesetInfo tilesetInfo : tilesetInfos) {
            if (tilesetInfo.metaData != null && ArrayUtils.isNotEmpty(tilesetInfo.metaData.resolutions)
                    && ArrayUtils.isNotEmpty(tilesetInfo.metaData.scaleDenominators)
                    && tilesetInfo.metaData.prjCoordSys != null) {
                double dpi = TileTool.getDpi(1/tilesetInfo.metaData.scaleDenominators[0], tilesetInfo.metaData.resolutions[0],
                        tilesetInfo.metaData.prjCoordSys.coordUnit);
                if (TileTool.isDpiEqualsOrNot(dpi, this.dpi)) {
                    resultFilter.add(tilesetInfo);
                    return resultFilter;
                } else {
                    dpis.add(Math.abs(dpi - this.dpi));
                }
            }
        }
        // The nearest entry is chosen only when every entry produced a gap, so index i in dpis is
        // index i in the list. Example: with map dpi 96 and tile sets at 90, 100 and 120, the gaps
        // are 6, 4 and 24, and the 100 dpi set is returned. On a tie the earlier entry wins.
        if (dpis.size() == tilesetInfos.size() && !dpis.isEmpty()) {
            int index = 0;
            double min = dpis.get(0);
            for (int i = 1; i < dpis.size(); i++) {
                if (dpis.get(i) < min) {
                    min = dpis.get(i);
                    index = i;
                }
            }
            resultFilter.add(tilesetInfos.get(index));
        } else {
            // If any entry lacked the metadata needed for a dpi, or the list was empty, the input
            // list is returned unchanged.
            resultFilter = tilesetInfos;
        }
        return resultFilter;
    }

    @Override
    public boolean isResourceExist() {
        return mappingUtil.isMapExist(mapName);
    }

    @Override
    public Object getResourceContent() {
        // Wraps the array filtered in the constructor; the dpi selection is repeated on every
        // call.
        return selectByDpi(Arrays.asList(tilesetInfos));
    }

    @Override
    public java.util.Map<String, Object> getCustomVariableMap() {
        java.util.Map<String, Object> map = new HashMap<String, Object>();
        map.put("mapName", mapName);
        return map;
    }
}
