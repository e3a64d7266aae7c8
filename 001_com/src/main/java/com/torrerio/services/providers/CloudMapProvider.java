/*
 * Describes a single fixed-grid Web Mercator tiled map and turns tile requests into URLs for a
 * remote tile service. initDefaultMapParameter first fills the shared level-of-detail list, and
 * the scale array, the resolution array, the tile level lookup and the default view all come from
 * that list. A tile request enters through the TileImageParameter override. It maps the requested
 * resolution to a level, then appends map name, column, row and level as query parameters to the
 * configured service address, or to a built-in default when none is configured. Resolutions are
 * matched to levels with an absolute tolerance of 0.01.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Lists;
import com.torrerio.services.components.commontypes.CloudLayer;
import com.torrerio.services.components.commontypes.FillGradientMode;
import com.torrerio.services.components.commontypes.LODInfo;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.spi.ServiceRuntimeException;
import com.torrerio.services.components.spi.TiledMapProviderBase;
import com.torrerio.services.util.LODUtils;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.data.Reference;

public class CloudMapProvider extends RemoteTileProviderBase {

    /**
     * Absolute tolerance used both by isResolutionEquals and by the level lookup, so the two agree
     * on which resolution belongs to which level.
     */
    private static final double resolutionTolerance = .01;
    /**
     * Level-of-detail table; it stays null until initLODInfos or setLodInfos runs, and the scale
     * and resolution getters throw until then.
     */
    private List<LODInfo> lodInfos;
    /**
     * Tile grid origin, equal to the left and top edges of the map bounds set in
     * initDefaultMapParameter, so columns and rows count from the upper-left corner.
     */
    private Point2D origin = new Point2D(-20037508.34278920, 20037508.34278920);
    private static final String defaultMapName = "quanguo";

    public CloudMapProvider(CloudMapProviderSetting setting) {
        super(setting);
    }

    public CloudMapProvider() {
        super();
    }

    protected List<String> initSupportedMapNames() {
        List<String> mapList = new ArrayList<String>();
        mapList.add(defaultMapName);
        return mapList;
    }

    protected Map<String, MapParameter> initDefaultMapParameter() {
        // Must run before getSupportScales and getSupportResolutions below, which throw a
        // ServiceRuntimeException while lodInfos is null.
        initLODInfos();
        List<String> mapNameList = initSupportedMapNames();
        Map<String, MapParameter> defaultMapParams = new HashMap<String, MapParameter>();

        CloudMapProviderSetting setting = (CloudMapProviderSetting) this.getMapProviderSetting();
        // Caching defaults to on when no setting is present, for example after the no-argument
        // constructor.
        boolean cacheEnabled = true;
        if (setting != null) {
            cacheEnabled = setting.getCacheEnable();
        }

        for (int mapNameIndex = 0; mapNameIndex < mapNameList.size(); mapNameIndex++) {
            String mapName = mapNameList.get(mapNameIndex);
            MapParameter mapParameter = new MapParameter();
            Style backGroundStyle = new Style();
            backGroundStyle.fillGradientMode = FillGradientMode.NONE;
            mapParameter.backgroundStyle = backGroundStyle;
            mapParameter.name = mapName;
            mapParameter.coordUnit = Unit.METER;
            mapParameter.distanceUnit = Unit.METER;
            mapParameter.viewer = new Rectangle(0, 0, 256, 256);
            mapParameter.bounds = new Rectangle2D(-20037508.3427892, -20037508.3427892, 20037508.3427892, 20037508.3427892);
            mapParameter.center = mapParameter.bounds.center();
            mapParameter.visibleScalesEnabled = true;
            // The first scale, taken from the first LOD entry, becomes the initial map scale.
            double[] scales = getSupportScales(mapName);
            mapParameter.visibleScales = scales;
            mapParameter.scale = scales[0];
            double[] resolutions = getSupportResolutions(mapName);
            // The default view spans one 256-pixel tile at the first resolution, centred on the
            // bounds centre (0, 0); for a resolution of 100 the width is 25600, and viewBounds
            // runs from -12800 to 12800 on both axes.
            double width = 256.0 * resolutions[0];
            Point2D center = mapParameter.center;
            mapParameter.viewBounds = new Rectangle2D(center.x - (width / 2), center.y - (width / 2), center.x
                    + (width / 2), center.y + (width / 2));
            mapParameter.customEntireBoundsEnabled = false;
            mapParameter.description = "";
            mapParameter.prjCoordSys = PrjCoordSysConversionTool.getWebMercator();
            mapParameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
            mapParameter.cacheEnabled = cacheEnabled;
            mapParameter.layers = new ArrayList<>();

            CloudLayer generalCloudLayer = new CloudLayer();
            generalCloudLayer.name = mapParameter.name;
            generalCloudLayer.caption = mapNameList.get(mapNameIndex);
            generalCloudLayer.bounds = new Rectangle2D(mapParameter.bounds);
            generalCloudLayer.description = "SuperMap cloud layer";
            generalCloudLayer.visible = true;
            mapParameter.layers.add(generalCloudLayer);

            defaultMapParams.put(mapParameter.name, mapParameter);
        }
        return defaultMapParams;
    }

    protected Point2D getOrigin(String mapName) {
        return origin;
    }

    public double[] getSupportResolutions(String mapName) {
        if (lodInfos == null) {
            throw new ServiceRuntimeException(mapName);
        }
        return LODUtils.getResolutions(lodInfos);
    }

    public double[] getSupportScales(String mapName) {
        if (lodInfos == null) {
            throw new ServiceRuntimeException(mapName);
        }
        return LODUtils.getScales(lodInfos);
    }

    @Override
    protected boolean isResolutionEquals(double resolution1, double resolution2) {
        // Two resolutions count as equal when they differ by less than 0.01 map units per pixel,
        // e.g. 152.874 and 152.87 match but 152.87 and 152.89 do not.
        return Math.abs(resolution1 - resolution2) < resolutionTolerance;
    }

    protected String getTileImageUrl(String mapName, int col, int row, double resolution) {
        int level = this.getLevel(resolution);
        String baseUrl = null;
        String serviceUrl = "";
        CloudMapProviderSetting setting = (CloudMapProviderSetting) this.getMapProviderSetting();
        if (setting != null) {
            baseUrl = setting.getServicesUrl();
        }
        if (baseUrl != null && baseUrl.length() > 0) {
            // Any query string on the configured address is cut at the last '?', so 'base?key=v'
            // becomes 'base' and only the parameters appended below remain.
            if (baseUrl.contains("?")) {
                baseUrl = baseUrl.substring(0, baseUrl.lastIndexOf('?'));
            }
            baseUrl = baseUrl.trim();
        } else {
            // Used when no setting exists or its address is null or empty.
            baseUrl = "http://t2.supermapcloud.com/FileService/image";
        }
        // For map quanguo, column 3, row 5 and level 7 this yields
        // base?map=quanguo&type=web&x=3&y=5&z=7; the string then passes through a Restlet
        // Reference before being returned.
        serviceUrl = new StringBuilder(baseUrl).append("?map=").append(mapName).append("&type=web&x=").append(col)
                .append("&y=").append(row).append("&z=").append(level).toString();
        Reference ref = new Reference(serviceUrl);
        return ref.toString();
    }

    protected int getLevel(double resolution) {
        return LODUtils.getLevel(lodInfos, resolution, resolutionTolerance);
    }

    protected boolean initLODInfos() {
        // Replaces any list previously given to setLodInfos with the standard Web Mercator levels
        // 0 through 18.
        this.lodInfos = LODUtils.getWebMercatorLODs(0, 18);
        return true;
    }

    public OutputFormat[] getSupportImageFormat(String mapName) {
        return new OutputFormat[] { OutputFormat.PNG };
    }

    /**
     * Returns the full map bounds from the default parameter, not the single-tile viewBounds
     * computed there.
     */
    public Rectangle2D getViewBounds(String mapName) {
        return this.getDefaultMapParameter(mapName).bounds;
    }

    @Override
    protected String getTileImageUrl(TiledMapProviderBase.TileImageParameter param) {
        // Adapts the base class request object to the column, row and resolution overload above.
        return getTileImageUrl(param.mapName, param.x, param.y, param.resolution);
    }

    protected boolean cacheEnabled() {
        return false;
    }

    protected void setLodInfos(List<LODInfo> lods) {
        // Stores a copy, so later changes to the caller's list do not alter the levels used here.
        this.lodInfos = Lists.newArrayList(lods);
    }
}
