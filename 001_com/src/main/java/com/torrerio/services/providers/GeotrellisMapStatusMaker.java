/*
 * Builds map parameter records for GeoTrellis raster layers, either from a JSON style file or from
 * map settings, taking bounds, resolutions, coordinate systems and histograms from the shared
 * ReaderSet. makeMapStatus picks the route: a non-blank style file name wins, and the settings are
 * then ignored. Both routes snap a wanted resolution onto the reader's supported list, derive
 * visible scales from that list at the dpi field, and fill one MapParameter per style entry or per
 * setting. As a side effect, default histograms are cached per layer name, so getHistogram answers
 * only after a build has covered that layer.
 */
package com.torrerio.services.providers;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.services.components.commontypes.FillGradientMode;
import com.torrerio.services.components.commontypes.GeoTrellisImageLayer;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.providers.resource.GeotrellisProviderResource;
import com.torrerio.services.providers.util.ReaderSet;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.VersionUpdate;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

import scala.Option;
import scala.Tuple2;

class GeotrellisMapStatusMaker {
    private static final ResourceManager resourceManager = new ResourceManager(GeotrellisProviderResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(GeotrellisMapStatusMaker.class, resourceManager);
    private static final String DATASET_NAME_PLACEHOLDER = "{datasetName}";
    /**
     * Tile size in pixels, used to fit bounds to a resolution, to size the viewer and to size the
     * initial view window.
     */
    private int tileWidth = 256;
    private int tileHeight = 256;
    /**
     * Dots per inch for converting between resolution and scale; toScaleDenominators uses a fixed
     * 96 instead of this field.
     */
    private Double dpi = 96.0;
    /**
     * Cache of default histograms keyed by layer name, filled by both build routes and read by
     * getHistogram; an entry is stored even when the reader gives an empty Option, so the reader
     * is asked only once per layer.
     */
    private Map<String, Option<Tuple2<Object, Object>>> histograms = Maps.newHashMap();
    private ReaderSet readerSet;

    public GeotrellisMapStatusMaker(ReaderSet readerSet) {
        this.readerSet = readerSet;
    }

    public List<MapParameter> makeMapStatus(String styleFileName, GeotrellisMapSetting[] settings,
                                            Map<String, TileVersion[]> tileVersions) throws IOException {
        //优先读取样式文件,没有样式文件时按地图配置构建
        if (StringUtils.isNotBlank(styleFileName)) {
            return buildFromStyleFile(styleFileName);
        } else {
            return buildFromSettings(settings, tileVersions);
        }

    }

    /**
     * HashMap.get gives null, not an empty Option, for a layer name that no build has cached yet.
     */
    public Option<Tuple2<Object, Object>> getHistogram(String layerName) {
        return histograms.get(layerName);
    }

    /**
     * Each element of the JSON array becomes one MapParameter; the first layer listed in an
     * element decides the bounds, resolutions, histogram and coordinate system for that map.
     */
    List<MapParameter> buildFromStyleFile(String styleFileName) throws IOException {
        List<MapParameter> result = Lists.newArrayList();
        File file = new File(styleFileName);
        // A missing file is logged and yields an empty list rather than an exception.
        if (!file.exists()) {
            logger.error("style file does not exist");
            return result;
        }
        String content = FileUtils.readFileToString(file, "UTF-8");
        JSONArray jsonArray = JSON.parseArray(content);
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String mapName = jsonObject.getString("name");
            // A blank name or either placeholder is replaced by the reader's first layer name, or
            // by "notExistMap" when the reader has no layers.
            if (StringUtils.isEmpty(mapName) || "{mapName}".equalsIgnoreCase(mapName.trim()) || DATASET_NAME_PLACEHOLDER.equalsIgnoreCase(mapName.trim())) {
                mapName = readerSet.getLayerNames().size() > 0 ? readerSet.getLayerNames().get(0) : "notExistMap";
            } else {
                mapName = mapName.trim();
            }
            JSONArray jsonCenters = jsonObject.getJSONArray("center");
            Point2D centerPoint = parseCenter(jsonCenters);
            // fastjson gives 0 for an absent scale or maxZoom, which sends the code below to
            // fit-to-bounds and to one visible scale per resolution.
            Double scale = jsonObject.getDoubleValue("scale");
            Integer maxZoom = jsonObject.getIntValue("maxZoom");
            JSONArray layers = jsonObject.getJSONArray("layers");
            List<GeoTrellisImageLayer> layerList = parseLayers(layers);
            // Names were already resolved by parseLayers, so in practice this only trips on an
            // absent or empty layers array.
            if (layerList.isEmpty() || StringUtils.isEmpty(layerList.get(0).name)) {
                throw new IllegalArgumentException("the layer name int the style file cannot be empty");
            }
            String layerName = layerList.get(0).name;
            JSONObject sources = jsonObject.getJSONObject("sources");
            Optional<Rectangle2D> bounds = parseLayerBounds(sources, layerName);
            MapParameter parameter = new MapParameter();
            // Covers a whitespace-only name, which the trim above turns into an empty string.
            parameter.name = StringUtils.isBlank(mapName) ? layerName : mapName;
            // Bounds from the style's sources entry win; otherwise the reader's default bounds for
            // the layer are used.
            parameter.bounds = !bounds.isPresent() ? readerSet.getDefaultBounds(layerName) : bounds.get();
            parameter.center = centerPoint == null ? parameter.bounds.center() : centerPoint;
            parameter.layers.addAll(layerList);
            List<Double> resolutionList = readerSet.supportResolutions(layerName);
            double[] resolutions = toDoubleArray(resolutionList);
            if (!histograms.containsKey(layerName)) {
                Option<Tuple2<Object,Object>> histogram = readerSet.defaultHistogram(layerName);
                histograms.put(layerName, histogram);
            }
            //提前获取一次数据集的坐标系，用于在计算最佳的显示比例尺时，串比例尺与地图一致
            String datasetWKT = readerSet.getWKT(layerName);
            PrjCoordSys prjCoordSys = null;
            if (!StringUtils.isEmpty(datasetWKT)) {
                prjCoordSys = PrjCoordSysConversionTool.parseWKT(datasetWKT);
            }
            // Falls back to WGS 1984 both for an empty WKT and for a WKT that parseWKT turned into
            // null.
            if (prjCoordSys == null) {
                prjCoordSys = PrjCoordSysConversionTool.getWGS1984();
            }
            double[] visableScales = computeVisableScales(resolutions, prjCoordSys.coordUnit, maxZoom);
            double resolution = 0;
            // A positive style scale is converted to a resolution and snapped to a supported one;
            // otherwise the resolution is chosen so the whole bounds fit in one tile.
            if (scale > 0) {
                resolution = TileTool.scaleToResolution(scale, dpi, prjCoordSys.coordUnit);
                resolution = pickResolution(resolution, resolutions);
            } else {
                resolution = computeResolution(parameter.bounds, resolutions);
            }
            // The stored scale is recomputed from the snapped resolution, so it can differ from
            // the scale given in the style.
            parameter.scale = TileTool.resolutionToScale(resolution, dpi, prjCoordSys.coordUnit);
            parameter.prjCoordSys = prjCoordSys;
            parameter.coordUnit = prjCoordSys.coordUnit;

            Style backgroundStyle = new Style();
            backgroundStyle.fillGradientMode = FillGradientMode.NONE;
            parameter.backgroundStyle = backgroundStyle;

            // The viewer is the pixel canvas of a single tile.
            parameter.viewer = new Rectangle(0, 0, tileHeight, tileWidth);
            // 按选定的分辨率以中心点计算视图范围
            Point2D center = parameter.center;
            // The view window is one tile around the center; for example, resolution 2 with center
            // (1000, 500) gives 744, 244, 1256, 756.
            double width = tileWidth * resolution;
            double height = tileHeight * resolution;
            parameter.viewBounds = new Rectangle2D(center.x - width / 2, center.y - height / 2, center.x + height / 2,
                    center.y + height / 2);

            parameter.customEntireBoundsEnabled = false;
            // minScale and maxScale are just the first and last visible scales, so they follow the
            // order of the reader's resolution list; an empty list makes these indexes fail.
            parameter.minScale = visableScales[0];
            parameter.maxScale = visableScales[visableScales.length - 1];
            parameter.visibleScalesEnabled = true;
            parameter.visibleScales = visableScales;
            //prepare MapStauts default subParameter
            parameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
            parameter.returnType = ReturnType.BINARY;
            parameter.cacheEnabled = true;
            result.add(parameter);
        }
        return result;
    }

