/*
 * Describes sixteen map names and turns each into a map parameter, a zoom table and WMTS tile
 * requests. The names are eight Tianditu layer codes, each in a geographic form and in a Web
 * Mercator form marked by a resource-defined suffix. initDefaultMapParameter must run first: it
 * fills the level table, the per-name level ranges and the name-to-code map that the resolution,
 * scale, level and URL methods all read. A tile request goes from its resolution to a level
 * through getLevel, then to a URL built from a random or configured host, the layer code, the
 * level, row and column, and an optional key. Tile bytes are fetched through the inherited
 * getImageBySendURL, with a fallback image for missing vector tiles.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.FillGradientMode;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.TiandituLayer;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.spi.ServiceRuntimeException;
import com.torrerio.services.components.spi.TiledMapProviderBase;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Reference;

/**
 * 天地图地图提供者类。用于将天地图实时获取的切片转换成地图。
 *
 */
public class TiandituMapProvider extends RemoteTileProviderBase {
    /**
     * Resolutions in degrees closer than this count as equal in getLevel; at level 18 neighbouring
     * geographic resolutions differ by about 5.4e-6, over five times this tolerance, so the match
     * stays unique.
     */
    private static final double DEGREE_TOLERANCE = 0.000001d;

    /**
     * Tolerance in meters for Web Mercator resolutions; the finest level's resolution is about
     * 0.597 m, far larger than this, so each level matches only itself.
     */
    private static final double METER_TOLERANCE = 0.01;

    /**
     * Supplies the localized map names and log messages; the names below are read once when the
     * class loads and then serve as keys everywhere.
     */
    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.providers.TiandituMapProviderResource");

    /**
     * One entry per level from 2 to 18, in order, so the entry for level n sits at index n - 2;
     * stays null until initLODInfos runs.
     */
    private List<LODInfo> lodInfos;

    /**
     * Image fetched in place of a vector tile that the service reports as not found.
     */
    private static final String NOT_FOUND_IMAGE_URL = "http://api.tianditu.com/img/vec404.png";

    /**
     * Each display name from the resource bundle is at once the map name, the key in levelRanges
     * and layerCodes, and an entry in the supported list.
     */
    private static final String vecCName = resourceManager.getMessage("VEC_C");

    private static final String vecWName = resourceManager.getMessage("VEC_W");

    private static final String cvaCName = resourceManager.getMessage("CVA_C");

    private static final String cvaWName = resourceManager.getMessage("CVA_W");

    private static final String evaCName = resourceManager.getMessage("EVA_C");

    private static final String evaWName = resourceManager.getMessage("EVA_W");

    private static final String imgCName = resourceManager.getMessage("IMG_C");

    private static final String imgWName = resourceManager.getMessage("IMG_W");

    private static final String ciaCName = resourceManager.getMessage("CIA_C");

    private static final String ciaWName = resourceManager.getMessage("CIA_W");

    private static final String eiaCName = resourceManager.getMessage("EIA_C");

    private static final String eiaWName = resourceManager.getMessage("EIA_W");

    private static final String terCName = resourceManager.getMessage("TER_C");

    private static final String terWName = resourceManager.getMessage("TER_W");

    private static final String ctaCName = resourceManager.getMessage("CTA_C");

    private static final String ctaWName = resourceManager.getMessage("CTA_W");

    /**
     * Suffix marking a Web Mercator map name; every projection choice in this class is a suffix
     * test against it.
     */
    private static final String wSuffix = resourceManager.getMessage("_W");

    /**
     * Lowest level in the table; getResolutions and getScales subtract 2 to get a list index,
     * which matches this value.
     */
    private static final int minLevel = 2;

    /**
     * Top level for the ter and cta layers, whose ranges stop here instead of at maxLevel.
     */
    private static final int terrainMaxLevel = 14;

    /**
     * Highest level; initLODInfos builds one entry per level up to and including it.
     */
    private static final int maxLevel = 18;

    /**
     * Map name to an inclusive {start, end} level pair.
     */
    private Map<String, int[]> levelRanges = null;

    /**
     * Map name to the service code used in the tile URL, such as vec_c; the code also feeds the
     * LAYER and TILEMATRIXSET parameters.
     */
    private Map<String, String> layerCodes = null;

    /**
     * Optional key appended as tk to each tile URL and masked in logs; when blank, no key is sent.
     */
    private String apiKey;

