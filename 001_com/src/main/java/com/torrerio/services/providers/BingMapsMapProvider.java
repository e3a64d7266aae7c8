package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.BingMapsLayer;
import com.torrerio.services.components.commontypes.BingMapsMetaData;
import com.torrerio.services.components.commontypes.BingMapsResource;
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
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.LODUtils;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.restlet.data.Reference;

/**
 * Bing Maps Provider, creates a map server to visit Bing maps
 * 
 * <p/>
 * 
 * Visiting Bing maps requires an apiKey.
 * Possible service issues and service application see:<br/>
 * <ul>
 * <li><B>official document:</B>
 * http://www.microsoft.com/maps/choose-your-bing-maps-API.aspx</li>
 * <li><B>please goto:</B> http://www.bingmapsportal.com/ to get apiKey</li>
 * </ul>
 */
public class BingMapsMapProvider extends RemoteTileProviderBase {

	/**
	 * Placeholder in the tile url template that is replaced by the quadkey computed from column,
	 * row and level.
	 */
	private static final String MAPPED_QUADKEY_PLACEHOLDER = "{quadkey}";

	/**
	 * Placeholder in the tile url template that is replaced by one of the subdomains, picked at
	 * random per tile.
	 */
	private static final String SUBDOMAIN_PLACEHOLDER = "{subdomain}";

	private static final String KEY_PARAMETER_NAME = "key";

	/**
	 * Resolutions closer than this are treated as equal, both when matching a request to a level
	 * and when comparing resolutions.
	 */
	private static final double RESOLUTION_TOLERANCE = 0.01;

	/**
	 * Resource manager for the Bing Maps provider messages
	 */
	private static final ResourceManager RESOURCE_MANAGER = new ResourceManager(
			"resource/BingMapsMapProviderResource");

	/**
	 * Basic url request address
	 */
	private String rootUrl = "http://dev.virtualearth.net/REST/";

	/**
	 * Bing map version
	 */
	private String mapVersion = "v1";

	/**
	 * Image layer’s id identifier
	 */
	private String imagerySet;

	/**
	 * A valid BingMaps key
	 */
	private String apiKey;

	/**
	 * Origin coordinate of the image mosaic
	 */
	private Point2D origin;

	/**
	 * Tile url template read from the metadata response; it stays null until loadMetaData
	 * succeeds.
	 */
	private String tileImageTemplate;

	private List<String> subDomains;

	private List<LODInfo> lodInfos;

	private Random random = new Random();

	/**
	 * Bing Maps Provider Constructor
	 * 
	 * @param setting
	 *            BingMapsMapProviderSetting
	 */
	public BingMapsMapProvider(BingMapsMapProviderSetting setting) {
		super(setting);
	}

	public BingMapsMapProvider() {
		super();
	}

	/**
	 * Throws until initLODInfos has run, which happens during loadMetaData.
	 */
	public double[] getSupportScales(String mapName) {
		if (lodInfos == null) {
			throw new ServiceRuntimeException("Bing maps not initialized");
		}
		return LODUtils.getScales(lodInfos);
	}

	public double[] getSupportResolutions(String mapName) {
		if (lodInfos == null) {
			throw new ServiceRuntimeException("Bing maps not initialized");
		}
		return LODUtils.getResolutions(lodInfos);
	}

	public OutputFormat[] getSupportImageFormat(String mapName) {
		return new OutputFormat[] { OutputFormat.DEFAULT, OutputFormat.GIF,
				OutputFormat.PNG, OutputFormat.JPG };
	}

	/**
	 * Loads the metadata first, so the only map name offered is the configured imagery set.
	 */
	protected List<String> initSupportedMapNames() {
		loadMetaData();
		List<String> mapNames = new ArrayList<String>();
		mapNames.add(imagerySet);
		return mapNames;
	}

