/*
 * Serves map tiles from a remote tile service through URL templates, and answers keyword queries
 * by handing them to BaiduMapQueryOperation. initFromSetting must run first, either from the
 * setting constructor or lazily from initSupportedMapNames. It builds the shared state: the LOD
 * list, the name-to-template table and the query operation. initDefaultMapParameter then describes
 * each named map in Web Mercator using that LOD list. getTileImage turns a tile request into a URL
 * through buildTileUrl and downloads the bytes, which the static converter decodes into an image.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.BaiduMapLayer;
import com.torrerio.services.components.commontypes.FillGradientMode;
import com.torrerio.services.components.commontypes.KeywordsQueryParameterSet;
import com.torrerio.services.components.commontypes.LODInfo;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.KeywordsQueryable;
import com.torrerio.services.components.spi.ServiceRuntimeException;
import com.torrerio.services.components.spi.TiledMapProviderBase;
import com.torrerio.services.util.ImageUtil;
import com.torrerio.services.util.LODUtils;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ##百度地图服务地图提供者<br/>
 * <p>
 * BaiduMapProvider 通过地图 URL 模板，把远程服务器上的地图瓦片代理输出。<br/>
 * 默认支持百度电子地图、百度影像地图、百度影像标注地图，以及关键字查询。<br/>
 * 1. 支持本地缓存，默认启用。<br/>
 * 2. 配置了 mapUrl 时，只使用该地址对应的一幅地图。<br/>
 * 3. 使用 WebMercator 投影。
 * </p>
 *
 */
public class BaiduMapProvider extends RemoteTileProviderBase implements Disposable, KeywordsQueryable {
    /**
     * Shared by every instance; a decoding failure is logged at debug level and gives null instead
     * of an exception.
     */
    private static final TiledMapProviderBase.TileDataConverter tileDataConverter = new TiledMapProviderBase.TileDataConverter() {

        @Override
        public BufferedImage convert(byte[] data) {
            BufferedImage image = null;

            try {
                image = ImageUtil.getBufferedImageFromInputStream(data, true);
            } catch (IOException e) {
                logger.debug(e.getMessage(), e);
                image = null;
            }

            return image;
        }

        // The resize flag is ignored, so decoding is the same as in the single-argument form.
        public BufferedImage convert(byte[] data, boolean resizeResolution) {
            return this.convert(data);
        }

    };
    /**
     * Absolute tolerance used both to match a resolution to an LOD level and in
     * isResolutionEquals.
     */
    private static final double resolutionTolerance = 0.01;
    
    /**
     * Built by buildLODInfos during initFromSetting; until then it is null and the resolution and
     * scale getters throw.
     */
    private List<LODInfo> lodInfos;
    /**
     * Maps each supported map name to its tile URL template, which still holds the {x}, {y} and
     * {z} placeholders and possibly {random}.
     */
    private Map<String, String> mapUrls;

    /**
     * Lets initSupportedMapNames run initFromSetting lazily when the no-argument constructor
     * skipped it.
     */
    private boolean initialized = false;
    private BaiduMapQueryOperation queryOperation = null;

    /**
     * Leaves all state unset; initFromSetting runs later, from initSupportedMapNames.
     */
    public BaiduMapProvider() {
    }

    public BaiduMapProvider(BaiduMapProviderSetting setting) {
        super(setting);
        initFromSetting();
    }