    /**
     * Reuses an existing map if present and overwrites the same sixteen entries, so a repeat call
     * changes nothing.
     */
    private void initLayerCodes() {
        if (layerCodes == null) {
            layerCodes = new HashMap<String, String>();
        }
        layerCodes.put(vecCName, "vec_c");
        layerCodes.put(vecWName, "vec_w");
        layerCodes.put(cvaCName, "cva_c");
        layerCodes.put(cvaWName, "cva_w");

        layerCodes.put(evaCName, "eva_c");
        layerCodes.put(evaWName, "eva_w");

        layerCodes.put(imgCName, "img_c");
        layerCodes.put(imgWName, "img_w");

        layerCodes.put(ciaCName, "cia_c");
        layerCodes.put(ciaWName, "cia_w");

        layerCodes.put(eiaCName, "eia_c");
        layerCodes.put(eiaWName, "eia_w");

        layerCodes.put(terCName, "ter_c");
        layerCodes.put(terWName, "ter_w");

        layerCodes.put(ctaCName, "cta_c");
        layerCodes.put(ctaWName, "cta_w");
    }

    /**
     * 初始化地图提供者支持的地图名称，返回当前提供者支持的所有地图名称。
     *
     * @return 支持的所用地图名称列表。
     */
    @Override
    protected List<String> initSupportedMapNames() {
        // This order is the order in which initDefaultMapParameter builds parameters; only the
        // returned names get parameters.
        List<String> supportedMapNames = new ArrayList<String>();
        supportedMapNames.add(vecCName);
        supportedMapNames.add(vecWName);

        supportedMapNames.add(cvaCName);
        supportedMapNames.add(cvaWName);

        supportedMapNames.add(evaCName);
        supportedMapNames.add(evaWName);

        supportedMapNames.add(imgCName);
        supportedMapNames.add(imgWName);

        supportedMapNames.add(ciaCName);
        supportedMapNames.add(ciaWName);

        supportedMapNames.add(eiaCName);
        supportedMapNames.add(eiaWName);

        supportedMapNames.add(terCName);
        supportedMapNames.add(terWName);

        supportedMapNames.add(ctaCName);
        supportedMapNames.add(ctaWName);
        return supportedMapNames;
    }

    // "vec_c": [2, 18],
    // "vec_w": [2, 18],
    // "cva_c": [2, 18],
    // "cva_w": [2, 18],
    // "eva_c": [2, 18],
    // "eva_w": [2, 18],
    // "img_c": [2, 18],
    // "img_w": [2, 18],
    // "cia_c": [2, 18],
    // "cia_w": [2, 18],
    // "eia_c": [2, 18],
    // "eia_w": [2, 18],
    // "ter_c": [2, 14],
    // "ter_w": [2, 14],
    // "cta_c": [2, 14],
    // "cta_w": [2, 14]
    private void initLevelRanges() {
        // Like initLayerCodes, a second call just rewrites the same entries; the ranges listed
        // above are what this produces.
        if (levelRanges == null) {
            levelRanges = new HashMap<String, int[]>();
        }
        levelRanges.put(vecCName, new int[]{minLevel, maxLevel});
        levelRanges.put(vecWName, new int[]{minLevel, maxLevel});

        levelRanges.put(cvaCName, new int[]{minLevel, maxLevel});
        levelRanges.put(cvaWName, new int[]{minLevel, maxLevel});

        levelRanges.put(evaCName, new int[]{minLevel, maxLevel});
        levelRanges.put(evaWName, new int[]{minLevel, maxLevel});

        levelRanges.put(imgCName, new int[]{minLevel, maxLevel});
        levelRanges.put(imgWName, new int[]{minLevel, maxLevel});

        levelRanges.put(ciaCName, new int[]{minLevel, maxLevel});
        levelRanges.put(ciaWName, new int[]{minLevel, maxLevel});

        levelRanges.put(eiaCName, new int[]{minLevel,maxLevel});
        levelRanges.put(eiaWName, new int[]{minLevel, maxLevel});

        levelRanges.put(terCName, new int[]{minLevel, terrainMaxLevel});
        levelRanges.put(terWName, new int[]{minLevel, terrainMaxLevel});

        levelRanges.put(ctaCName, new int[]{minLevel, terrainMaxLevel});
        levelRanges.put(ctaWName, new int[]{minLevel, terrainMaxLevel});
    }

    /**
     * Takes the key at construction; initDefaultMapParameter reads it again from the setting, so
     * both paths end with the same value.
     */
    public TiandituMapProvider(TiandituMapProviderSetting mapProviderSetting) {
        super(mapProviderSetting);
        this.apiKey = mapProviderSetting.getKey();
    }