	/**
	 * Builds the single default map, a Web Mercator square with one Bing layer, keyed by the
	 * imagery set name.
	 */
	protected Map<String, MapParameter> initDefaultMapParameter() {
		BingMapsMapProviderSetting boundSetting = (BingMapsMapProviderSetting) getMapProviderSetting();
		boolean cacheEnabled = true;
		if (null != boundSetting) {
			cacheEnabled = boundSetting.getCacheEnabled();
		}

		MapParameter mapParam = new MapParameter();
		Style mapBackStyle = new Style();
		mapBackStyle.fillGradientMode = FillGradientMode.NONE;
		mapParam.backgroundStyle = mapBackStyle;
		mapParam.name = getMapName();
		mapParam.coordUnit = Unit.METER;
		mapParam.distanceUnit = Unit.METER;
		// The viewer is one 256 by 256 tile.
		mapParam.viewer = new Rectangle(0, 0, 256, 256);
		// Full Web Mercator extent in meters: plus or minus 20037508.3427892 on both axes.
		mapParam.bounds = new Rectangle2D(-20037508.3427892, -20037508.3427892,
				20037508.3427892, 20037508.3427892);
		mapParam.center = mapParam.bounds.center();

		mapParam.visibleScalesEnabled = true;
		double imageScales[] = getSupportScales(imagerySet);
		mapParam.visibleScales = imageScales;
		// Starts at the first scale in the list.
		mapParam.scale = imageScales[0];

		// set viewBounds
		double resolution = getSupportResolutions(imagerySet)[0]
				* 256.0;
		// The view is one 256 pixel tile at the first resolution, centred on the map center (0,
		// 0).
		Point2D mapCenter = mapParam.center;
		mapParam.viewBounds = new Rectangle2D(
				mapCenter.x - resolution / 2.0, mapCenter.y - resolution / 2.0,
				mapCenter.x + resolution / 2.0, mapCenter.y + resolution / 2.0);

		mapParam.customEntireBoundsEnabled = false;
		mapParam.description = "";
		mapParam.prjCoordSys = PrjCoordSysConversionTool.getWebMercator();
		mapParam.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
		mapParam.cacheEnabled = cacheEnabled;

		// set layers
		mapParam.layers = new ArrayList<>();
		BingMapsLayer bingMapLayer = new BingMapsLayer();
		bingMapLayer.name = mapParam.name;
		bingMapLayer.caption = bingMapLayer.name;
		bingMapLayer.bounds = new Rectangle2D(mapParam.bounds);
		bingMapLayer.description = "a layer using for displaying bing maps";
		bingMapLayer.visible = true;

		mapParam.layers.add(bingMapLayer);
		Map<String, MapParameter> defaultMapParameters = new HashMap<String, MapParameter>();
		defaultMapParameters.put(mapParam.name, mapParam);
		return defaultMapParameters;
	}

	@Override
	protected String getTileImageUrl(TiledMapProviderBase.TileImageParameter tileImageParameter) {
		return getTileImageUrl(tileImageParameter.mapName, tileImageParameter.x, tileImageParameter.y,
				tileImageParameter.resolution);
	}

	protected Point2D getOrigin(String mapName) {
		return origin;
	}

	@Override
	protected boolean isResolutionEquals(double resolution1, double resolution2) {
		// Absolute difference below 0.01 counts as equal, so values that differ only by rounding
		// still match a level.
		return Math.abs(resolution1 - resolution2) < RESOLUTION_TOLERANCE;
	}

	/**
	 * Applies settings and builds the levels before the request, so they exist even when the
	 * request or parsing fails. Returns false when the response has no usable first resource; an
	 * empty resources array would throw instead.
	 */
	protected boolean loadMetaData() {
		applySettings();
		initLODInfos();
		String metaDataUrl = this.rootUrl + this.mapVersion + "/Imagery/"
				+ "Metadata/" + this.imagerySet + "?mapVersion="
				+ this.mapVersion + "&" + KEY_PARAMETER_NAME + "="
				+ this.apiKey;
		// Tries the request up to 3 times; null means no content came back.
		String metaDataStr = getContent(metaDataUrl, "GET", 3);
		if (null == metaDataStr) {
			// log the address without the api key
			String loggedUrl = metaDataUrl.substring(0,
					metaDataUrl.lastIndexOf("&" + KEY_PARAMETER_NAME + "="));
			this.logger
					.warn(RESOURCE_MANAGER
							.getMessage("BingMapsMapProvider.httpLink.unUsed",
									loggedUrl));
		}
		BingMapsMetaData metaDataObject = null;
		try {
			// A null response is still passed on to the parser after the warning.
			metaDataObject = JsonConverter.parseJson(metaDataStr,
					BingMapsMetaData.class);
		} catch (JSONException exception) {
			throw new ServiceRuntimeException(exception.getMessage(), exception);
		}

		if (metaDataObject == null || metaDataObject.resourceSets == null
				|| metaDataObject.resourceSets[0] == null
				|| metaDataObject.resourceSets[0].resources == null) {
			return false;
		}

		BingMapsResource mapResource = metaDataObject.resourceSets[0].resources[0];
		if (null == mapResource) {
			return false;
		}
		this.tileImageTemplate = mapResource.imageUrl;
		this.tilePixWidth = mapResource.imageWidth;
		this.tilePixHeight = mapResource.imageHeight;
		if (null != mapResource.imageUrlSubdomains) {
			this.subDomains = new ArrayList<String>();
			// Subdomains stay null when the response lists none, and getSubDomain then fails.
			this.subDomains.addAll(Arrays.asList(mapResource.imageUrlSubdomains));
		}
		return true;
	}

