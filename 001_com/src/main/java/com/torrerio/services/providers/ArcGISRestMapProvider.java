/*
 * Serves map images, tiles and feature queries from a remote REST MapServer endpoint through the
 * tile-provider base class. When the base asks for supported map names, loadConfiguration runs
 * parseServiceUrl, refreshToken and loadMetadata in that order: each step needs serviceUrl,
 * extraParams or the token set by the one before. The parsed metadata then drives the default map
 * parameter, the tile resolutions, the layer tree and the layer ids used in query URLs. Tile
 * requests use the cached tile endpoint when the resolution matches a level of detail and the
 * layers are the defaults, and the export endpoint otherwise. Token, headers and metadata are
 * instance state shared by every request.
 */
package com.torrerio.services.providers;

import com.torrerio.services.agsrest.commontypes.SecurityParameter;
import com.torrerio.services.agsrest.util.FeatureLayerQueryClient;
import com.torrerio.services.components.commontypes.ArcGISLayer;
import com.torrerio.services.components.commontypes.ArcGISSpatialReference;
import com.torrerio.services.components.commontypes.FillGradientMode;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.LODInfo;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.components.spi.ServiceRuntimeException;
import com.torrerio.services.providers.resource.ArcGISRestMapProviderResource;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.ImageUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.TypedResourceManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class ArcGISRestMapProvider extends RemoteTileProviderBase {

    private static final String GENERATE_TOKEN_PATH = "generateToken";
    private static TypedResourceManager<ArcGISRestMapProviderResource> resourceManager = new TypedResourceManager(ArcGISRestMapProviderResource.class);
    /**
     * Shared by all instances; turns fetched tile bytes into an image, returning null and logging
     * at debug level when decoding throws an IOException.
     */
    private static final TileDataConverter tileDataConverter = new TileDataConverter() {
        @Override
        public BufferedImage convert(byte[] tileData) {
            BufferedImage result = null;
            try (ByteArrayInputStream is = new ByteArrayInputStream(tileData)) {
                result = ImageUtil.getBufferedImageFromInputStream(is);
            } catch (IOException e) {
                logger.debug(e.getMessage(), e);
            }

            return result;
        }

        // Opaque tiles are decoded by TileTool, and transparent tiles go through the stream-based
        // decoder above.
        @Override
        public BufferedImage convert(byte[] tileData, boolean transparent) {
            BufferedImage result = null;
            if (!transparent) {
                result = TileTool.getBufferedImageFromBytes(tileData);
            } else {
                result = convert(tileData);
            }
            return result;
        }
    };
    private static final String BBOX_PARAM = "bbox";
    private static final String SIZE_PARAM = "size";
    private static final String FORMAT_PARAM = "f";
    private static final String JSON_FORMAT = "json";
    private static final String TOKEN_PARAM = "token";
    private static final String ISERVER_REFERER = "ISERVER";

    private static final String LAYERS_MAP_NAME = "Layers";
    /**
     * Captures the path segment just before "MapServer", with an optional trailing slash or
     * backslash. For a root URL ending in "/services/World/MapServer/", group 1 is "World".
     */
    private static final String MAP_SERVER_URL_PATTERN = ".*[/\\\\](.*)[/\\\\]MapServer[/\\\\]?";

    /**
     * Absolute tolerance for matching a requested resolution to a level of detail, so 0.0100000
     * and 0.0100004 count as equal.
     */
    private static final double RESOLUTION_EPSILON = 0.000001;

    /**
     * Headers sent with metadata and tile requests; refreshToken clears and refills them.
     */
    private Map<String, String> requestHeaders = new HashMap<String, String>();
    private String serviceUrl;
    /**
     * Query parameters split off the configured root URL by parseServiceUrl and re-added to tile
     * and metadata URLs.
     */
    private Map<String, String> extraParams = new HashMap<String, String>();
    private String mapName;
    private ArcGISMapMetaData metadata;
    private String userName;
    private String password;
    /**
     * Either taken as configured or obtained from the token endpoint; it can be replaced by
     * refreshToken during tile fetching.
     */
    private String token;
    /**
     * Top-left corner of the tile grid, which getTileImageUrl uses to turn tile indices into map
     * coordinates.
     */
    private Point2D origin;
    /**
     * Default used when the metadata has no tile info; otherwise replaced by the tile info dpi.
     */
    private double dpi = 96;

    public ArcGISRestMapProvider(ArcGISRestMapProviderSetting setting) {
        super(setting);
    }

    public ArcGISRestMapProvider() {
        super();
    }

    @Override
    protected Map<String, MapParameter> initDefaultMapParameter() {
        // loadMetadata leaves metadata null when the JSON can't be parsed, so this stops setup
        // instead of building a parameter from nothing.
        if (metadata == null) {
            throw new IllegalStateException(resourceManager.getMessage(ArcGISRestMapProviderResource.METADATA_NULL.name()));
        }
        Map<String, MapParameter> defaultMapParams = new HashMap<String, MapParameter>();
        if (metadata.tileInfo != null) {
            // The flip is done in place on the shared metadata objects, so running this method a
            // second time on the same metadata turns each scale back.
            invertLodScales(metadata.tileInfo.lods);
            this.tilePixWidth = metadata.tileInfo.cols;
            this.tilePixHeight = metadata.tileInfo.rows;
            dpi = metadata.tileInfo.dpi;
            origin = metadata.tileInfo.origin;
        } else if (metadata.fullExtent != null) {
            // Without tile info, the tile grid starts at the top-left corner of the full extent.
            origin = new Point2D(metadata.fullExtent.xmin, metadata.fullExtent.ymax);
        }

        MapParameter parameter = new MapParameter();
        Style backStyle = new Style();
        backStyle.fillGradientMode = FillGradientMode.NONE;
        parameter.backgroundStyle = backStyle;

        parameter.name = this.mapName;
        parameter.distanceUnit = Unit.METER;
        if (metadata.spatialReference == null) {
            logger.warn(resourceManager.getMessage(ArcGISRestMapProviderResource.LOAD_SPATIALREFERENCE_FAIL.name()));
        } else {
            parameter.prjCoordSys = toPrjCoordSys(metadata.spatialReference);
        }
        if (parameter.prjCoordSys != null) {
            parameter.coordUnit = parameter.prjCoordSys.coordUnit;
        }
        if (metadata.fullExtent != null) {
            parameter.bounds = new Rectangle2D(metadata.fullExtent.xmin, metadata.fullExtent.ymin, metadata.fullExtent.xmax, metadata.fullExtent.ymax);
        }
        if (metadata.initialExtent != null) {

            parameter.viewBounds = new Rectangle2D(metadata.initialExtent.xmin, metadata.initialExtent.ymin, metadata.initialExtent.xmax, metadata.initialExtent.ymax);
            parameter.center = parameter.viewBounds.center();

            // Resolution is map units per pixel. With tile info of 256 columns and an initial
            // extent 1000 m wide, it is 1000 / 256 = 3.90625; without tile info, the shorter side
            // of the extent is spread over 256 pixels.
            double resolution = 0;
            Rectangle viewer = null;
            if (this.metadata.tileInfo != null && metadata.tileInfo.rows > 0 && metadata.tileInfo.cols > 0) {
                viewer = new Rectangle(0, 0, metadata.tileInfo.rows, metadata.tileInfo.cols);
                resolution = parameter.viewBounds.width() / metadata.tileInfo.cols;
            } else {
                viewer = new Rectangle(0, 0, 256, 256);
                resolution = Math.min(parameter.viewBounds.width(), parameter.viewBounds.height()) / 256;
            }
            parameter.scale = TileTool.resolutionToScale(resolution, dpi, parameter.coordUnit);
            parameter.viewer = viewer;
            // 根据初始范围和分辨率来计算视图范围，保持中心不变进行扩展
            parameter.viewBounds = new Rectangle2D(parameter.center.x - viewer.getWidth() * resolution / 2,
                    parameter.center.y - viewer.getHeight() * resolution / 2,
                    parameter.center.x + viewer.getWidth() * resolution / 2,
                    parameter.center.y + viewer.getHeight() * resolution / 2);
        } else {
            // An initial extent is required, because the center, scale and viewer are all derived
            // from it.
            throw new IllegalStateException(resourceManager.getMessage(ArcGISRestMapProviderResource.INIT_EXTENT_NULL.name()));
        }

        // One scale per level-of-detail resolution; with no tile info the array is empty, and
        // visible scales are turned off.
        double[] visibleScales = computeVisibleScales(mapName, dpi, parameter.coordUnit);
        if (visibleScales != null && visibleScales.length > 0) {
            parameter.visibleScales = visibleScales;
            parameter.visibleScalesEnabled = true;
        } else {
            parameter.visibleScales = new double[]{};
            parameter.visibleScalesEnabled = false;
        }
        parameter.customEntireBoundsEnabled = false;
        parameter.description = metadata.description;
        parameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
        // Must run after bounds are set, since the root and copied layers fall back to
        // parameter.bounds.
        setupLayers(parameter);
        defaultMapParams.put(parameter.name, parameter);
        return defaultMapParams;
    }

    @Override
    public double[] getSupportResolutions(String mapName) {
        // An empty array means the service has no fixed tile levels, so every resolution falls to
        // the export path in getTileImageUrl.
        if (metadata == null) {
            return new double[]{};
        }
        if (metadata.tileInfo == null) {
            return new double[]{};
        }
        if (metadata.tileInfo.lods == null) {
            throw new ServiceRuntimeException(ArcGISRestMapProviderResource.ARCGIS_NOT_INITIALIZED.name());
        }

        double[] result = new double[metadata.tileInfo.lods.length];
        for (int i = 0; i < metadata.tileInfo.lods.length; i++) {
            // The order of the level-of-detail array is kept as it comes from the service
            // metadata.
            result[i] = metadata.tileInfo.lods[i].resolution;
        }
        return result;
    }

    @Override
    public MapImage getMapImage(MapParameter mapParameter, ImageOutputOption outputOption) {
        MapParameter mapParam = mapParameter;
        // Server tiles are made for the default layer set, so a request with other layer
        // visibility gets a copy with caching off. The caller's parameter is never changed.
        if (mapParameter.cacheEnabled && !getDefaultMapParameter(mapParameter.name).layers.equals(mapParameter.layers)) {
            mapParam = new MapParameter(mapParam);
            mapParam.cacheEnabled = false;
        }
        return super.getMapImage(mapParam, outputOption);
    }

    /**
     * Joins every extra parameter as key=value with "&", then adds the result after "?" or "&"
     * depending on whether the URL already has a query. Example: with {a=1}, ".../tile/3/1/2"
     * becomes ".../tile/3/1/2?a=1". The order of several parameters follows the HashMap.
     */
    private String appendExtraParams(String url) {
        if (extraParams == null || extraParams.isEmpty()) {
            return url;
        }
        Iterator<Map.Entry<String, String>> iter = extraParams.entrySet().iterator();
        StringBuilder sb = new StringBuilder();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String val = entry.getValue();

            sb.append(key).append("=").append(val);
            sb.append("&");
        }
        if (url.contains("?")) {
            return url + "&" + sb.substring(0, sb.length() - 1);
        }
        return url + "?" + sb.substring(0, sb.length() - 1);
    }

    @Override
    protected String getTileImageUrl(TileImageParameter tileImageParam) {
        // The cached tile endpoint can only be used when both the resolution matches a level and
        // the default layers are shown; otherwise the tile is rendered through export.
        boolean isCached = containsResolution(tileImageParam.resolution);
        boolean isDefaultLayer = getDefaultMapParameter(tileImageParam.mapName).layers.equals(tileImageParam.mapParameter.layers);
        String url = null;
        if (isCached && isDefaultLayer) {
            // The path takes level, then row (y), then column (x).
            int level = getLevelByResolution(tileImageParam.resolution);
            url = appendExtraParams(serviceUrl + "/tile/" + level + "/" + tileImageParam.y + "/" + tileImageParam.x);
            // This appends with "&" when appendExtraParams has already opened a query string, and
            // with "?" otherwise.
            if (token != null) {
                url += (url.contains("?") ? "&" : "?") + TOKEN_PARAM + "=" + token;
            }
        } else {
            StringBuffer bbox = new StringBuffer();
            // Tile corners are counted from the origin, with x growing right and y growing down.
            // Origin (-180, 90), resolution 0.1, tile 256 pixels, x=2, y=1 give minPnt (-128.8,
            // 64.4) and maxPnt (-103.2, 38.8).
            Point2D startPoint = getOrigin(tileImageParam.mapName);
            Point2D minPnt = new Point2D(startPoint.x + tileImageParam.resolution * tileImageParam.x * tilePixWidth, startPoint.y - tileImageParam.resolution * tileImageParam.y * tilePixHeight);
            Point2D maxPnt = new Point2D(startPoint.x + tileImageParam.resolution * (tileImageParam.x + 1) * tilePixWidth, startPoint.y - tileImageParam.resolution * (tileImageParam.y + 1) * tilePixHeight);
            // Written as xmin,ymin,xmax,ymax, so the y values are swapped; the example above gives
            // "-128.8,38.8,-103.2,64.4".
            bbox.append(minPnt.x);
            bbox.append(",");
            bbox.append(maxPnt.y);
            bbox.append(",");
            bbox.append(maxPnt.x);
            bbox.append(",");
            bbox.append(minPnt.y);

            String size = tilePixWidth + "," + tilePixHeight;
            url = serviceUrl + "/export" + "?" + FORMAT_PARAM + "=image" + "&" + BBOX_PARAM + "=" + bbox.toString() + "&" + SIZE_PARAM + "=" + size + "&" + "transparent=" + tileImageParam.outputOption.transparent;

            if (!isDefaultLayer) {
                List<String> visibleLayers = new ArrayList<String>();
                // Walks the children of the single root layer built by setupLayers and keeps only
                // the visible leaf layer ids.
                collectVisibleLayerIds(tileImageParam.mapParameter.layers.get(0).subLayers, visibleLayers);
                url += String.format("&layers=show:%s", StringUtils.join(visibleLayers.toArray(), ","));
            }
        }
        return url;
    }

    @Override
    protected byte[] getTileImage(TileImageParameter tileImageParam) {
        String url = getTileImageUrl(tileImageParam);
        byte[] result = null;
        try {
            // A missing output format is sent as "PNG". A failed fetch gives a null tile instead
            // of an exception.
            result = fetchTileImage(url, tileImageParam.outputOption.transparent, true, tileImageParam.outputOption.format == null ? "PNG" : tileImageParam.outputOption.format.name());
        } catch (IOException e) {
            result = null;
        }
        return result;
    }

    @Override
    public QueryResult queryByGeometry(String mapName, Geometry geometry, SpatialQueryMode mode, QueryParameterSet setting) {
        QueryResult result = null;
        try {
            // IO and JSON failures are logged and the caller gets null; the other query methods
            // handle errors the same way.
            result = queryFeatures(geometry, setting, mode);
        } catch (IOException e) {
            logger.error(e.getMessage(), e.getCause());
        } catch (JSONException e) {
            logger.error(e.getMessage(), e.getCause());
        }
        return result;
    }

    @Override
    public QueryResult queryBySQL(String mapName, QueryParameterSet setting) {
        QueryResult result = null;
        try {
            // With no geometry and no mode, the query is driven by the query parameter alone.
            result = queryFeatures(null, setting, null);
        } catch (IOException e) {
            logger.error(e.getMessage(), e.getCause());
        } catch (JSONException e) {
            logger.error(e.getMessage(), e.getCause());
        }
        return result;
    }

    @Override
    public QueryResult queryByBounds(String mapName, Rectangle2D bounds, QueryParameterSet setting) {
        QueryResult result = null;
        try {
            // The rectangle is turned into a geometry and matched with intersect mode.
            result = queryFeatures(Geometry.fromRect2D(bounds), setting, SpatialQueryMode.INTERSECT);
        } catch (IOException e) {
            logger.error(e.getMessage(), e.getCause());
        } catch (JSONException e) {
            logger.error(e.getMessage(), e.getCause());
        }
        return result;
    }

    @Override
    protected void checkSetting(MapProviderSetting setting) {
    }

    @Override
    protected Point2D getOrigin(String mapName) {
        return origin;
    }

    @Override
    protected List<String> initSupportedMapNames() {
        loadConfiguration();
        List<String> names = new ArrayList<String>();
        names.add(mapName);
        return names;
    }

    @Override
    public OutputFormat[] getSupportImageFormat(String mapName) {
        // No output formats are advertised to callers.
        return new OutputFormat[0];
    }

    @Override
    protected boolean cacheEnabled() {
        return ((ArcGISRestMapProviderSetting) getMapProviderSetting()).getCacheEnabled();
    }

    @Override
    public boolean support(String mapName, MapCapability capability) {
        // Whatever the base supports wins; beyond that, only SQL, bounds and spatial queries are
        // added, each answered by queryFeatures.
        boolean isBaseSupported = super.support(mapName, capability);
        if (isBaseSupported) {
            return isBaseSupported;
        }

        if (MapCapability.SqlQuery.equals(capability)) {
            return true;
        }

        if (MapCapability.BoundsQuery.equals(capability)) {
            return true;
        }

        if (MapCapability.SpatialQuery.equals(capability)) {
            return true;
        }

        return false;
    }

    private ArcGISRestMapProviderSetting getArcGISRestSetting() {
        return (ArcGISRestMapProviderSetting) getMapProviderSetting();

    }

    /**
     * A configured token takes priority. With no token, a user name and password are exchanged for
     * one. With neither, the current token and headers stay as they are.
     */
    private void refreshToken() {
        ArcGISRestMapProviderSetting setting = getArcGISRestSetting();

        if (StringUtils.isNotBlank(setting.getToken())) {
            // token优先。
            token = setting.getToken();
            requestHeaders.clear();
            // The configured referer is sent only when it is set; otherwise no referer header goes
            // out with the configured token.
            if (StringUtils.isNotBlank(setting.getHttpReferer())) {
                requestHeaders.put("REFERER", setting.getHttpReferer());
            }
        } else if (!StringUtils.isBlank(setting.getUserName()) && !StringUtils.isBlank(setting.getPassword())) {
            // 用用户名和密码生成token。
            userName = setting.getUserName();
            password = setting.getPassword();
            String tokenUrl = resolveTokenUrl();
            // The password is masked in the log message.
            logger.debug(resourceManager.getMessage(ArcGISRestMapProviderResource.USERNAME_PASSWORD.name(), userName, "******"));
            if (StringUtils.isBlank(tokenUrl)) {
                throw new IllegalStateException(resourceManager.getMessage(ArcGISRestMapProviderResource.TOKEN_URL_NULL.name()));
            }
            requestHeaders.clear();
            // The token is requested for this fixed referer, so the same value must go out as the
            // header on later requests.
            requestHeaders.put("REFERER", ISERVER_REFERER);
            String postParams = "username=" + encodeFormValue(userName) + "&" + "password=" + encodeFormValue(password) + "&clientid=ref." + ISERVER_REFERER + "&expiration=43200";
            // The configured or derived token URL is the root; the request goes to its
            // generateToken child.
            tokenUrl += "/" + GENERATE_TOKEN_PATH;

            try {
                // A null response leaves the token null, and the URL builders skip a null token.
                token = requestToken(tokenUrl, postParams, 1);
            } catch (IOException e) {
                throw new ServiceRuntimeException(resourceManager.getMessage(ArcGISRestMapProviderResource.HTTP_LINK_INVALID.name(), tokenUrl), e);
            }
        }
    }

    private String resolveTokenUrl() {
        String result = getArcGISRestSetting().getGetTokenUrl();
        if (!StringUtils.isBlank(result)) {
            return result;
        }
        // 未配置tokenurl时自动计算
        try {
            URL url = new URL(getArcGISRestSetting().getRestServiceRootURL());
            StringBuilder builder = new StringBuilder();
            builder.append(url.getProtocol());
            builder.append("://");
            builder.append(url.getHost());
            if (url.getPort() > 0) {
                builder.append(String.format(":%d", url.getPort()));
            }
            String path = url.getPath();
            int secondSlashIdx = path.indexOf('/', 1);
            // A root URL with a single path segment, or none, gives no derived URL, and
            // refreshToken then throws.
            if (secondSlashIdx <= 0) {
                return "";
            }
            builder.append(path.substring(0, secondSlashIdx));
            builder.append("/tokens");
            return builder.toString();
        } catch (MalformedURLException e) {
            return "";
        }
    }

    private String requestToken(String tokenUrl, String postParams, int count) throws IOException {
        // The form body is encoded with the platform default charset; the values were already
        // percent-encoded by encodeFormValue.
        ByteArrayInputStream is = new ByteArrayInputStream(postParams.getBytes());
        String result = getContent(tokenUrl, "POST", count, is, null);
        if (result == null) {
            return null;
        }
        // The response is trimmed so that trailing line breaks don't become part of the token.
        return result.trim();
    }

    private static String encodeFormValue(String value) {
        try {
            // UTF-8 is always present in Java, so the fallback that returns the raw value is never
            // reached.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private void loadConfiguration() {
        // The order matters: refreshToken reads the setting, and loadMetadata uses serviceUrl,
        // extraParams, token and headers from the steps before.
        parseServiceUrl();
        refreshToken();
        loadMetadata();
    }

    /**
     * Tries wkid, then latestWKID, each only when positive and only when the lookup gives a
     * coordinate system. Then it parses the WKT, and as a last resort falls back to WGS 1984 and
     * logs an error.
     */
    private PrjCoordSys toPrjCoordSys(ArcGISSpatialReference spatialReference) {
        if (spatialReference.wkid > 0) {
            PrjCoordSys ret = PrjCoordSysConversionTool.getPrjCoordSys(spatialReference.wkid);
            if (ret != null && ret.coordSystem != null) {
                return ret;
            }
        }
        if (spatialReference.latestWKID > 0) {
            PrjCoordSys ret = PrjCoordSysConversionTool.getPrjCoordSys(spatialReference.latestWKID);
            if (ret != null && ret.coordSystem != null) {
                return ret;
            }
        }
        if (StringUtils.isNotBlank(spatialReference.wkt)) {
            return PrjCoordSysConversionTool.parseWKT(spatialReference.wkt);
        }
        logger.error(resourceManager.getMessage(ArcGISRestMapProviderResource.GET_PRJCOORDSYS_FAIL.name()));
        return PrjCoordSysConversionTool.getWGS1984();
    }


    private void loadMetadata() {
        // The URL is built as serviceUrl?f=json, then the extra parameters, then the token when
        // present.
        String metadataUrl = serviceUrl + "?" + FORMAT_PARAM + "=" + JSON_FORMAT;
        metadataUrl = appendExtraParams(metadataUrl);
        if (StringUtils.isNotBlank(token)) {
            metadataUrl += "&" + TOKEN_PARAM + "=" + token;
        }
        String encodedUrl = null;
        try {
            // Only CJK parts are percent-encoded; if the URL can't be parsed, it is sent as it
            // stands.
            encodedUrl = encodeUrl(metadataUrl);
        } catch (MalformedURLException | UnsupportedEncodingException e) {
            logger.warn(e.getMessage());
            encodedUrl = metadataUrl;
        }
        String metadataContent = getContent(encodedUrl, "GET", 3, null, requestHeaders);
        ArcGISMapMetaData metadata = null;
        try {
            metadata = JsonConverter.parseJson(metadataContent, ArcGISMapMetaData.class);
        } catch (JSONException ex) {
            logger.warn(resourceManager.getMessage(ArcGISRestMapProviderResource.METADATA_CONTENT_INVALID.name(), encodedUrl, metadataContent));
            // On bad JSON the earlier metadata is kept (null on the first load), which makes
            // initDefaultMapParameter throw.
            return;
        }
        if (metadata == null) {
            return;
        }
        this.metadata = metadata;
        this.mapName = metadata.mapName;

        // When the service reports the generic name "Layers", the name from the URL path is used
        // instead, if it can be found.
        if (LAYERS_MAP_NAME.equals(metadata.mapName)) {
            String mapNameOverride = getMapNameFromUrl();
            if (StringUtils.isNotBlank(mapNameOverride)) {
                this.mapName = mapNameOverride;
            }
        }
    }

    /**
     * Rebuilds the URL with each path segment that holds a CJK character percent-encoded as UTF-8,
     * and hands the query to encodeQuery. The port is always written, so a URL without one comes
     * out with url.getPort() as it stands.
     */
    private String encodeUrl(String serviceUrl) throws MalformedURLException, UnsupportedEncodingException {
        URL url = new URL(serviceUrl);
        String path = url.getPath();
        String[] nodes = path.split("/");
        for (int i = 0; i < nodes.length; i++) {
            if (containsCjk(nodes[i])) {
                nodes[i] = URLEncoder.encode(nodes[i], "UTF-8");
            }
        }
        StringBuilder sb = new StringBuilder(url.getProtocol());
        sb.append("://").append(url.getHost()).append(":").append(url.getPort()).append(StringUtils.join(nodes, "/"));

        if (StringUtils.isNotBlank(url.getQuery())) {
            sb.append("?").append(encodeQuery(url.getQuery()));
        }
        return sb.toString();
    }

    /**
     * Encodes a parameter value only when it has a CJK character; names and other values pass
     * through unchanged.
     */
    private String encodeQuery(String query) throws UnsupportedEncodingException {
        if (StringUtils.isBlank(query)) {
            return query;
        }
        String[] params = query.split("&");
        for (int i = 0; i < params.length; i++) {
            String[] nodes = params[i].split("=");
            if (containsCjk(nodes[1])) {
                params[i] = new StringBuilder(nodes[0]).append("=").append(URLEncoder.encode(nodes[1], "UTF-8")).toString();
            }
        }
        return StringUtils.join(params, "&");
    }

    /**
     * Blank or null input counts as having no CJK characters.
     */
    private boolean containsCjk(String s) {
        if (StringUtils.isBlank(s)) {
            return false;
        }
        char[] cs = s.toCharArray();
        for (char c : cs) {
            if (isCjkChar(c)) {
                return true;
            }
        }
        return false;
    }

    private boolean isCjkChar(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        // Checks six CJK ideograph and radical blocks; characters outside them, such as kana or
        // Hangul, are not matched.
        return ArrayUtils.contains(new Character.UnicodeBlock[]{Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS,
                Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS, Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS,
                Character.UnicodeBlock.CJK_RADICALS_SUPPLEMENT, Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A,
                Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B}, ub);
    }

    /**
     * The service scale is replaced by its reciprocal, so 0.5 becomes 2.0; null entries and zero
     * scales are skipped.
     */
    private void invertLodScales(LODInfo[] lods) {
        if (lods == null) {
            return;
        }
        for (LODInfo lod : lods) {
            if (lod != null && lod.scale != 0) {
                lod.scale = 1.0 / lod.scale;
            }
        }
    }

    private double[] computeVisibleScales(String mapName, double dpi, Unit unit) {
        // Derived from the same resolutions that getSupportResolutions returns, so the scale and
        // resolution lists stay index-aligned.
        double[] resolutions = getSupportResolutions(mapName);
        double[] visibleScales = new double[resolutions.length];
        for (int i = 0; i < resolutions.length; i++) {
            visibleScales[i] = TileTool.resolutionToScale(resolutions[i], dpi, unit);
        }
        return visibleScales;
    }

    /**
     * Fetches one tile. A 404 gives a blank tile of the tile size. A 401, or a 200 with an empty
     * body, refreshes the token and retries once with retry turned off. Any other status,
     * including a failed connection that gives no status, returns null.
     */
    private byte[] fetchTileImage(String url, boolean transparent, boolean enableRetry, String format) throws IOException {
        String urlToUse = url;

        // The token is added only when it isn't already in the URL, since the cached path in
        // getTileImageUrl may have added it.
        if (StringUtils.isNoneBlank(token) && !StringUtils.contains(urlToUse, "token=" + token)) {
            urlToUse += "&" + TOKEN_PARAM + "=" + token;
        }

        logger.debug(resourceManager.getMessage(ArcGISRestMapProviderResource.TILE_IMAGE_URL.name(), urlToUse));

        String encodedUrl = null;
        try {
            // Encoding works from urlToUse, so the request carries the appended token.
            encodedUrl = encodeUrl(urlToUse);
        } catch (MalformedURLException | UnsupportedEncodingException e) {
            logger.warn(e.getMessage());
            encodedUrl = urlToUse;
        }
        Map<String, Object> data = sendRequestByHttpURLConnection(encodedUrl, "GET", null, requestHeaders, 4);
        int statusCode = 0;
        if (!data.isEmpty()) {
            // Without a status entry the code stays 0 and the method returns null below.
            statusCode = (int) data.get("status");
        }
        if (statusCode == 404) {
            return TileTool.getBlankImageByte(null, tilePixWidth, tilePixHeight, transparent);
        }
        if (statusCode == 401 && enableRetry) {
            refreshToken();
            return fetchTileImage(urlToUse, transparent, false, format);
        }
        if (statusCode != 200) {
            return null;
        }
        InputStream data_is = null;
        byte[] result = null;
        try {
            data_is = (InputStream) data.get("ENTITY");
            result = IOUtils.toByteArray(data_is);
            // A non-empty body is returned, and on the retry call even an empty body is returned,
            // which keeps the recursion to one level.
            if (!ArrayUtils.isEmpty(result) || !enableRetry) {
                return result;
            }
            refreshToken();
            return fetchTileImage(urlToUse, transparent, false, format);
        } finally {
            // The entity stream is closed on every exit path, the retry call included.
            IOUtils.closeQuietly(data_is);
        }
    }

    @Override
    protected TileDataConverter getTileDataConverter() {
        return tileDataConverter;
    }

    @Override
    protected boolean isResolutionEquals(double res1, double res2) {
        // Used by containsResolution and getLevelByResolution, and may be used by the base class
        // when it compares resolutions.
        return Math.abs(res1 - res2) < RESOLUTION_EPSILON;
    }

    /**
     * False whenever there is no metadata, tile info or level list, which sends the tile to the
     * export endpoint.
     */
    private boolean containsResolution(double currentResolution) {
        if (metadata == null) {
            return false;
        }
        if (metadata.tileInfo == null) {
            return false;
        }
        if (metadata.tileInfo.lods == null) {
            return false;
        }
        boolean result = false;
        for (LODInfo lod : metadata.tileInfo.lods) {
            if (isResolutionEquals(lod.resolution, currentResolution)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Called only after containsResolution has returned true, so metadata and levels are present;
     * -1 is the fallback when no level matches.
     */
    private int getLevelByResolution(double currentResolution) {
        for (LODInfo lod : metadata.tileInfo.lods) {
            if (isResolutionEquals(lod.resolution, currentResolution)) {
                return lod.level;
            }
        }
        return -1;
    }


    /**
     * Trims the root URL and strips trailing slashes, then splits off the query. Example:
     * "…/MapServer?x=1&y=2/" becomes serviceUrl "…/MapServer" with extraParams x=1 and y=2, since
     * the slash is stripped before the split.
     */
    private boolean parseServiceUrl() {
        ArcGISRestMapProviderSetting setting = (ArcGISRestMapProviderSetting) getMapProviderSetting();
        if (StringUtils.isBlank(setting.getRestServiceRootURL())) {
            logger.error(resourceManager.getMessage(ArcGISRestMapProviderResource.INVALID_SERVICE_URL.name(), setting.getRestServiceRootURL()));
            return false;
        }

        String url = setting.getRestServiceRootURL().trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        if (url.length() == 0) {
            logger.error(resourceManager.getMessage(ArcGISRestMapProviderResource.INVALID_SERVICE_URL.name(), setting.getRestServiceRootURL()));
            return false;
        }
        if (StringUtils.contains(url, "?")) {
            String[] urlParams = StringUtils.split(url, "?");
            serviceUrl = urlParams[0];
            String[] params = urlParams[1].split("&");
            for (String param : params) {
                String[] nodes = param.split("=");
                extraParams.put(nodes[0], nodes[1]);
            }

        } else {
            serviceUrl = url;
        }

        // These are read again by refreshToken; the boolean result tells whether a service URL was
        // set.
        userName = setting.getUserName();
        password = setting.getPassword();
        return true;
    }


    /**
     * Only the first query parameter is used. A null array gives an empty result, and an empty
     * array gets a single parameter named after the service map, which is written back into the
     * caller's setting.
     */
    private QueryResult queryFeatures(Geometry queryRegion, QueryParameterSet setting, SpatialQueryMode mode) throws JSONException, IOException {
        QueryResult result = new QueryResult();

        QueryParameter param = null;
        if (setting.queryParams == null) {
            return result;
        }
        if (setting.queryParams.length == 0) {
            param = new QueryParameter();
            param.name = metadata.mapName;
            setting.queryParams = new QueryParameter[]{param};
        } else {
            param = setting.queryParams[0];
        }

        FeatureLayerQueryClient featureLayerReadClient = new FeatureLayerQueryClient(buildQueryUrl(param));
        featureLayerReadClient.geometry(queryRegion);
        featureLayerReadClient.queryOption(setting.queryOption);
        featureLayerReadClient.queryParameter(param);
        // The service's reported version and the current token and referer go along with each
        // query.
        featureLayerReadClient.version(metadata.currentVersion);
        featureLayerReadClient.spatialQueryMode(mode);
        SecurityParameter securityParameter = new SecurityParameter(token, getArcGISRestSetting().getHttpReferer());
        featureLayerReadClient.securityInfo(securityParameter);
        result = featureLayerReadClient.query();
        return result;
    }

    /**
     * Builds serviceUrl/{layerId}/query and adds a separator only when serviceUrl doesn't already
     * end in one.
     */
    private String buildQueryUrl(QueryParameter queryParam) {
        StringBuilder url = new StringBuilder();
        String layerId = getLayerId(queryParam.name);
        url.append(serviceUrl.trim());
        if (!serviceUrl.trim().endsWith("/") && !serviceUrl.trim().endsWith("\\")) {
            url.append("/");
        }
        url.append(String.format("%s/query", layerId));
        return url.toString();
    }

    /**
     * Matches layer names without regard to case and falls back to layer "0" when none match.
     */
    private String getLayerId(String queryLayerName) {
        for (ArcGISLayer layer : metadata.layers) {
            if (layer.name.equalsIgnoreCase(queryLayerName)) {
                return String.valueOf(layer.id);
            }
        }
        return "0";
    }

    /**
     * Builds a single root layer named after the service map. It holds copies of each top-level
     * layer (those with a negative parent id), and each copy gets its children attached
     * recursively. The layer list in the metadata is not put into the tree.
     */
    private void setupLayers(MapParameter param) {
        param.layers = new ArrayList<Layer>();
        ArcGISLayer rootLayer = new ArcGISLayer();
        rootLayer.name = metadata.mapName;
        rootLayer.bounds = param.bounds;
        rootLayer.queryable = true;
        LayerCollection subLayers = null;
        if (metadata.layers != null) {
            subLayers = new LayerCollection();

            for (ArcGISLayer layer : metadata.layers) {
                // Visibility is set on the metadata layers before they are copied, so the tree
                // starts from the service's default visibility.
                layer.visible = layer.defaultVisibility;

                if (layer.parentLayerId < 0) {
                    ArcGISLayer copiedLayer = (ArcGISLayer) layer.copy();
                    copiedLayer.queryable = true;
                    if (copiedLayer.bounds == null) {
                        // Layers without bounds get a copy of the map bounds, not a shared
                        // reference.
                        copiedLayer.bounds = new Rectangle2D(param.bounds);
                    }
                    attachSubLayers(copiedLayer, param.bounds);
                    subLayers.add(copiedLayer);
                }
            }
            rootLayer.subLayers = subLayers;
        }
        param.layers.add(rootLayer);
    }

    /**
     * Returns a copy of the layer with this id, with its own children attached, so attachSubLayers
     * and this method recurse down the tree; null when no layer has the id.
     */
    private ArcGISLayer getLayerById(int id, Rectangle2D bounds) {
        for (ArcGISLayer layer : metadata.layers) {
            if (layer.id == id) {
                ArcGISLayer copiedLayer = (ArcGISLayer) layer.copy();
                if (copiedLayer.bounds == null) {
                    copiedLayer.bounds = new Rectangle2D(bounds);
                }
                attachSubLayers(copiedLayer, bounds);
                return copiedLayer;
            }
        }
        return null;
    }

    private void attachSubLayers(ArcGISLayer parentLayer, Rectangle2D bounds) {
        if (ArrayUtils.isNotEmpty(parentLayer.subLayerIds)) {
            parentLayer.subLayers = new LayerCollection();
            for (int subLayerId : parentLayer.subLayerIds) {
                ArcGISLayer subLayer = getLayerById(subLayerId, bounds);
                if (subLayerId >= 0) {
                    parentLayer.subLayers.add(subLayer);
                }
            }
        }
    }

    /**
     * Together with collectLayerIds, a depth-first walk: a hidden layer prunes its whole subtree,
     * and only visible leaves are added. Example: visible group 0 with visible child 1 and hidden
     * child 2 gives "1".
     */
    private void collectVisibleLayerIds(LayerCollection subLayers, List<String> visibleLayers) {
        if (subLayers == null) {
            return;
        }
        for (int i = 0; i < subLayers.size(); i++) {
            Layer layer = subLayers.get(i);
            if (layer instanceof ArcGISLayer) {
                collectLayerIds((ArcGISLayer) layer, visibleLayers);
            }
        }
    }

    private void collectLayerIds(ArcGISLayer layer, List<String> visibleLayers) {
        if (!layer.visible) {
            return;
        }
        if (layer.subLayers == null || layer.subLayers.size() == 0) {
            visibleLayers.add(String.valueOf(layer.id));
            return;
        }
        collectVisibleLayerIds(layer.subLayers, visibleLayers);
    }

    /**
     * Decodes the percent-encoded segment with UTF-8 and returns the raw segment if decoding
     * fails; null when the root URL doesn't end in a MapServer path.
     */
    private String getMapNameFromUrl() {
        Pattern patten = Pattern.compile(MAP_SERVER_URL_PATTERN, Pattern.CASE_INSENSITIVE);
        Matcher matcher = patten.matcher(getArcGISRestSetting().getRestServiceRootURL());
        if (matcher.matches()) {
            try {
                return URLDecoder.decode(matcher.group(1), "utf-8");
            } catch (UnsupportedEncodingException e) {
                return matcher.group(1);
            }
        }
        return null;
    }

    @Override
    public VectorStyle getVectorStyle(String mapName, String[] layerNames, VectorStyleType type) {
        // No vector styles are provided, so both overloads return null.
        return null;
    }

    @Override
    public VectorStyle getVectorStyle(VectorStyleParameter vectorStyleParameter) {
        return null;
    }
}