    /**
     * Leaves apiKey null until initDefaultMapParameter finds a setting.
     */
    public TiandituMapProvider() {
        super();
    }

    /**
     * 初始化当前地图提供者支持的所有"地图名称--地图参数"对。
     *
     * @return 支持的地图名与各地图地图参数对。
     */
    @Override
    protected Map<String, MapParameter> initDefaultMapParameter() {
        // These three must run before the loop, because getSupportResolutions and getSupportScales
        // throw while lodInfos is null and read levelRanges for each name.
        this.initLODInfos();
        this.initLevelRanges();
        this.initLayerCodes();
        List<String> mapNames = this.initSupportedMapNames();
        Map<String, MapParameter> mapParameters = new HashMap<String, MapParameter>();

        double resolution;
        double scale = 0;
        MapParameter mapParameter;
        Point2D center;
        Style backgroundStyle;

        // Without a setting, caching defaults to on and the key stays as the constructor left it.
        TiandituMapProviderSetting mapProviderSetting = (TiandituMapProviderSetting) getMapProviderSetting();
        boolean cacheEnabled = true;
        if (mapProviderSetting != null) {
            cacheEnabled = mapProviderSetting.getCacheEnabled();
            this.apiKey = mapProviderSetting.getKey();
        }

        for (String mapName : mapNames) {
            mapParameter = new MapParameter();

            backgroundStyle = new Style();
            backgroundStyle.fillGradientMode = FillGradientMode.NONE;
            mapParameter.backgroundStyle = backgroundStyle;
            mapParameter.name = mapName;

            // One suffix test picks the coordinate unit, bounds and projection together, so the
            // three agree.
            boolean wFlag = this.endsWithWSuffix(mapName);
            Unit coordUnit = this.getCoordUnit(wFlag);// 使用的坐标单位

            mapParameter.coordUnit = coordUnit;
            mapParameter.distanceUnit = Unit.METER; // 距离单位是米
            mapParameter.viewer = new Rectangle(0, 0, 256, 256);
            Rectangle2D bound = this.getDefaultBounds(wFlag);
            mapParameter.bounds = bound;

            center = new Point2D(0d, 0d);
            mapParameter.center = center;
            // Width in map units of one 256-pixel tile at this map's coarsest level: for a Web
            // Mercator name 39135.758482010235 × 256 ≈ 10018754.17 m, for a geographic name
            // 0.3515625 × 256 = 90 degrees.
            resolution = getSupportResolutions(mapName)[0]*256;

            mapParameter.visibleScalesEnabled = true;
            double[] visibleScales = this.getSupportScales(mapName);
            mapParameter.visibleScales = visibleScales;

            // The first visible scale is the coarsest, matching the coarsest resolution used for
            // the view bounds.
            scale = visibleScales[0];
            mapParameter.scale = scale;
            // A square of that width centred on the origin: ±5009377.09 m for Web Mercator, or ±45
            // degrees for geographic maps.
            mapParameter.viewBounds = new Rectangle2D(center.x - resolution / 2, center.y - resolution / 2, center.x + resolution
                    / 2, center.y + resolution / 2);

            mapParameter.customEntireBoundsEnabled = false;
            mapParameter.description = "";

            // Web Mercator for suffixed names, otherwise the coordinate system with code 4490 from
            // the conversion tool.
            mapParameter.prjCoordSys = this.getPrjCoordSys(wFlag);
            mapParameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;

            mapParameter.cacheEnabled = cacheEnabled;

            // 初始化图层信息
            mapParameter.layers = new ArrayList<>();
            // 每个地图上添加一个图层
            TiandituLayer layer = new TiandituLayer();
            // The single layer carries the map's own name as name and caption, so each map
            // corresponds to one remote layer.
            layer.name = mapParameter.name;
            layer.caption = mapName;
            layer.bounds = new Rectangle2D(mapParameter.bounds);
            layer.description = "TianDiTu layer";
            layer.visible = true;
            mapParameter.layers.add(layer);
            // Keyed by name, so each supported name gets exactly one entry.
            mapParameters.put(mapParameter.name, mapParameter);
        }

        return mapParameters;
    }