    /**
     * Unboxes each element in order; a null element would throw.
     */
    private double[] toDoubleArray(List<Double> resolutionList) {
        double[] resolutions = new double[resolutionList.size()];
        for (int i = 0; i < resolutionList.size(); i++) {
            resolutions[i] = resolutionList.get(i);
        }
        return resolutions;
    }

    /**
     * Converts the layers array to typed layers and resolves each name: a blank name or
     * {datasetName} becomes the reader's first layer name or "notExistLayer", and other names are
     * trimmed. A null or empty array, or a null conversion result, gives an empty list.
     */
    private List<GeoTrellisImageLayer> parseLayers(JSONArray jsonLayers) {
        if (jsonLayers == null || jsonLayers.isEmpty()) {
            return Lists.newArrayList();
        }
        List<GeoTrellisImageLayer> layerList = JsonConverter.parseJsonToList(jsonLayers.toJSONString(),
                                                                             GeoTrellisImageLayer.class);
        if (layerList == null) {
            return Lists.newArrayList();
        }

        layerList.stream().forEach(layer -> {
            String name = layer.name;
            if (StringUtils.isEmpty(name) || DATASET_NAME_PLACEHOLDER.equalsIgnoreCase(name.trim())) {
                name = readerSet.getLayerNames().size() > 0 ? readerSet.getLayerNames().get(0) : "notExistLayer";
            } else {
                name = name.trim();
            }
            layer.name = name;
        });
        return layerList;
    }