    /**
     * Builds one MapParameter per supported name with identical Web Mercator geometry; only the
     * name differs between entries. initSupportedMapNames is called first because it may trigger
     * initFromSetting, which fills the lodInfos that the scale and resolution lookups below need.
     */
    @Override
    protected Map<String, MapParameter> initDefaultMapParameter() {
        BaiduMapProviderSetting setting = (BaiduMapProviderSetting)this.getMapProviderSetting();
        boolean cacheEnabled = setting.getCacheEnabled();

        Map<String, MapParameter> returnValue = new HashMap<String, MapParameter>();
        List<String> supportedMapNames = this.initSupportedMapNames();
        String name = null;
        for (int i = 0; i < supportedMapNames.size(); i++) {
            name = supportedMapNames.get(i);
            MapParameter mapParam = new MapParameter();
            Style backgroundStyle = new Style();
            backgroundStyle.fillGradientMode = FillGradientMode.NONE;
            mapParam.backgroundStyle = backgroundStyle;
            mapParam.name = name;
            mapParam.prjCoordSys = PrjCoordSysConversionTool.getWebMercator();
            mapParam.coordUnit = mapParam.prjCoordSys.coordUnit;
            mapParam.distanceUnit = Unit.METER;
            mapParam.viewer = new Rectangle(0, 0, 256, 256);
            mapParam.bounds = new Rectangle2D(-20037508.3427892,-20037508.3427892,20037508.3427892,20037508.3427892); // 地图范围
            mapParam.center = mapParam.bounds.center();
            mapParam.visibleScalesEnabled = true;
            mapParam.visibleScales = this.getVisibleScales(name);
            // The first visible scale becomes the initial scale, matching the first resolution
            // used for viewBounds below.
            mapParam.scale = mapParam.visibleScales[0];
            double[] resolutions = this.getSupportResolutions(name);

            // 初始化 viewBounds
            double width = resolutions[0] * 256;
            // The initial view is one 256-pixel tile wide at the first resolution and is centered
            // on the bounds center; with a resolution of 1 the width is 256, so the view spans 128
            // units on each side of the center.
            Point2D center = mapParam.center;
            mapParam.viewBounds = new Rectangle2D(center.x - width / 2, center.y - width / 2, center.x + width / 2, center.y + width / 2);  //地图视图范围
            mapParam.customEntireBoundsEnabled = false;
            mapParam.description = "";
            mapParam.rectifyType = RectifyType.BYCENTERANDMAPSCALE;

            // 是否支持缓存
            mapParam.cacheEnabled = cacheEnabled;

            // 设置 layers 信息
            mapParam.layers = new ArrayList<>();
            // A single base layer covers the full map bounds; it is named after the map and gets
            // its own copy of the bounds rectangle.
            BaiduMapLayer baseLayer = new BaiduMapLayer();
            baseLayer.name = mapParam.name;
            baseLayer.caption = baseLayer.name;
            baseLayer.bounds = new Rectangle2D(mapParam.bounds);
            baseLayer.visible = true;
            mapParam.layers.add(baseLayer);

            returnValue.put(name, mapParam);
        }
        return returnValue;
    }

    /**
     * Names come from the mapUrls keys and are sorted so the order is stable; with the three
     * built-in templates the order is normal, satellite, satelliteStreet.
     */
    @Override
    protected List<String> initSupportedMapNames() {
        if (!initialized) {
            initFromSetting();
        }
        List<String> names = new ArrayList<String>();
        names.addAll(mapUrls.keySet());
        Collections.sort(names);
        return names;
    }

    /**
     * The map name is ignored, because every map shares the one query operation created in
     * initFromSetting.
     */
    @Override
    public QueryResult queryByKeywords(String mapName,
            KeywordsQueryParameterSet keywordsParam) {
        return queryOperation.queryByKeywords(keywordsParam.keywords,
                keywordsParam.queryOption);
    }

    /**
     * Closes the query operation's HTTP client after the base class has released its own
     * resources.
     */
    @Override
    public void dispose() {
        super.dispose();
        if (queryOperation != null) {
            queryOperation.dispose();
        }
    }

   
    /**
     * Rebuilds the LOD list, the query operation and the map URL table from
     * the current setting.
     */
    private void initFromSetting(){

        // LOD levels are built first, so the resolution and scale lookups work even when the
        // method returns early for a custom URL.
        buildLODInfos();
        String normalTileUrl = normalTileUrlTemplate;
        String satelliteTileUrl = satelliteTileUrlTemplate;
        String satelliteStreetTileUrl = satelliteStreetTileUrlTemplate;
        mapUrls = new HashMap<String, String>();
        BaiduMapProviderSetting setting = getBaiduSetting();
        // Each call creates a fresh query operation from the setting's current query
        // configuration.
        queryOperation = new BaiduMapQueryOperation(setting.getQuerySetting());
        String mapName = setting.getMapName();
        String urlTemplate = setting.getMapUrl();
        // A non-blank mapUrl takes precedence: only that one template is registered, under mapName
        // or a fixed default name when mapName is blank, and the map page is never fetched.
        if(StringUtils.isNotBlank(urlTemplate)) {
            if(StringUtils.isBlank(mapName)) {
                mapName = "baidu";
            }
            mapUrls.put(mapName, urlTemplate);
            initialized = true;
            return;
        }
        String mapPage = baiduPageUrl;
        // Fetches the map page HTML, whose embedded configuration supplies the current update
        // dates and versions for the three built-in templates.
        String html = getContent(mapPage, "GET", 3);
        // When the page has no content, fixed fallback values fill the date and version
        // placeholders.
        if (StringUtils.isBlank(html)) {
            normalTileUrl = normalTileUrl.replace(updateDatePlaceholder, "20140801");
            satelliteTileUrl = satelliteTileUrl.replace(updateDatePlaceholder, "20140729").replace(
                    versionPlaceholder, "009");
            satelliteStreetTileUrl = satelliteStreetTileUrl.replace(updateDatePlaceholder, "20140801").replace(
                    versionPlaceholder, "032");
        } else {
            // Spaces are stripped before matching. The greedy [\w\W]* captures everything after
            // window.TVC= up to the last window.G_POC, and that text is parsed as a JSON object.
            Pattern pattern = Pattern.compile("window.TVC=([\\w\\W]*)window.G_POC");
            html = html.replaceAll(" ", "");
            Matcher matcher = pattern.matcher(html);
            // If the pattern is not found, the same fixed dates and versions fill the placeholders.
            if (matcher.find()) {
                JSONObject tvcObj;
                try{
                    tvcObj = new JSONObject(matcher.group(1));
                }
                catch (JSONException e){
                    logger.warn(e.getMessage());
                    // If parsing fails an empty object is used, so getDituValue returns empty
                    // strings and the placeholders are replaced with nothing.
                    tvcObj = new JSONObject();
                }
                normalTileUrl = normalTileUrl
                        .replace(updateDatePlaceholder, getDituValue(tvcObj, normalMapKey, "updateDate"));
                satelliteTileUrl = satelliteTileUrl
                        .replace(updateDatePlaceholder, getDituValue(tvcObj, satelliteMapKey, "updateDate"))
                        .replace(versionPlaceholder, getDituValue(tvcObj, satelliteMapKey, "version"));
                satelliteStreetTileUrl = satelliteStreetTileUrl
                        .replace(updateDatePlaceholder, getDituValue(tvcObj, satelliteStreetMapKey, "updateDate"))
                        .replace(versionPlaceholder, getDituValue(tvcObj, satelliteStreetMapKey, "version"));
            } else {
                normalTileUrl = normalTileUrl.replace(updateDatePlaceholder, "20140801");
                satelliteTileUrl = satelliteTileUrl.replace(updateDatePlaceholder, "20140729").replace(
                        versionPlaceholder, "009");
                satelliteStreetTileUrl = satelliteStreetTileUrl.replace(updateDatePlaceholder, "20140801").replace(
                        versionPlaceholder, "032");
            }
        }

        // The three built-in map names are registered only on the page-based path, each with its
        // placeholders filled.
        mapUrls.put(normalMapKey, normalTileUrl);
        mapUrls.put(satelliteMapKey, satelliteTileUrl);
        mapUrls.put(satelliteStreetMapKey, satelliteStreetTileUrl);
        initialized = true;
    }
    