    /**
     * 获取指定地图的切片原点
     *
     * @param mapName 地图名称
     * @return 切片原点
     */
    protected Point2D getOrigin(String mapName) {
        // Upper-left corner of the tile grid: the top-left of the Web Mercator square in meters,
        // or longitude -180, latitude 90 for geographic maps.
        if (endsWithWSuffix(mapName)) {
            return new Point2D(-20037508.3427892, 20037508.3427892);
        } else {
            return new Point2D(-180, 90.0);
        }
    }

    private Unit getCoordUnit(boolean wFlag) {
        if (wFlag) {
            return Unit.METER;
        } else {
            return Unit.DEGREE;
        }
    }

    private PrjCoordSys getPrjCoordSys(boolean wFlag) {
        if (wFlag) {
            return PrjCoordSysConversionTool.getWebMercator();
        } else {
            return PrjCoordSysConversionTool.getPrjCoordSys(4490);
        }
    }

    private Rectangle2D getDefaultBounds(boolean wFlag) {
        if (wFlag) {
            return new Rectangle2D(-20037508.3427892, -20037508.3427892, 20037508.3427892, 20037508.3427892);
        } else {
            return new Rectangle2D(-180, -90, 180, 90);
        }
    }

    /**
     * Case-sensitive match on the whole suffix read from resources.
     */
    private boolean endsWithWSuffix(String mapName) {
        if (mapName.endsWith(wSuffix)) {
            return true;
        }
        return false;
    }

    /**
     * 获取指定地图支持的分辨率。
     *
     * @param mapName 地图名称。
     * @return 地图支持的分辨率的列表。
     */
    public double[] getSupportResolutions(String mapName) {
        // Fails with the map name when called before initLODInfos has built the table.
        if (lodInfos == null) {
            throw new ServiceRuntimeException(mapName);
        }
        double[] resolutions;
        int startLevel = minLevel;
        int endLevel = minLevel;
        // An unknown name keeps start and end at minLevel, giving a one-element array holding the
        // level-2 resolution.
        int[] levelRange = levelRanges.get(mapName);
        if (levelRange != null && levelRange.length > 1) {
            startLevel = levelRange[0];
            endLevel = levelRange[1];
        }
        // For a ter or cta name (levels 2 to 14) this returns 13 values, in geographic form from
        // 0.3515625 down to 0.3515625 / 4096.
        resolutions = getResolutions(startLevel, endLevel, endsWithWSuffix(mapName));
        return resolutions;
    }

    /**
     * 获取指定范围的分辨率数组。
     *
     * @param startLevel 起始级别
     * @param endLevel   结束级别
     * @param wFlag      是否为球面墨卡托
     * @return 分辨率数组
     */
    private double[] getResolutions(int startLevel, int endLevel, boolean wFlag) {
        // The range is inclusive, so the length is end - start + 1; start - 2 turns a level into
        // its position in lodInfos, e.g. level 14 lands at index 12.
        double[] resolutions = new double[endLevel - startLevel + 1];
        int start = startLevel - 2;
        for (int i = 0; i < resolutions.length; i++, start++) {
            LODInfo lodInfo = lodInfos.get(start);
            if (wFlag) {
                resolutions[i] = lodInfo.resolutionW;
            } else {
                resolutions[i] = lodInfo.resolutionC;
            }
        }
        return resolutions;
    }

    /**
     * 获取特定地图所有级别的比例尺。
     *
     * @param mapName 地图名称。
     * @return 比例尺列表。
     */
    public double[] getSupportScales(String mapName) {
        // Same precondition and fallback as getSupportResolutions: before initLODInfos this
        // throws, and an unknown name yields only the level-2 scale.
        if (lodInfos == null) {
            throw new ServiceRuntimeException(mapName);
        }
        double[] scales;
        int startLevel = minLevel;
        int endLevel = minLevel;
        int[] levelRange = levelRanges.get(mapName);
        if (levelRange != null && levelRange.length > 1) {
            startLevel = levelRange[0];
            endLevel = levelRange[1];
        }
        // 这里不考虑是球面墨卡托还是经纬度，所以使用哪种比例尺都是无所谓的
        scales = this.getScales(startLevel, endLevel);

        return scales;
    }

    /**
     * 获取指定范围级别的比例尺数组。
     *
     * @param startLevel 起始级别
     * @param endLevel   结束级别
     * @return 比例尺数组
     */
    private double[] getScales(int startLevel, int endLevel) {
        // Each level has one scale shared by both projections, so no projection flag is needed;
        // for levels 2 to 18 the values rise from 6.760654286410621e-09 to about 4.43e-04.
        double[] scales = new double[endLevel - startLevel + 1];
        int start = startLevel - 2;
        for (int i = 0; i < scales.length; i++, start++) {
            LODInfo lodInfo = lodInfos.get(start);
            scales[i] = lodInfo.scale;
        }
        return scales;
    }