    /**
     * Only an array of exactly two numbers, x then y, gives a center; anything else returns null,
     * so the caller uses the bounds center instead.
     */
    private Point2D parseCenter(JSONArray jsonCenters) {
        if (jsonCenters != null && jsonCenters.size() == 2) {
            return new Point2D(jsonCenters.getDoubleValue(0), jsonCenters.getDoubleValue(1));
        }
        return null;
    }

    /**
     * Looks up the layer's own entry in sources first, then the {datasetName} entry; its bounds
     * array must hold exactly four numbers, passed in order to Rectangle2D, or the result is
     * empty.
     */
    private Optional<Rectangle2D> parseLayerBounds(JSONObject sources, String layerName) {
        if (sources == null) {
            return Optional.empty();
        }
        JSONObject boundsObject = sources.getJSONObject(layerName);
        if (boundsObject == null) {
            if (sources.containsKey(DATASET_NAME_PLACEHOLDER)) {
                boundsObject = sources.getJSONObject(DATASET_NAME_PLACEHOLDER);
            }
            if (boundsObject == null) {
                return Optional.empty();
            }
        }
        JSONArray jsonBounds = boundsObject.getJSONArray("bounds");
        if (jsonBounds != null && jsonBounds.size() == 4) {
            Rectangle2D bbox = new Rectangle2D(jsonBounds.getDoubleValue(0), jsonBounds.getDoubleValue(1),
                                               jsonBounds.getDoubleValue(2), jsonBounds.getDoubleValue(3));
            return Optional.of(bbox);
        }

        return Optional.empty();
    }

