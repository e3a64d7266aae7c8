/*
 * Serves map tiles fetched from remote URL templates. The first call to initSupportedMapNames
 * builds the level table (levels 0 to 19 from LODUtils) and the name-to-template map. That map
 * holds either the single URL from the setting or four built-in templates. initDefaultMapParameter
 * derives one MapParameter per name from those levels. For each tile request, getTileImageUrl
 * turns the tile resolution into a level and fills the {random}, {x}, {y} and {z} placeholders of
 * the template.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.FillGradientMode;
import com.torrerio.services.components.commontypes.LODInfo;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OpenStreetMapLayer;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;

public class OpenStreetMapProvider extends RemoteTileProviderBase {

    /**
     * An absolute difference in resolution, used both for equality tests and for level lookup.
     */
    private static final double resolutionTolerance = 0.01;

    private static final String normalMapName = "normal";
    private static final String cycleMapName = "cycle";
    private static final String transportMapName = "transport";
    private static final String humanitarianMapName = "humanitarian";

    private static final String normalUrlTemplate = "http://{random}.tile.openstreetmap.org/{z}/{x}/{y}.png";
    private static final String cycleUrlTemplate = "http://{random}.tile.thunderforest.com/cycle/{z}/{x}/{y}.png";
    private static final String transportUrlTemplate = "http://{random}.tile.thunderforest.com/transport/{z}/{x}/{y}.png";
    private static final String humanitarianUrlTemplate = "http://{random}.tile.openstreetmap.fr/hot/{z}/{x}/{y}.png";

    private List<LODInfo> lodInfos;
    /**
     * Equals the minimum x and maximum y of the bounds built in initDefaultMapParameter.
     */
    private Point2D origin = new Point2D(-2.00375083427892E07, 2.00375083427892E07);

    private Map<String, String> mapUrls;
    private boolean initialized = false;

    public OpenStreetMapProvider(OpenStreetMapProviderSetting setting) {
        super(setting);
    }

    public OpenStreetMapProvider() {
        super();
    }

    @Override
    protected List<String> initSupportedMapNames() {
        // lodInfos is only set inside initMapUrls, so getSupportResolutions and getVisibleScales
        // throw ServiceRuntimeException until this has run.
        if (!initialized) {
            initMapUrls();
        }
        List<String> mapNames = new ArrayList<String>();
        mapNames.addAll(mapUrls.keySet());
        // Sorted so that the order does not depend on HashMap iteration; the built-in names come
        // out as cycle, humanitarian, normal, transport.
        Collections.sort(mapNames);
        return mapNames;
    }

    private void initMapUrls() {

        initLODInfos();
        mapUrls = new HashMap<String, String>();
        String mapName;
        String mapUrl;
        OpenStreetMapProviderSetting setting = (OpenStreetMapProviderSetting) this.getMapProviderSetting();
        mapName = setting.getMapName();
        mapUrl = setting.getMapUrl();
        // With a single argument, isNoneBlank means not blank. A custom URL replaces all four
        // built-in templates and is registered as "OSM" when no name is set.
        if (StringUtils.isNoneBlank(mapUrl)) {
            if (StringUtils.isBlank(mapName)) {
                mapName = "OSM";
            }
            mapUrls.put(mapName, mapUrl);
            initialized = true;
            return;
        }
        mapUrls.put(normalMapName, normalUrlTemplate);
        mapUrls.put(cycleMapName, cycleUrlTemplate);
        mapUrls.put(transportMapName, transportUrlTemplate);
        mapUrls.put(humanitarianMapName, humanitarianUrlTemplate);
        initialized = true;
    }

    @Override
    protected Map<String, MapParameter> initDefaultMapParameter() {
        List<String> supportedMapNames = initSupportedMapNames();
        Map<String, MapParameter> mapParameters = new HashMap<String, MapParameter>();
        boolean cacheEnabled = true;
        OpenStreetMapProviderSetting setting = (OpenStreetMapProviderSetting) this.getMapProviderSetting();
        // Caching defaults to on when there is no setting.
        if (setting != null) {
            cacheEnabled = setting.getCacheEnabled();
        }
        for (String mapName : supportedMapNames) {
            MapParameter mapParam = new MapParameter();
            Style backgroundStyle = new Style();
            backgroundStyle.fillGradientMode = FillGradientMode.NONE;
            mapParam.backgroundStyle = backgroundStyle;
            mapParam.name = mapName;
            mapParam.coordUnit = Unit.METER;
            mapParam.distanceUnit = Unit.METER;
            mapParam.viewer = new Rectangle(0, 0, 256, 256);
            mapParam.bounds = new Rectangle2D(-2.00375083427892E07, -2.00375083427892E07, 2.00375083427892E07,
                    2.00375083427892E07);
            mapParam.center = mapParam.bounds.center();

            mapParam.visibleScalesEnabled = true;
            double[] scales = this.getVisibleScales(mapName);
            mapParam.visibleScales = scales;
            // The initial scale is the first entry returned by LODUtils.getScales.
            mapParam.scale = scales[0];

            // The view bounds are one 256-pixel tile at the first resolution, centred on the
            // bounds. With resolution r and centre (0,0), left = -128r and right = 128r.
            double left = mapParam.center.x - (getSupportResolutions(mapName)[0] * 256) / 2;
            double bottom = mapParam.center.y - (getSupportResolutions(mapName)[0] * 256) / 2;
            double right = mapParam.center.x + (getSupportResolutions(mapName)[0] * 256) / 2;
            double top = mapParam.center.y + (getSupportResolutions(mapName)[0] * 256) / 2;
            mapParam.viewBounds = new Rectangle2D(left, bottom, right, top);
            mapParam.customEntireBoundsEnabled = false;
            mapParam.description = "";
            mapParam.prjCoordSys = PrjCoordSysConversionTool.getWebMercator();
            mapParam.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
            mapParam.cacheEnabled = cacheEnabled;
            mapParam.layers = new ArrayList<>();
            OpenStreetMapLayer layer = new OpenStreetMapLayer();
            layer.name = mapParam.name;
            layer.caption = mapName;
            layer.bounds = new Rectangle2D(mapParam.bounds);
            layer.visible = true;
            mapParam.layers.add(layer);
            mapParameters.put(mapParam.name, mapParam);
        }
        return mapParameters;
    }

    @Override
    protected Point2D getOrigin(String mapName) {
        return this.origin;
    }

    @Override
    public double[] getSupportResolutions(String mapName) {
        if (lodInfos == null) {
            throw new ServiceRuntimeException(mapName);
        }
        return LODUtils.getResolutions(lodInfos);
    }

    private double[] getVisibleScales(String mapName) {
        if (lodInfos == null) {
            throw new ServiceRuntimeException(mapName);
        }
        return LODUtils.getScales(lodInfos);
    }

    @Override
    protected boolean isResolutionEquals(double resolution1, double resolution2) {
        // For example, 0.597 and 0.600 count as equal (difference 0.003), while 0.59 and 0.61 do
        // not (difference 0.02).
        return Math.abs(resolution1 - resolution2) < resolutionTolerance;
    }

    private String randomSubdomain() {
        String[] value = new String[] {
                "a", "b", "c"
        };
        // The upper bound of nextInt is exclusive, so the index is 0, 1 or 2.
        int index = RandomUtils.nextInt(0, value.length);
        return value[index];
    }

    /**
     * The template is chosen by map name and the level comes from the resolution. For x=3, y=5 and
     * level 7 with the normal template, the result ends in "/7/3/5.png" with a random subdomain. A
     * custom template without {random} keeps its host as written.
     */
    private String buildTileUrl(String mapName, int x, int y, double resolution) {

        int l = getLevel(resolution);

        String tileUrl = mapUrls.get(mapName);
        if (tileUrl.contains("{random}")) {
            tileUrl = tileUrl.replace("{random}", randomSubdomain());
        }

        return tileUrl.replace("{x}", String.valueOf(x)).replace("{y}", String.valueOf(y))
                .replace("{z}", String.valueOf(l));
    }

    protected int getLevel(double resolution) {
        return LODUtils.getLevel(lodInfos, resolution, resolutionTolerance);
    }

    @Override
    protected boolean initLODInfos() {

        // Fixes the level range at 0 to 19; getLevel and both resolution and scale arrays derive
        // from this list.
        this.lodInfos = LODUtils.getWebMercatorLODs(0, 19);
        return true;
    }

    @Override
    public OutputFormat[] getSupportImageFormat(String mapName) {
        return new OutputFormat[] {
                OutputFormat.PNG
        };
    }

    @Override
    protected String getTileImageUrl(TiledMapProviderBase.TileImageParameter tileParam) {
        return buildTileUrl(tileParam.mapName, tileParam.x, tileParam.y, tileParam.resolution);
    }

    @Override
    protected boolean cacheEnabled() {
        // Read from the setting on every call, not from the cacheEnabled copied into each
        // MapParameter.
        return ((OpenStreetMapProviderSetting) this.getMapProviderSetting()).getCacheEnabled();
    }
}