    /**
     * 判断分辨率是否相等，请注意设置精度范围
     *
     * @return 如果相等返回true,否则返回false
     */
    protected boolean isResolutionEquals(double resolution1, double resolution2, boolean wFlag) {
        // Strict less-than, so a difference exactly equal to the tolerance counts as unequal.
        if (wFlag) {
            return (Math.abs(resolution1 - resolution2) < METER_TOLERANCE);
        } else {
            return (Math.abs(resolution1 - resolution2) < DEGREE_TOLERANCE);
        }
    }

    /**
     * 根据瓦片在地图中的位置，分辨率和地图名信息获得瓦片图像的URL。
     *
     * @param mapName    瓦片所在的地图名。
     * @param colIndex   瓦片的列号。
     * @param rowIndex   瓦片的行号。
     * @param resolution 瓦片的分辨率。
     * @return 瓦片图像的URL。
     */
    protected String getTileImageUrl(String mapName, int colIndex, int rowIndex, double resolution) {

        StringBuilder getTileUrl = new StringBuilder();
        // 获取分辨率对应的级别
        int level = this.getLevel(resolution, endsWithWSuffix(mapName));

        String servicesUrl = null;
        // A configured URL replaces the random host choice; with no setting or an empty URL, a
        // random host is used.
        TiandituMapProviderSetting mapProviderSetting = (TiandituMapProviderSetting) getMapProviderSetting();
        if (mapProviderSetting != null) {
            servicesUrl = mapProviderSetting.getServicesUrl();
        }
        String urlPattern;
        if (servicesUrl == null || servicesUrl.length() <= 0) {
            // 随机获取地址
            urlPattern = this.randomServiceHost();;
        } else {
            int lastIndex = -1;
            if (servicesUrl.contains("?")) {
                lastIndex = servicesUrl.lastIndexOf('?');
                servicesUrl = servicesUrl.substring(0, lastIndex);
            }
            urlPattern = servicesUrl.trim();
        }
        // mapName must be a supported name; its code drives both the path segment and the query
        // values.
        String layerCode = layerCodes.get(mapName);
        getTileUrl.append(urlPattern);
        getTileUrl.append("/");
        getTileUrl.append(layerCode);
        getTileUrl.append("/");
        getTileUrl.append("wmts?SERVICE=WMTS");
        getTileUrl.append("&REQUEST=GetTile");
        getTileUrl.append("&VERSION=1.0.0");
        getTileUrl.append("&LAYER=");
        // For vec_c, LAYER becomes vec (the code minus its last two characters) and TILEMATRIXSET
        // becomes c (its last character).
        getTileUrl.append(layerCode.substring(0, layerCode.length() - 2));
        getTileUrl.append("&STYLE=default");
        getTileUrl.append("&TILEMATRIXSET=");
        getTileUrl.append(layerCode.substring(layerCode.length() - 1));
        getTileUrl.append("&TILEMATRIX=");
        // A resolution matching no level puts -1 here; for a geographic map, 0.087890625 gives
        // level 4, so column 5, row 3 yields
        // .../vec_c/wmts?...&TILEMATRIX=4&TILEROW=3&TILECOL=5&FORMAT=tiles.
        getTileUrl.append(level);
        getTileUrl.append("&TILEROW=");
        getTileUrl.append(rowIndex);
        getTileUrl.append("&TILECOL=");
        getTileUrl.append(colIndex);
        getTileUrl.append("&FORMAT=tiles");
        // The key is appended only when non-blank; otherwise the request has no tk parameter.
        if (StringUtils.isNotBlank(apiKey)) {
            getTileUrl.append("&tk=").append(apiKey);
        }
        return new Reference(getTileUrl.toString()).toString();
    }

    /**
     * nextInt(8) yields 0 to 7, so requests spread over hosts t0 through t7; a new Random is made
     * per call.
     */
    private String randomServiceHost(){
        String host = "http://t" + new Random().nextInt(8) + ".tianditu.gov.cn";
        return host;
    }

    /**
     * 通过分辨率计算级别
     *
     * @param resolution 分辨率
     * @param wFlag      是否为球面墨卡托
     * @return 级别，未找到时返回-1
     */