    /**
     * Builds one map per setting; a null or empty settings array is replaced by one single-layer
     * setting per reader layer. Any failure is logged and rethrown as an IllegalStateException
     * with the localized init-failed message, so one bad setting aborts the whole list.
     */
    List<MapParameter> buildFromSettings(GeotrellisMapSetting[] settings, Map<String, TileVersion[]> tileVersions) {
        List<MapParameter> result = Lists.newArrayList();
        List<String> allLayerNames = readerSet.getLayerNames();
        if (settings == null || settings.length == 0) {
            settings = createDefaultSettings(allLayerNames);
        }
        try {
            for (GeotrellisMapSetting setting : settings) {
                MapParameter parameter = new MapParameter();
                List<String> layerIds = setting.getLayerIds();
                if (layerIds == null || layerIds.isEmpty()) {
                    throw new IllegalStateException("config error ,no avaliable layerId configured");
                }
                // At least one listed id must be known to the reader; unknown ids are tolerated as
                // long as one of them matches.
                if (!hasAnyLayer(layerIds)) {
                    throw new IllegalStateException("config error ,no avaliable layerId configured");
                }
                PrjCoordSys prjCoordSys = null;
                double[] resolutions = null;
                Rectangle2D layerBounds = null;
                // This layer object is filled in below and becomes the map's only layer.
                GeoTrellisImageLayer layer = readerSet.getGeoTrellisImageLayer();
                for (String layerName : layerIds) {
                    if (!histograms.containsKey(layerName)) {
                        Option<Tuple2<Object,Object>> histogram = readerSet.defaultHistogram(layerName);
                        histograms.put(layerName, histogram);
                    }
                }
                if (setting.isEnableMultiVersion()) {
                    // A null versionNames list is allowed; otherwise its size must equal the layer
                    // id count, because buildTileVersions indexes both lists in parallel.
                    if (setting.getVersionNames() != null && setting.getVersionNames().size() != setting.getLayerIds().size()) {
                        throw new IllegalStateException("config error ,the count of version names must be equals to the count of layerids ");
                    }
                    // The loop breaks on its first pass, so the coordinate system comes from the
                    // first listed id, whether or not the reader knows that id.
                    for (String layerName : layerIds) {
                        if (prjCoordSys == null) {
                            prjCoordSys = getCoordSys(layerName);
                            break;
                        }
                    }
                    parameter.prjCoordSys = prjCoordSys;
                    // In multi-version mode, resolutions and bounds span all listed layers: the
                    // resolutions are merged and the bounds are unioned.
                    List<Double> resolutionList = collectResolutions(layerIds);
                    layerBounds = unionBounds(layerIds);
                    layer.name = layerIds.get(0);
                    TileVersion[] tileVersion = buildTileVersions(setting.getLayerIds(), setting.getVersionNames(), prjCoordSys.coordUnit);
                    // Writes into the caller's map under the map name, so that map must be
                    // non-null and mutable when multi-version is enabled.
                    tileVersions.put(setting.getMapName(), tileVersion);
                    resolutions = toDoubleArray(resolutionList);
                } else {
                    // The first listed id that exists in the reader is used.
                    String layerName = layerIds.get(0);
                    for (String id : layerIds) {
                        if (allLayerNames.contains(id)) {
                            layerName = id;
                            break;
                        }
                    }
                    prjCoordSys = getCoordSys(layerName);
                    parameter.prjCoordSys = prjCoordSys;
                    List<Double> resolutionList = readerSet.supportResolutions(layerName);
                    layerBounds = readerSet.getDefaultBounds(layerName);
                    layer.name = layerName;
                    resolutions = toDoubleArray(resolutionList);
                }
                // A maxZoom of 0 gives exactly one visible scale per supported resolution.
                double[] visableScales = computeVisableScales(resolutions, prjCoordSys.coordUnit, 0);
                Style backgroundStyle = new Style();
                backgroundStyle.fillGradientMode = FillGradientMode.NONE;
                parameter.backgroundStyle = backgroundStyle;
                parameter.name = setting.getMapName();
                parameter.coordUnit = parameter.prjCoordSys.coordUnit;
                parameter.viewer = new Rectangle(0, 0, tileHeight, tileWidth);
                parameter.bounds = layerBounds;
                parameter.center = parameter.bounds.center();
                // The settings route always fits the layer bounds into one tile; no configured
                // scale or center applies here.
                double resolution = computeResolution(layerBounds, resolutions);
                double width = tileWidth * resolution;
                double height = tileHeight * resolution;

                parameter.visibleScalesEnabled = true;
                parameter.visibleScales = visableScales;
                parameter.scale = TileTool.resolutionToScale(resolution, dpi, prjCoordSys.coordUnit);
                parameter.viewBounds = new Rectangle2D(parameter.center.x - width / 2, parameter.center.y - height / 2,
                        parameter.center.x + height / 2, parameter.center.y + height / 2);
                parameter.customEntireBoundsEnabled = false;
                parameter.minScale = visableScales[0];
                parameter.maxScale = visableScales[visableScales.length - 1];
                //prepare MapStauts default subParameter
                parameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
                parameter.returnType = ReturnType.BINARY;
                parameter.cacheEnabled = true;

                // Replaces whatever list the MapParameter started with, so the map holds exactly
                // this one layer.
                parameter.layers = Lists.newArrayList();
                // The layer takes the map's name as its caption, and the map's bounds and scale
                // range as its own.
                layer.caption = parameter.name;
                layer.bounds = parameter.bounds;
                layer.visible = true;
                layer.maxScale = parameter.maxScale;
                layer.minScale = parameter.minScale;
                parameter.layers.add(layer);
                result.add(parameter);

            }
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
            throw new IllegalStateException(resourceManager.getMessage(GeotrellisProviderResource.GEOTRELLISMAPPROVIDER_PROVIDER_INIT_FAILED), e);
        }
        return result;
    }