	protected boolean initLODInfos() {
		// Levels 1 to 18 of the Web Mercator tile pyramid.
		lodInfos = LODUtils.getWebMercatorLODs(1, 18);
		return true;
	}

	/**
	 * Given tile row, column and resolution, takes the absolute url returned by getRemoteTileImageUrl
	 * and formats it as a Reference
	 * 
	 * @param mapName
	 * @param col index of the grid
	 * @param row grid index
	 * @param resolution screen resolution
	 * @return Based on column, row ,resolution to get a image ablosute Url address
	 */
	protected String getTileImageUrl(String mapName, int col, int row, double resolution) {
		String remoteTileImageUrl = getRemoteTileImageUrl(col, row, resolution);
		return new Reference(remoteTileImageUrl).toString();
	}

	/**
	 * By calling the BingMapsTileSystem and tittle row column indexs to get QuadKey to get the BingMapServer abosolute path
	 * @see BingMapTileSystem
	 * 
	 * @param resolution
	 *            resolution resolution value
	 * @param row
	 *            the number of rows
	 * @param col
	 *            column index
	 * @return image loaded absolute url path address, or null if the tile is out of range
	 */
	protected String getRemoteTileImageUrl(int col, int row, double resolution) {
		String tileUrl = null;
		int level = getLevel(resolution);
		// A level has 2^level tiles per side, e.g. 8 at level 3, so col and row must be 0 to 7.
		int levelIndex = (int) Math.pow(2, level);
		// Returns null for level 0 or below, or when col or row is outside the grid; negative
		// indexes are not rejected here.
		if (level > 0 && levelIndex > col && levelIndex > row) {
			String quadkey = BingMapTileSystem.tileXYToQuadKey(col, row, level);
			// Conforms to the bingMaps image url format
			tileUrl = getBingMapsTileTemplate().replace(MAPPED_QUADKEY_PLACEHOLDER, quadkey)
					.replace(SUBDOMAIN_PLACEHOLDER, getSubDomain());
		}
		return tileUrl;
	}

	protected String getSubDomain() {
		// Picks a subdomain at random so requests are spread across hosts; the list must be
		// non-empty.
		int index = random.nextInt(subDomains.size());
		return subDomains.get(index);
	}

	/**
	 * According Map's resolution to get the current level
	 * 
	 * @param resolution
	 * @return the level matching the resolution
	 */
	protected int getLevel(double resolution) {
		return LODUtils.getLevel(lodInfos, resolution, RESOLUTION_TOLERANCE);
	}

	/**
	 * 
	 * @return Imange layer’s unique id identifier
	 */
	protected String getMapName() {
		return imagerySet;
	}

	protected List<String> getSubDomains() {
		return subDomains;
	}

	protected void setSubdomains(List<String> subdomains) {
		this.subDomains = subdomains;
	}

	/**
	 * return MapImage loaded tile url template, filled through QuadKey rules and subDomains
	 * 
	 * @return
	 */
	protected String getBingMapsTileTemplate() {
		return this.tileImageTemplate;
	}
	
	/**
	 * Set basic parameter services set
	 */
	private void applySettings() {
		BingMapsMapProviderSetting setting = (BingMapsMapProviderSetting) getMapProviderSetting();
		this.imagerySet = setting.getImagerySet();
		this.apiKey = setting.getApiKey();

		if (null != setting.getBingmapsRootUrl() && !"".equals(setting.getBingmapsRootUrl())) {
			this.rootUrl = setting.getBingmapsRootUrl();
		}
		// origin of map
		this.origin = new Point2D(-20037508.3427892, 20037508.3427892);

		if (null != setting.getMapVersion()) {
			this.mapVersion = setting.getMapVersion();
		}
		// Checked after the fields are assigned, so imagerySet may already be set to null when
		// this throws.
		if (null == setting.getImagerySet()) {
			throw new ServiceRuntimeException(RESOURCE_MANAGER.getMessage("BingMapsMapProvider.loadMetaData.getImagerySet.null"));
		}
	}

	protected boolean cacheEnabled() {
		return ((BingMapsMapProviderSetting) getMapProviderSetting()).getCacheEnabled();
	}

	/**
	 * Allows a different random source, for example a seeded one for repeatable subdomain choice.
	 */
	protected void setRadom(Random radom) {
		this.random = radom;
	}
}