    protected int getLevel(double resolution, boolean wFlag) {
        // Linear search over levels 2 to 18 in order; the first entry within tolerance wins, and
        // -1 remains when none matches.
        int level = -1;
        for (LODInfo lodInfo : lodInfos) {
            if (wFlag) {
                if (this.isResolutionEquals(lodInfo.resolutionW, resolution, true)) {
                    level = lodInfo.level;
                    break;
                }
            } else {
                if (this.isResolutionEquals(lodInfo.resolutionC, resolution, false)) {
                    level = lodInfo.level;
                    break;
                }
            }
        }
        return level;
    }

    /**
     * 初始化分辨率，比例尺，级别列表
     *
     * @return 总是返回true
     */
    protected boolean initLODInfos() {
        // Replaces any previous list, so repeated calls rebuild the table instead of appending to
        // it.
        this.lodInfos = new ArrayList<TiandituMapProvider.LODInfo>();
        double resolutionC = 0.35156249999999994;
        double resolutionW = 39135.758482010235;
        double scale = 6.760654286410621e-09;
        int startLevel = minLevel;
        LODInfo lodInfo;
        // 17 iterations, levels 2 to 18; each step halves both resolutions and doubles the scale,
        // so level 3 has about 0.17578125 degrees and 19567.88 m.
        for (int i = startLevel; i < maxLevel + 1; i++) {
            lodInfo = new LODInfo();
            lodInfo.resolutionC = resolutionC;
            lodInfo.resolutionW = resolutionW;
            lodInfo.scale = scale;
            lodInfo.level = i;
            lodInfos.add(lodInfo);
            resolutionC = resolutionC / 2;
            resolutionW = resolutionW / 2;
            scale = scale * 2;
        }

        return true;
    }

    /**
     * One row of the zoom table: a level, its scale, and the resolution for the geographic (C) and
     * Web Mercator (W) grids.
     */
    private static class LODInfo {
        public int level;

        public double scale;

        public double resolutionC;

        public double resolutionW;
    }

    /**
     * 获取地图支持的图片格式
     *
     * @param mapName 地图名称
     * @return 图片格式
     */
    @Override
    public OutputFormat[] getSupportImageFormat(String mapName) {
        // 天地图只支持图片
        return new OutputFormat[]{OutputFormat.PNG, OutputFormat.JPG};
    }

    /**
     * 获取瓦片图像的URL。
     *
     * @return 瓦片图像的URL。
     */
    @Override
    protected String getTileImageUrl(TiledMapProviderBase.TileImageParameter tileParam) {
        // The tile parameter's x is the column and y the row.
        return this.getTileImageUrl(tileParam.mapName, tileParam.x, tileParam.y, tileParam.resolution);
    }

    /**
     * 根据瓦片图像的URL，获得瓦片图像的二进制
     *
     * @param tileParam 表示瓦片参数的类。
     * @return 瓦片图像的二进制数组。
     */
    @Override
    protected byte[] getTileImage(TiledMapProviderBase.TileImageParameter tileParam) {
        // Built once and captured by the fallback below, which inspects it after a failed fetch.
        final String tileUrl = this.getTileImageUrl(tileParam.mapName, tileParam.x, tileParam.y, tileParam.resolution);
        // 日志中隐藏密钥
        String loggedUrl = StringUtils.isNotBlank(apiKey) ? tileUrl.replace(apiKey, "******") : tileUrl;
        // The logged URL has each occurrence of the key replaced by asterisks; the request itself
        // still uses the full URL.
        logger.debug(resourceManager.getMessage("GetTileAndUrrlIs", loggedUrl));
        // Failures go to the callback instead of propagating, and its return value becomes the
        // tile result.
        return this.getImageBySendURL(tileUrl, new GetDefaultImageWhenException() {
            @Override
            public byte[] doGet(Exception e) {
                // Only a not-found error on a URL containing "vec" after its first character gets
                // the placeholder image; every other failure yields null.
                if (e instanceof FileNotFoundException && tileUrl.indexOf("vec") >= 1) {
                    return getImageBySendURL(NOT_FOUND_IMAGE_URL);// 当前位置找不到对应的切片
                } else {
                    return null;
                }
            }
        });
    }

    @Override
    protected boolean cacheEnabled() {
        // Read from the setting on every call, so a later change to the setting's flag applies
        // here, while each mapParameter.cacheEnabled keeps the value captured at init.
        TiandituMapProviderSetting setting = (TiandituMapProviderSetting) getMapProviderSetting();
        return setting.getCacheEnabled();
    }
}