    /**
     * Builds a chain of versions in list order: version i is named after layer id i and takes the
     * previous version's name as its parent. For example, ids [a, b, c] give parents null, a, b.
     * Each version carries that layer's default bounds, resolutions and matching scale
     * denominators.
     */
    TileVersion[] buildTileVersions(List<String> layerNames, List<String> versionNames, Unit unit) {
        TileVersion[] tileVersions = new TileVersion[layerNames.size()];
        String parentVersionName = null;
        for (int i = 0; i < layerNames.size(); i++) {
            String layerId = layerNames.get(i);
            TileVersion version = new TileVersion();
            version.name = layerId;
            // versionNames may be null; otherwise it must be at least as long as layerNames here.
            version.desc = versionNames == null ? null : versionNames.get(i);
            if (i == 0) {
                version.parent = null;
            } else {
                version.parent = parentVersionName;
            }
            // The clock is read once per version, so timestamps can differ within a single call.
            version.timestamp = System.currentTimeMillis();
            VersionUpdate update = new VersionUpdate();
            update.bounds = readerSet.getDefaultBounds(layerId);
            List<Double> resolutionList = readerSet.supportResolutions(layerId);
            update.resolutions = toDoubleArray(resolutionList);
            List<Double> scaleList = toScaleDenominators(resolutionList, unit);
            update.scaleDenominators = toDoubleArray(scaleList);
            version.update = update;
            parentVersionName = version.name;
            tileVersions[i] = version;
        }
        return tileVersions;
    }

    private List<Double> toScaleDenominators(List<Double> resolutions, Unit unit) {
        List<Double> result = Lists.newArrayList();
        // Stores the reciprocal of the scale TileTool gives at a fixed 96 dpi, independent of the
        // dpi field.
        resolutions.stream().forEach(value -> result.add(1 / TileTool.resolutionToScale(value, 96d, unit)));
        return result;
    }

    /**
     * Merges the layers' supported resolutions without near-duplicates and sorts them largest
     * first, the order pickResolution scans. Each value is checked only against values already
     * merged from earlier layers, so repeats within a single layer's own list are kept.
     */
    private List<Double> collectResolutions(List<String> layerIds) {
        List<Double> allResolutions = Lists.newArrayList();
        for (String layerId : layerIds) {
            List<Double> resolutions = readerSet.supportResolutions(layerId);
            // An empty list adds nothing on either branch.
            if (resolutions.size() == 0) {
                allResolutions.addAll(resolutions);
            } else {
                //浮点数存在精度丢失问题，这里比较时需要按照精度去判断是否相等
                allResolutions.addAll(resolutions.stream().filter(r -> !containsResolution(r, allResolutions)).collect(Collectors.toList()));
            }
        }
        allResolutions.sort(Collections.reverseOrder());
        return allResolutions;
    }

    private boolean containsResolution(double r, List<Double> allResolutions) {
        // Tolerance for treating two resolutions as equal; for example, 0.5 and 0.500000001 match.
        double e = 1e-8;
        Optional<Double> first = allResolutions.stream().filter(s -> Math.abs(r - s) <= e).findFirst();
        return first.isPresent();
    }