    /**
     * Reads json.ditu.<mapType>.<property> as a string and returns an empty string when any level
     * is missing or a JSON error occurs; for example, mapType "satellite" with property "version"
     * reads ditu.satellite.version.
     */
    private String getDituValue(JSONObject json, String mapType, String property) {
        try {
            return json.has("ditu") && json.getJSONObject("ditu").has(mapType)
                    && json.getJSONObject("ditu").getJSONObject(mapType).has(property) ? json.getJSONObject("ditu")
                    .getJSONObject(mapType).getString(property) : "";
        } catch (JSONException e) {
            logger.error(e.getMessage());
            return "";
        }
    }

    /**
     * Makes at most three attempts, because the post-increment check lets i reach 1, 2 and 3. A
     * malformed URL, or any IOException whose cause is not a ConnectException, ends the loop at
     * once, so the method returns null when no attempt succeeds.
     */
    @Override
    protected byte[] getTileImage(TiledMapProviderBase.TileImageParameter tileImageParameter) {
        byte[] result = null;
        int i = 0;
        while (result == null && i++ < 3) {
            try {
                // The tile URL passes through Tool.setProxyRequestParameter before the connection
                // is opened; connect and read timeouts are 30 seconds each.
                URL url = new URL(Tool.setProxyRequestParameter(getTileImageUrl(tileImageParameter)));
                URLConnection connection = url.openConnection();
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                result = IOUtils.toByteArray(connection.getInputStream());
            } catch (MalformedURLException e) {
                logger.error(e.getMessage(), e);
                break;
            } catch (IOException e) {
                if (!(e.getCause() instanceof ConnectException)) {
                    break;
                }
            }
        }
        return result;
    }

    @Override
    protected TiledMapProviderBase.TileDataConverter getTileDataConverter() {
        return tileDataConverter;
    }

    @Override
    protected String getTileImageUrl(TiledMapProviderBase.TileImageParameter tileImageParameter) {
        return this.buildTileUrl(tileImageParameter.mapName, tileImageParameter.x, tileImageParameter.y,
                tileImageParameter.resolution);
    }