    /**
     * Unions the default bounds of the ids whose bounds are not null; if none have bounds, the
     * result is a zero rectangle at the origin.
     */
    private Rectangle2D unionBounds(List<String> layerIds) {
        List<Rectangle2D> bounds = Lists.newArrayList();
        for (String layerId : layerIds) {
            Rectangle2D imageBounds = readerSet.getDefaultBounds(layerId);
            if (imageBounds != null) {
                bounds.add(imageBounds);
            }
        }
        if (bounds.size() > 0) {
            Rectangle2D[] bbs = new Rectangle2D[bounds.size()];
            bounds.toArray(bbs);
            return Rectangle2D.union(bbs);
        }
        return new Rectangle2D(0, 0, 0, 0);

    }

    private boolean hasAnyLayer(List<String> layerIds) {
        List<String> allNames = readerSet.getLayerNames();
        for (String layerId : layerIds) {
            if (allNames.contains(layerId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty or null WKT falls back to WGS 1984.
     */
    private PrjCoordSys getCoordSys(String layerName) {
        String datasetWKT = readerSet.getWKT(layerName);
        if(StringUtils.isEmpty(datasetWKT)){
            return PrjCoordSysConversionTool.getWGS1984();
        }
        return PrjCoordSysConversionTool.parseWKT(datasetWKT);
    }

    /**
     * Each default setting is single-version, lists one layer id and uses that id as its map name.
     */
    private GeotrellisMapSetting[] createDefaultSettings(List<String> layerNames) {
        GeotrellisMapSetting[] settings = new GeotrellisMapSetting[layerNames.size()];
        for (int i = 0; i < layerNames.size(); i++) {
            String layerName = layerNames.get(i);
            GeotrellisMapSetting setting = new GeotrellisMapSetting();
            setting.setEnableMultiVersion(false);
            setting.setLayerIds(Lists.newArrayList(layerName));
            setting.setMapName(layerName);
            settings[i] = setting;
        }
        return settings;

    }

    /**
     * Takes the resolution at which the extent fits in one tile, the larger of width and height
     * per pixel. For example, a 1000 by 512 extent over 256-pixel tiles gives 3.906 and 2, so
     * 3.906 is snapped.
     */
    private double computeResolution(Rectangle2D extent, double[] resolutions) {
        double x = extent.width() / tileWidth;
        double y = extent.height() / tileHeight;
        double resolution = x > y ? x : y;
        return pickResolution(resolution, resolutions);
    }

    /**
     * Returns the first resolution strictly below the wanted value, scanning from index 0, or the
     * last entry if none is below; it needs at least one entry. For example, [8, 4, 2, 1] gives 2
     * for 3, 4 for 8, 8 for 10, and 1 for 0.5.
     */
    private double pickResolution(Double wantedResolution,double[] resolutions){
        for (int i = 0; i < resolutions.length; i++) {
            if (wantedResolution > resolutions[i]) {
                return resolutions[i];
            }
        }
        return resolutions[resolutions.length - 1];
    }

    /**
     * A maxZoom of zero or less keeps one scale per resolution; a larger maxZoom pads by doubling
     * the previous scale, and a smaller one truncates. For example, scales s0, s1, s2 with maxZoom
     * 5 give s0, s1, s2, 2·s2, 4·s2; a null maxZoom throws on unboxing.
     */
    protected double[] computeVisableScales(double[] resolutions, Unit coordUnit, Integer maxZoom) {
        int visableLength = maxZoom <= 0 ? resolutions.length : maxZoom;
        double[] visableScales = new double[visableLength];
        if (visableLength > resolutions.length) {
            for (int i = 0; i < resolutions.length; i++) {
                visableScales[i] = TileTool.resolutionToScale(resolutions[i], dpi, coordUnit);
            }
            for (int i = resolutions.length; i < visableLength; i++) {
                visableScales[i] = visableScales[i - 1] * 2;
            }
        } else {
            for (int i = 0; i < visableLength; i++) {
                visableScales[i] = TileTool.resolutionToScale(resolutions[i], dpi, coordUnit);
            }
        }
        return visableScales;
    }
}