    /**
     * Fills one template for one tile. A map name with no template makes url null, so the contains
     * call throws.
     */
    private String buildTileUrl(String name, int x, int y, double resolution) {
        String url = mapUrls.get(name);
        if (url.contains(randomPlaceholder)) {
            // {random} becomes a single digit from 0 to 9, because the upper bound of nextInt is
            // exclusive.
            url = url.replace(randomPlaceholder, String.valueOf(RandomUtils.nextInt(0, 10)));
        }
        int level = this.getLodLevel(resolution);
        // Rows are flipped: row 0 becomes -1, row 4 becomes -5 and row -3 becomes 2.
        y = -(y + 1);
        // 负号以 "M" 表示
        String xStr=String.valueOf(x).replace("-", "M");
        String yStr=String.valueOf(y).replace("-", "M");
        return url.replace("{x}", xStr).replace("{y}",
                yStr).replace("{z}", String.valueOf(level));
    }

    /**
     * The level lookup is handed to LODUtils with the same 0.01 tolerance.
     */
    private int getLodLevel(double resolution) {
        return LODUtils.getLevel(lodInfos, resolution, resolutionTolerance);
    }

    /**
     * Reads the flag from the setting on every call, so a later setCacheEnabled takes effect here.
     */
    protected boolean cacheEnabled() {
        return ((BaiduMapProviderSetting)getMapProviderSetting()).getCacheEnabled();
    }

    /**
     * Example: 1.005 and 1 differ by 0.005 and count as equal; 1.02 and 1 differ by 0.02 and do
     * not.
     */
    @Override
    protected boolean isResolutionEquals(double resolution1, double resolution2) {
        return Math.abs(resolution1 - resolution2) < resolutionTolerance;
    }
    

    /**
     * Returns the point (0, 0) for every map name; the argument is ignored.
     */
    protected Point2D getOrigin(String mapName) {
        return new Point2D(0, 0);
    }

    /**
     * Only PNG is offered, whatever the map name.
     */
    public OutputFormat[] getSupportImageFormat(String firstMapName) {
        return new OutputFormat[] { OutputFormat.PNG };
    }

    /**
     * Throws with the map name as the message when called before buildLODInfos has run.
     */
    public double[] getSupportResolutions(String name) {
        if (null == lodInfos) {
            throw new ServiceRuntimeException(name);
        }
        return LODUtils.getResolutions(lodInfos);
    }
    
    
    /**
     * Keyword query is supported only when a query setting exists with a non-blank ak; every other
     * capability falls through to the base class.
     */
    @Override
    public boolean support(String mapName, MapCapability capability){
        if(MapCapability.KeywordsQuery.equals(capability)) {
            BaiduMapProviderSetting setting = getBaiduSetting();
            return setting.getQuerySetting() != null && StringUtils.isNotBlank(setting.getQuerySetting().ak);
        }
        return super.support(mapName, capability);
    }

    private double[] getVisibleScales(String name) {
        if (null == lodInfos) {
            throw new ServiceRuntimeException(name);
        }
        return LODUtils.getScales(lodInfos);
    }
    
    /**
     * Anchors the LOD list at level 18 with resolution 1, whose scale is computed for 96 DPI in
     * meters, and lets LODUtils produce levels 3 through 19; it always returns true.
     */
    private boolean buildLODInfos(){
        LODInfo lodInfo = new LODInfo();
        lodInfo.level = 18;
        lodInfo.resolution = 1;
        lodInfo.scale = TileTool.resolutionToScale(lodInfo.resolution, 96, Unit.METER);
        int maxLevel = 19;
        int minLevel = 3;
        this.lodInfos = LODUtils.getLODs(lodInfo, minLevel, maxLevel);
        return true;
    }
    
    private BaiduMapProviderSetting getBaiduSetting(){
        return (BaiduMapProviderSetting) this.getMapProviderSetting();
    }

    /**
     * The map page address and the tile URL templates: {udt} and {v} are filled once in
     * initFromSetting, while {random}, {x}, {y} and {z} are filled per tile in buildTileUrl.
     */
    private static final String baiduPageUrl = "https://map.baidu.com";
    private static final String normalMapKey = "normal";
    private static final String satelliteMapKey = "satellite";
    private static final String satelliteStreetMapKey = "satelliteStreet";
    private static final String updateDatePlaceholder = "{udt}";
    private static final String versionPlaceholder = "{v}";
    private static final String normalTileUrlTemplate = "http://online{random}.map.bdimg.com/tile/?qt=vtile&x={x}&y={y}&z={z}&styles=pl&udt="
            + updateDatePlaceholder;
    private static final String satelliteTileUrlTemplate = "http://shangetu{random}.map.bdimg.com/it/u=x={x};y={y};z={z};v="
            + versionPlaceholder + ";type=sate&fm=46&udt=" + updateDatePlaceholder;
    private static final String satelliteStreetTileUrlTemplate = "http://online{random}.map.bdimg.com/tile/?qt=vtile&x={x}&y={y}&z={z}&styles=sl&v="
            + versionPlaceholder + "&udt=" + updateDatePlaceholder;
    private static final String randomPlaceholder = "{random}";

}
