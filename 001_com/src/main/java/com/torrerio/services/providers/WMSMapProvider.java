package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerType;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapColorMode;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Overview;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.components.spi.DynamicProjectionable;
import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.components.spi.ogc.WMSClient;
import com.torrerio.services.components.spi.ogc.WMSFeatureInfo;
import com.torrerio.services.components.spi.ogc.WMSMapParameter;
import com.torrerio.services.components.spi.ogc.WMSQueryParameter;
import com.torrerio.services.components.spi.ogc.WMSServiceException;
import com.torrerio.services.providers.LayerListVisitorUtil;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.StartMode;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.cache.ImageCacheHelper;
import com.torrerio.services.util.cache.ImageCacheHelperImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * OGC WMS 标准的 MapProvider 实现
 */
public class WMSMapProvider implements DynamicProjectionable, MapProvider, ProviderContextAware {
	// -----------------------------------------------------------------------------------
	// 成员变量
	// -----------------------------------------------------------------------------------
	/**
	 * 开放地理信息协会协议版本
	 * <p>
	 * 默认值为 1.1.1
	 */
	private String version = "1.1.1";

	/**
	 * WMS 客户端，用以访问 WMS 服务
	 */
	private WMSClient client = null;

	/**
	 * WMS 服务的 capabilities 文档
	 */
	private WMSCapabilities capabilities = null;

	/**
	 * WMS 服务的默认地图参数
	 */
	private MapParameter defaultMapParameter;

	/**
	 * 资源管理器：提供对资源文件的访问
	 */
	private static final ResourceManager resourceManager = new ResourceManager("resource/OGCProviderWMS");

	/**
	 * 默认绘制宽度
	 */
	private final static int defaultViewerWidth = 256;

	/**
	 * 默认绘制高度
	 */
	private final static int defaultViewerHeight = 256;

	/**
	 * 整幅影像请求的自定义参数标记
	 */
	private final static String ENTIRE_IMAGE_MARKER = "EntireImage";

	/**
	 * 是否初始化的标记
	 */
	private AtomicBoolean initialized = new AtomicBoolean(false);

	/**
	 * 底图范围
	 */
	private Rectangle2D mapBounds = null;

	/** ************************* 常量定义 ************************** */

	/**
	 * 查询的最大宽度（像素）
	 */
	private final static int maxQueryWidth = 0x3FFFFFFF;

	/**
	 * 查询的最大高度（像素）
	 */
	private final static int maxQueryHeight = 0x3FFFFFFF;

	private static final String VERSION_1_0_0 = "1.0.0"; //$NON-NLS-1$

	private static final String VERSION_1_1_1 = "1.1.1"; //$NON-NLS-1$

	private static final String EPSG_PREFIX = "EPSG:"; //$NON-NLS-1$

	/**
	 * WMS 请求中的字符集（用系统属性com.supermap.services.components.spi.ogc.urlcharset，如果没有默认
	 * 用gbk）
	 */
	public static final String URL_CHARSET = System.getProperty(
			"com.torrerio.services.components.spi.ogc.urlcharset", "gbk"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * 方法不支持时的消息资源键
	 */
	private static final String METHOD_NOT_SUPPORTED_KEY = "OGC.WMSProvider111.MethodNotSupport"; //$NON-NLS-1$

	/**
	 * 日志记录器
	 */
	private static LocLogger logger = LogUtil.getLocLogger(WMSMapProvider.class, resourceManager);

	// -----------------------------------------------------------------------------------
	// 构造函数
	// -----------------------------------------------------------------------------------

	/**
	 * 无参数的默认构造函数，以便可通过 SPI 服务加载器进行实例化
	 */
	public WMSMapProvider() {
	}

	/**
	 * <p>
	 * 构造函数，构建开放地图信息协会服务代理，并指定服务根 URL 及协议版本号
	 * </p>
	 *
	 * @param url
	 * @param version
	 * @param userName
	 * @param password
	 * @throws WMSServiceException
	 */
	public WMSMapProvider(String url, String version, String userName, String password) throws WMSServiceException {
		this(url, version, userName, password, false, null, null);
	}

	/**
	 * 构造函数，可同时指定缓存设置
	 */
	public WMSMapProvider(String url, String pVersion, String userName, String password,
			boolean cacheEnabled, String outputPath, String outputSite) throws WMSServiceException {
		// Settings are filled in before ensureInitialized, which reads URL, version and
		// credentials from them; an empty or null URL is rejected here before any request is made.
		if (null != url && 0 != url.length()) {
			setting = new WMSMapProviderSetting();
			setting.setServiceRootURL(url);
			setting.setVersion(pVersion);
			setting.setUsername(userName);
			setting.setPassword(password);
			setting.setCacheEnabled(cacheEnabled);
			setting.setOutputPath(outputPath);
			setting.setOutputSite(outputSite);
			// The cache helper is only built when caching is on; otherwise cacheHelper stays null
			// and createMapImage logs a warning and disables caching.
			if (cacheEnabled) {
				initCacheHelper();
			}
			// 上面设置的所有属性值都要在该方法后才能生效
			ensureInitialized();
		} else {
			String message = resourceManager.getMessage("WMSMapProvider.WMSMapProvider.url.null");
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * 初始化 CacheHelper
	 */
	private void initCacheHelper() {
		// Both output path and site are required; if either is null no helper is created and only
		// a warning is logged, so cacheHelper may remain null afterwards.
		String outPath = Tool.getOutputPath(setting.getOutputPath());
		String outSite = setting.getOutputSite();
		if (null != outPath && null != outSite) {
			File file = new File(outPath);
			String directoryAbsolutePath = file.getAbsolutePath();
			// The "{ip}" placeholder in the output site is replaced with the local host address,
			// so cached image URLs point at this machine.
			String pOutSite = outSite.replace("{ip}", Tool.getLocalHostIP()); //$NON-NLS-1$
			cacheHelper = new ImageCacheHelperImpl(directoryAbsolutePath, pOutSite);
		} else {
			// 如果设置中的目录或者路径为 null
			String message = resourceManager
					.getMessage("WMSMapProvider.initCacheHelper.argument.null");
			logger.warn(message);
		}
	}

	// -----------------------------------------------------------------------------------
	// 公开方法
	// -----------------------------------------------------------------------------------

	/**
	 * <p>
	 * 查找邻近地物
	 * <p>
	 * 该方法根据参考点的位置查询邻近的地物，由于 WMS 中没有这样的操作，本函数将抛出
	 * {@link java.lang.UnsupportedOperationException UnsupportedOperationException}的异常
	 *
	 * @param mapName
	 *            地图名称
	 * @param geometry
	 *            参考地物查询对象，可通过此对象的 XY
	 *            坐标确定需要查询的邻近地物
	 * @param maxDistance
	 *            最大距离控制
	 * @param queryParameterSet
	 *            查询参数设置，由于该类既可以支持对图层的查询，亦可以支持图层分组的查询，故以参数集传入
	 * @return 查询结果集，其中包括查询的类型、总记录数、游标类型等
	 * @see QueryResult 参考此类帮助主题，了解查询结果的构成
	 * @see Geometry 参考此类帮助主题，了解参考查询对象的构成
	 * @see QueryParameterSet 参考此类帮助主题，了解查询参数集的构成
	 * @throws UnsupportedOperationException
	 *             此方法不支持
	 */
	@Override
	public QueryResult findNearest(String mapName, Geometry geometry, double maxDistance,
			QueryParameterSet queryParameterSet) {
		String message = resourceManager.getMessage(METHOD_NOT_SUPPORTED_KEY, "findNearest");
		throw new UnsupportedOperationException(message);
	}

	/**
	 * <p>
	 * 获取指定地图名称的默认地图参数
	 * </p>
	 *
	 * @param mapName
	 *            地图名称
	 * @return {@link MapParameter MapParameter} 默认地图参数
	 */
	@Override
	public MapParameter getDefaultMapParameter(String mapName) {
		// Triggers lazy initialization on first use; mapName is ignored because a WMS service
		// exposes a single map here.
		ensureInitialized();
		if (defaultMapParameter != null) {
			// A copy is returned so callers cannot alter the shared default.
			return new MapParameter(defaultMapParameter);
		}
		return null;
	}

	/**
	 * 从几个坐标系编码字符串中尽量取得一个坐标系对象
	 * <p>
	 * 取不到，则返回默认坐标系：WGS1984
	 * </p>
	 *
	 * @param codes
	 *            坐标系编码数组
	 * @return PrjCoordSys
	 *         坐标系
	 */
	private PrjCoordSys decodePrjCoordSys(String[] codes) {
		// Null or empty code list falls back to WGS1984.
		if (ArrayUtils.isEmpty(codes)) {
			return getDefaultPrjCoordSys();
		} else if (codes.length == 1 && PrjCoordSysConversionTool.getEpsgCode(codes[0]) <= 0) {
			// 只有一个坐标系编码信息，直接设为平面坐标系即可。
			PrjCoordSys prjCoordSys = new PrjCoordSys();
			prjCoordSys.name = "Plane coordinate system---m"; //$NON-NLS-1$
			prjCoordSys.coordUnit = Unit.METER;
			prjCoordSys.type = PrjCoordSysType.PCS_NON_EARTH;
			return prjCoordSys;
		}

		// The first code that decodes wins; order of codes in the capabilities matters.
		for (String code : codes) {
			PrjCoordSys prjCoordSys = PrjCoordSysConversionTool.decode(code);
			if (prjCoordSys != null) {
				return prjCoordSys;
			}
		}

		// Reached when no code could be decoded.
		return getDefaultPrjCoordSys();
	}

	/**
	 * 取得默认的坐标系
	 *
	 * @return 默认坐标系
	 */
	private PrjCoordSys getDefaultPrjCoordSys() {
		return PrjCoordSysConversionTool.getWGS1984();
	}

	/**
	 * 根据 WMS 服务的 Capabilities 信息，生成一个默认的地图参数
	 * <p>
	 * 对于地图参数，其中主要由三个基本内容组成：地图范围、绘制范围及地图图层，由于这三个部分有相互牵连，所以要求实现起来尽可能做到序列化操作
	 * </p>
	 * <p>
	 * 顺序如下：
	 * <ul>
	 * <li>获取可用投影坐标系集合
	 * <li>根据坐标系相关信息，获取默认的地图范围信息
	 * <li>根据图层在<code>layers</code>属性中的顺序增序，构造出"图层组"，形成默认的地图参数
	 * </ul>
	 * </p>
	 *
	 * @return 地图参数的默认实例
	 */
	private MapParameter buildDefaultMapParameter() {
		// -----------------------------------------------------------------------------------
		// 第一步：获取可用投影坐标系集合
		MapParameter mp = new MapParameter();
		{
			mp.name = capabilities.mapTitle;
			mp.colorMode = MapColorMode.DEFAULT;
			mp.distanceUnit = Unit.METER;

			// -----------------------------------------------------------------------------------
			// 第二步：根据坐标系相关信息，获取默认的地图范围信息
			// 根据 WMS 默认图层，生成一个相应的默认图层列表
			{
				// 创建顶级图层，使用地图名称作为其名称和描述
				Layer mapLayer = new WMSLayer();
				mapLayer.name = mp.name;
				mapLayer.description = mapLayer.name;
				mapLayer.type = LayerType.WMS;
				mp.layers.add(mapLayer);
				// 在此设置地图范围
				Rectangle2D mapLayerBounds = new Rectangle2D(Double.MAX_VALUE, Double.MAX_VALUE,
						-Double.MAX_VALUE, -Double.MAX_VALUE);
				// 对于不同版本号，应处理不同的操作
				if (version.equals(VERSION_1_0_0) || version.equals(VERSION_1_1_1)) {
					mp.prjCoordSys = decodePrjCoordSys(capabilities.srss);
				} else {
					mp.prjCoordSys = decodePrjCoordSys(capabilities.crss);
				}
				// Coordinate unit must follow the chosen coordinate system because the scale below
				// is computed in that unit.
				mp.coordUnit = mp.prjCoordSys.coordUnit;

				// -----------------------------------------------------------------------------------
				// 第三步：根据图层在layers属性中的顺序增序，构造出"图层组"，完成本方法中最后的默认地图参数的构造
				// 在此，取出所有子图层作为顶级图层的子图层, 并指定区域范围
				for (int i = 0; i < capabilities.layers.size(); i++) {
					Layer layer = capabilities.layers.get(i);
					mapLayer.subLayers.add(layer.copy());
					if (mapLayerBounds.leftBottom.x > layer.bounds.leftBottom.x) {
						mapLayerBounds.leftBottom.x = layer.bounds.leftBottom.x;
					}
					if (mapLayerBounds.leftBottom.y > layer.bounds.leftBottom.y) {
						mapLayerBounds.leftBottom.y = layer.bounds.leftBottom.y;
					}

					if (mapLayerBounds.rightTop.x < layer.bounds.rightTop.x) {
						mapLayerBounds.rightTop.x = layer.bounds.rightTop.x;
					}
					if (mapLayerBounds.rightTop.y < layer.bounds.rightTop.y) {
						mapLayerBounds.rightTop.y = layer.bounds.rightTop.y;
					}
				}

				mapLayer.bounds = new Rectangle2D(mapLayerBounds);
				mp.bounds = new Rectangle2D(mapLayerBounds);
				mp.viewBounds = new Rectangle2D(mapLayerBounds);
				mp.center = mp.bounds.center();

				// 设置视图大小
				mp.viewer = new Rectangle(0, 0, defaultViewerWidth, defaultViewerHeight);
			}
		}
		// 调整视图范围
		adjustViewBounds(mp);
		// Resolution is map units per pixel at 96 DPI; e.g. a 2560-unit-wide view over 256 pixels
		// gives 10 units per pixel.
		mp.scale = TileTool.resolutionToScale(
				mp.viewBounds.width() / (double) mp.viewer.getWidth(), 96.0,
				mp.prjCoordSys.coordUnit);
		return mp;
	}

	/**
	 * <p>
	 * 使视图范围的宽高比与视图大小一致，并保持中心点不变。
	 * </p>
	 *
	 * @param mp
	 *            地图参数
	 */
	private void adjustViewBounds(MapParameter mp) {
		// Expands the narrower side so the view bounds have the viewer's aspect ratio while
		// keeping the center. Example: bounds 200x100 on a 256x256 viewer gives ratios 0.78 and
		// 0.39, so height grows to 0.78*256 = 200.
		double mapW = mp.viewBounds.width();
		double mapH = mp.viewBounds.height();
		double viewW = mp.viewer.getWidth();
		double viewH = mp.viewer.getHeight();

		// A zero viewer width or height makes these ratios infinite or NaN.
		double ratioW = mapW / viewW;
		double ratioH = mapH / viewH;
		if (ratioW > ratioH) {
			double newViewH = ratioW * mp.viewer.getHeight();
			mp.viewBounds.leftBottom.y = mp.center.y - newViewH / 2.0;
			mp.viewBounds.rightTop.y = mp.center.y + newViewH / 2.0;
		} else {
			double newViewW = ratioH * mp.viewer.getWidth();
			mp.viewBounds.leftBottom.x = mp.center.x - newViewW / 2.0;
			mp.viewBounds.rightTop.x = mp.center.x + newViewW / 2.0;
		}
	}

	/**
	 * <p>
	 * 通过输入地图参数及图片输出选项，生成相应的地图图像
	 * </p>
	 *
	 * @param pMapParameter
	 *            地图参数
	 * @param outputOption
	 *            图片输出选项（格式、色彩、压缩办法等）
	 * @return {@link MapImage MapImage}对象
	 */
	@Override
	public MapImage getMapImage(MapParameter pMapParameter, ImageOutputOption outputOption)
			throws WMSServiceException {
		if (pMapParameter == null) {
			String message = resourceManager.getMessage("WMSMapProvider.getMapImage.mapParameter.null");
			throw new IllegalArgumentException(message);
		}
		// Works on a copy so rectifying does not change the caller's parameter.
		MapParameter mapParameter = new MapParameter(pMapParameter);
		// 校正地图参数
		rectifyParameter(mapParameter);

		// When no image is wanted, only the rectified parameters are returned and no WMS request
		// is made.
		if (!mapParameter.returnImage) {
			MapImage mapImage = new MapImage();
			mapImage.mapParam = mapParameter;
			return mapImage;
		}

		MapImage mapImage = createMapImage(mapParameter, outputOption, this.setting.isReverseLayerOrder());
		// 返回 URL 时对图片地址进行编码
		if (mapImage.imageUrl != null && isUrlReturnType(mapParameter.returnType)) {
			mapImage.imageUrl = Tool.encodeURLWithUTF8(mapImage.imageUrl);
		}
		return mapImage;
	}

	/**
	 * 在米与度之间转换范围的单位
	 *
	 * @param bounds
	 *            需要转换的范围
	 * @param originalUnit
	 *            原始单位
	 * @param destinationUnit
	 *            需要转化的单位
	 * @return 转换后的范围
	 */
	protected Rectangle2D unitConvert(Rectangle2D bounds, Unit originalUnit, Unit destinationUnit) {
		// Only meter and degree are handled; any other unequal pair is scaled as degrees to
		// meters.
		if (originalUnit.equals(destinationUnit)) {
			return bounds;
		}
		// 度与米之间的换算比例
		double scaleDenominator = TileTool.getMeterPerMapUnit(Unit.DEGREE);
		// Meters to degrees uses the inverse of the meters-per-degree factor.
		if (originalUnit.equals(Unit.METER) && destinationUnit.equals(Unit.DEGREE)) {
			scaleDenominator = 1.0d / scaleDenominator;
		}
		double left = bounds.getLeft() * scaleDenominator;
		double right = bounds.getRight() * scaleDenominator;
		double bottom = bounds.getBottom() * scaleDenominator;
		double top = bounds.getTop() * scaleDenominator;
		return new Rectangle2D(left, bottom, right, top);
	}

	/**
	 * 返回的类型是否等于 URL 类型
	 *
	 * @param returnType
	 *            返回类型
	 *
	 * @return 是或者如果类型为 null，默认类型是 URL,也就是 DEFAULT,也返回 true
	 */
	private boolean isUrlReturnType(ReturnType returnType) {
		return null == returnType || ReturnType.URL.equals(returnType)
				|| ReturnType.DEFAULT.equals(returnType);
	}

	/**
	 * 创建图像
	 *
	 * @param mapParameter
	 *            the map param
	 * @param option
	 *            the option
	 * @return the map image
	 */
	private MapImage createMapImage(MapParameter mapParameter, ImageOutputOption option,
			boolean isReverseLayerOrder) {
		if (null == cacheHelper) {
			// 如果没有启用cacheEnable，该参数为null
			logger.warn(resourceManager
					.getMessage("WMSMapProvider.getMapImage.cacheEnabled.argument.null"));
		}
		// The image builder gets its own copy of the parameters.
		MapParameter unitCopyParam = new MapParameter(mapParameter);
		// Caching needs the global setting or the entire-image marker, plus caching allowed on the
		// request, plus an existing helper.
		boolean cacheEnabled = (setting.getCacheEnabled() || "EntireImage".equals(mapParameter.customParams))//$NON-NLS-1$
				&& mapParameter.cacheEnabled && null != cacheHelper;
		WMSGetMapImage getMapImage = WMSGetMapImageFactory.getInstance(cacheEnabled,
				mapParameter.returnType, cacheHelper);
		getMapImage.setCapabilities(capabilities);
		getMapImage.setImageOutputOption(option);
		getMapImage.setMapParameter(unitCopyParam);
		getMapImage.setLogger(logger);
		getMapImage.setResource(resourceManager);
		getMapImage.setVersion(version);
		getMapImage.setWMSClient(this.client);
		getMapImage.setReverseLayerOrder(isReverseLayerOrder);
		return getMapImage.getMapImage();
	}

	/**
	 * 查询指定名称的地图参数
	 * <p>
	 * 地图名称参数不起作用，总是返回默认地图参数的副本
	 * </p>
	 *
	 * @param mapName
	 *            the map name
	 * @return the map parameter
	 */
	@Override
	public MapParameter getMapParameter(String mapName) {

		// Like getDefaultMapParameter this triggers lazy initialization on first use.
		ensureInitialized();
		return new MapParameter(defaultMapParameter);
	}

	/**
	 * 获取地图列表
	 * <p>
	 * 由于WMS的特殊性，这里指定返回标题即可
	 * </p>
	 *
	 * @return the names
	 */
	@Override
	public List<String> getNames() {
		ensureInitialized();
		// The list is returned directly, not copied; it holds only the map title.
		return names;
	}

	/**
	 * 获取指定地图的鹰眼图
	 *
	 * @param mapParameter
	 *            地图参数
	 * @param outputOption
	 *            图片输出选项
	 * @return the overview
	 */
	public Overview getOverview(MapParameter mapParameter, ImageOutputOption outputOption) {
		Overview overview = new Overview();
		// Goes through getMapImage, so the parameters are rectified and the image may be served
		// from cache.
		MapImage mapImage = getMapImage(mapParameter, outputOption);
		overview.imageUrl = mapImage.imageUrl;
		overview.mapName = mapImage.mapParam.name;
		overview.viewBounds = mapImage.mapParam.viewBounds;
		overview.viewer = mapImage.mapParam.viewer;
		overview.lastModified = mapImage.lastModified;
		return overview;
	}

	/**
	 * <p>
	 * 获取资源的方法，与{@link #getResource(String, ResourceParameter, Point2D[])}的区别在于此方法中省略了最后一个参数
	 * <p>
	 * 此方法不支持，调用将抛出 UnsupportedOperationException 异常
	 *
	 * @param mapName
	 *            地图名称
	 * @param resourceParameter
	 *            制订所需资源的资源参数，包括类型、MIME 类型及路径等
	 * @return 资源文件的相应的链接或路径
	 */
	@Override
	public String getResource(String mapName, ResourceParameter resourceParameter) {
		String message = resourceManager.getMessage(METHOD_NOT_SUPPORTED_KEY, "getResource");
		throw new UnsupportedOperationException(message);
	}

	/**
	 * <p>
	 * 面积量算功能，由于目前服务已有的接口不包含 GetMeasureArea 或与其对应的操作
	 * <p>
	 * 故本函数不支持，调用本函数将抛出
	 * {@link java.lang.UnsupportedOperationException UnsupportedOperationException}异常
	 *
	 * @param points
	 *            需要进行量算的矢量图形，该矢量图形由折线和多边形的子对象组成
	 * @param measureParam
	 *            量算参数设置对象，此对象决定量算的风格及文字等
	 * @return 量算结果，其中包括面积值、单位图片链接及该图像尺寸等
	 * @throws UnsupportedOperationException
	 *             此类为不支持
	 * @see MeasureResult 参考此类帮助主题了解量算结果的构成
	 * @see Point2D 参考此类帮助主题了解量算的图形参数
	 * @see MeasureParameter 参考此类帮助主题了解量算参数设置项的构成
	 */
	@Override
	public MeasureResult measureArea(String mapName, Point2D[] points, MeasureParameter measureParam) {
		String message = resourceManager.getMessage(METHOD_NOT_SUPPORTED_KEY, "measureArea");
		throw new UnsupportedOperationException(message);
	}

	/**
	 * <p>
	 * 长度量算功能
	 * <p>
	 * 由于目前服务已有的接口不包含 GetMeasureDistance 或与其对应的操作
	 * <p>
	 * 因此本函数实现并不会提交 WMS 服务的操作，而是调用本函数将抛出 UnsupportedOperationException 异常
	 *
	 * @param points
	 *            需要进行量算的矢量图形，该矢量图形由折线和多边形的子对象组成
	 * @param measureParam
	 *            量算参数设置对象，此对象决定量算的风格及文字等
	 * @return 量算结果，其中包括长度值、单位图片链接及该图像尺寸等
	 * @throws UnsupportedOperationException
	 *             此类为不支持
	 * @see MeasureResult 参考此类帮助主题了解量算结果的构成
	 * @see Point2D 参考此类帮助主题了解量算的图形参数
	 * @see MeasureParameter 参考此类帮助主题了解量算参数设置项的构成
	 */
	@Override
	public MeasureResult measureDistance(String mapName, Point2D[] points,
			MeasureParameter measureParam) {
		String message = resourceManager.getMessage(METHOD_NOT_SUPPORTED_KEY, "measureDistance");
		throw new UnsupportedOperationException(message);
	}

	/**
	 * <p>
	 * 根据中心点及距离远近查询地物, 本函数实现并不会提交 WMS 服务的操作
	 * <p>
	 * 由于 WMS 服务目前没有此接口，故本函数不可支持
	 *
	 * @param mapName
	 *            此参数因功能不支持而不起作用
	 * @param geometry
	 *            查询几何对象，例如折线或多边形等
	 * @param distance
	 *            相对于查询几何对象的距离范围
	 * @param queryParameterSet
	 *            查询参数设置
	 * @return 查询结果
	 * @throws UnsupportedOperationException
	 *             功能不支持异常
	 */
	@Override
	public QueryResult queryByDistance(String mapName, Geometry geometry, double distance,
			QueryParameterSet queryParameterSet) {
		String message = resourceManager.getMessage(METHOD_NOT_SUPPORTED_KEY, "queryByDistance");
		throw new UnsupportedOperationException(message);
	}

	/**
	 * <p>
	 * 根据中心点查询地物
	 * <p>
	 * 本函数查询的方法，调用的是 WMS 服务接口提供的 GetFeatureInfo 操作，故可与之对应实现
	 * <p>
	 * 目前只支持传入几何对象为点类型，其它类型返回 null
	 *
	 * @param mapName
	 *            此参数不起作用
	 * @param geometry
	 *            查询几何对象，当前实现中支持点类型
	 * @param spatialQueryMode
	 *            查询模式，在当前实现中没有应用，将直接被忽略
	 * @param queryParameterSet
	 *            入参对象
	 * @return 查询结果
	 * @throws IllegalArgumentException
	 *             入参对象为空异常
	 * @see WMSFeatureInfo
	 * @see QueryResult 参考此类帮助主题了解查询结果的构成
	 * @see Recordset 参考此类帮助主题了解确认对象的构成
	 * @see Feature 参考此类帮助主题了解数据域的构成
	 */
	@Override
	public QueryResult queryByGeometry(String mapName, Geometry geometry,
			SpatialQueryMode spatialQueryMode, QueryParameterSet queryParameterSet) {
		if (geometry == null) {
			String message = resourceManager.getMessage("WMSMapProvider.queryByGeometry.geometry.null");
			throw new IllegalArgumentException(message);
		}
		if (queryParameterSet == null) {
			String message = resourceManager.getMessage("WMSMapProvider.queryByGeometry.queryParams.null");
			throw new IllegalArgumentException(message);
		}

		QueryResult _result = null;

		// 查询操作限制，几何对象支持点类型
		if (geometry.type.equals(GeometryType.POINT)) {
			// 根据默认地图范围构建查询参数
			WMSQueryParameter queryParam = buildWMSQueryParameter(geometry, queryParameterSet);
			try {
				// A service error is logged and yields null rather than propagating.
				WMSFeatureInfo[] featureInfos = this.client.getFeatureInfo(this.version, queryParam);

				if (featureInfos == null) {
					return null;
				}

				_result = new QueryResult();
				_result.currentCount = featureInfos.length;
				_result.totalCount = featureInfos.length;
				Recordset[] _rs = new Recordset[featureInfos.length];

				for (int i = 0; i < featureInfos.length; i++) {
					_rs[i] = new Recordset();
					int fieldLength = featureInfos[i].fieldNames.length;
					_rs[i].fieldCaptions = new String[fieldLength];
					_rs[i].fields = new String[fieldLength];
					// Each recordset holds the single feature of its feature info.
					_rs[i].features = new Feature[1];
					_rs[i].features[0] = new Feature();
					_rs[i].features[0].fieldNames = new String[fieldLength];
					_rs[i].features[0].fieldValues = new String[fieldLength];
					for (int j = 0; j < fieldLength; j++) {
						_rs[i].fieldCaptions[j] = featureInfos[i].fieldNames[j];
						_rs[i].fields[j] = featureInfos[i].fieldValues[j];
						_rs[i].features[0].fieldNames[j] = featureInfos[i].fieldNames[j];
						_rs[i].features[0].fieldValues[j] = featureInfos[i].fieldValues[j];
					}
				}
				_result.recordsets = _rs;
			} catch (WMSServiceException e) {
				logger.warn(e.getMessage(), e.getCause());
			}
		}

		return _result;
	}

	/**
	 * <p>
	 * 根据边界查询地物
	 * <p>
	 * 查询WMS数据不支持根据边界查询，故直接返回null，调用此方法将直接获取<code>null</code>的返回值
	 *
	 * @param mapName
	 *            需要进行查询的地图名称
	 * @param bounds
	 *            查询范围
	 * @param queryParameterSet
	 *            查询参数设置（查询的图层及是否需要对底层对象进行设置等）
	 * @return 查询的结果，其中包含当前记录总数及所有查询到的图层信息
	 */
	@Override
	public QueryResult queryByBounds(String mapName, Rectangle2D bounds,
			QueryParameterSet queryParameterSet) {
		// Bound queries are not supported by WMS and always return null.
		return null;
	}

	/**
	 * 构建 WMSQueryParameter 对象
	 *
	 * @param geometry
	 * @param queryParameterSet
	 * @return
	 */
	private WMSQueryParameter buildWMSQueryParameter(Geometry geometry,
			QueryParameterSet queryParameterSet) {
		ImageOutputOption imgOptioin = new ImageOutputOption();
		imgOptioin.format = OutputFormat.PNG;
		WMSQueryParameter queryParam = new WMSQueryParameter();

		// Throws IllegalArgumentException when the default map has no visible layer that the
		// service knows.
		fillWMSMapParameter(queryParam, this.defaultMapParameter, imgOptioin);

		// 以最大的范围作为查询范围
		queryParam.bounds = this.mapBounds;
		// 每个像素对应的地图单位宽度、高度
		double w2xScale = this.mapBounds.width() / maxQueryWidth;
		double w2yScale = this.mapBounds.height() / maxQueryHeight;
		// Pixel y counts down from the top, hence top minus the point's y.
		queryParam.x = (int) ((geometry.points[0].x - this.mapBounds.leftBottom.x) / w2xScale);
		queryParam.y = (int) ((this.mapBounds.rightTop.y - geometry.points[0].y) / w2yScale);

		// Layers to query come from the query parameter names in the given order.
		queryParam.queryLayers = new String[queryParameterSet.queryParams.length];
		for (int i = 0; i < queryParameterSet.queryParams.length; i++) {
			queryParam.queryLayers[i] = queryParameterSet.queryParams[i].name;
		}

		queryParam.height = maxQueryHeight;
		queryParam.width = maxQueryWidth;

		return queryParam;
	}

	/**
	 * 获取图层的整幅影像，作为参考覆盖背景
	 *
	 * @param layerName
	 *            图层名称
	 * @param mapParam
	 *            生成整幅影像的地图参数（为了保证最佳显示，建议让地图参数中的视图范围与图层的范围一致）
	 * @param imageOutputOption
	 *            图像输出的选项
	 * @return 生成的地图影像对象，包括影像的地址、宽度、高度及地图参数对象
	 */
	public MapImage viewEntire(String layerName, MapParameter mapParam,
			ImageOutputOption imageOutputOption) {
		if (mapParam == null) {
			String message = resourceManager.getMessage("WMSMapProvider.viewEntire.mapParameter.null");
			throw new IllegalArgumentException(message);
		}
		MapParameter newMapParam = new MapParameter(mapParam);
		Rectangle2D bounds = null;
		ensureInitialized();
		// Searches each top-level capabilities layer and its sublayers by name, ignoring case; if
		// none matches, the default view bounds are used.
		if (layerName != null) {
			Layer layer = null;
			for (int i = 0; i < this.capabilities.layers.size(); i++) {
				layer = findLayerByName(this.capabilities.layers.get(i), layerName);
				if (layer != null) {
					break;
				}
			}
			if (layer != null) {
				bounds = layer.bounds;
			} else {
				bounds = this.getDefaultMapParameter(this.capabilities.mapTitle).viewBounds;
			}
		} else {
			bounds = this.getDefaultMapParameter(this.capabilities.mapTitle).viewBounds;
		}
		newMapParam.rectifyType = RectifyType.BYVIEWBOUNDS;
		newMapParam.viewBounds = bounds;
		// Layer bounds are in the service's native system, so they are converted to the requested
		// system when dynamic projection is on.
		if (mapParam.dynamicProjection) {
			newMapParam.viewBounds = CoordinateConversionTool.convert(newMapParam.viewBounds,
					this.getDefaultMapParameter(mapParam.name).prjCoordSys, newMapParam.prjCoordSys);
		}
		TileTool.rectifyMapParameter(newMapParam, this.getDefaultMapParameter(mapParam.name));
		// The marker lets createMapImage use the cache even when caching is disabled in the
		// settings.
		newMapParam.customParams = ENTIRE_IMAGE_MARKER;// 在 viewEntire 方法中，可以走到 createMapImage 有此标志
		return this.getMapImage(newMapParam, imageOutputOption);
	}

	/**
	 * 在指定的图层及其子图层中查找指定名称的图层
	 *
	 * @param layer
	 *            指定的图层
	 * @param layerName
	 *            查找的图层的名称
	 * @return 返回查找到的图层，没有找到则返回<code>null</code>
	 */
	private Layer findLayerByName(Layer layer, String layerName) {
		// Matching ignores case; a null layerName throws NullPointerException.
		if (layerName.equalsIgnoreCase(layer.name)) {
			return layer;
		} else if (layer.subLayers != null) {
			for (int i = 0; i < layer.subLayers.size(); i++) {
				Layer newLayer = findLayerByName(layer.subLayers.get(i), layerName);
				if (newLayer != null) {
					return newLayer;
				}
			}
		}

		return null;
	}

	/**
	 * <p>
	 * 属性查询
	 * <p>
	 * 此方法功能暂未实现，调用将抛出 UnsupportedOperationException 异常
	 *
	 * @param mapName
	 *            此参数因功能不支持而不起作用
	 * @param queryParameterSet
	 *            查询参数设置，包括数据域等
	 * @throws UnsupportedOperationException
	 *             功能不支持异常
	 * @return 查询结果
	 * @see QueryResult 参考此类帮助主题了解查询结果的构成
	 */
	@Override
	public QueryResult queryBySQL(String mapName, QueryParameterSet queryParameterSet) {
		String message = resourceManager.getMessage(METHOD_NOT_SUPPORTED_KEY, "queryBySQL");
		throw new UnsupportedOperationException(message);
	}

	/**
	 * <p>
	 * 设置默认的地图参数
	 * <p>
	 * 此方法不支持，调用将抛出 UnsupportedOperationException 异常
	 *
	 * @param pMapParam
	 *            需要设置的地图参数的值
	 * @return 不返回
	 * @throws UnsupportedOperationException
	 *             功能不支持异常
	 */
	public MapParameter setDefaultMapParameter(MapParameter pMapParam) {
		String message = resourceManager.getMessage(METHOD_NOT_SUPPORTED_KEY, "setDefaultMapParameter");
		throw new UnsupportedOperationException(message);
	}

	/**
	 * 将地图参数 mp 中的内容按规则转换为 WMS 请求要求的参数保存到 param 中
	 *
	 * <p>
	 * 转换规则如下：
	 * <ol>
	 * <li>中心点坐标：mp.center → param.center
	 * <li>请求图片格式：如果入参 opt 的格式为 BMP，则 param.format 的值设为 image/bmp；如果为 JPG，则设为
	 * image/jpeg；其余设为 image/png
	 * <li>是否透明：opt.transparent → param.transparent
	 * <li>图片的高度：mp.viewer.getHeight() → param.height
	 * <li>图片的宽度：mp.viewer.getWidth() → param.width
	 * <li>请求操作的图层名称：mp.layers 中可见且被 WMS 支持的图层的名称，若没有则抛出异常
	 * <li>请求操作的样式名称：空字符串数组
	 * <li>坐标系：mp.prjCoordSys.epsgCode→param.srs，mp.prjCoordSys.epsgCode→param.crs
	 * </ol>
	 * </p>
	 *
	 * @param param
	 * @param mp
	 * @param opt
	 * @return 转换之后的 WMS 地图请求参数（与入参 param 相同的引用）
	 * @throws IllegalArgumentException
	 *             没有可请求的图层
	 */
	private WMSMapParameter fillWMSMapParameter(WMSMapParameter param, MapParameter mp,
			ImageOutputOption opt) {

		param.center = mp.center;

		// bmp、jpg 使用对应格式，其余使用 png
		if (opt.format == OutputFormat.BMP) {
			param.format = "image/bmp";//$NON-NLS-1$
		} else if (opt.format == OutputFormat.JPG) {
			param.format = "image/jpeg";//$NON-NLS-1$
		} else {
			param.format = "image/png";//$NON-NLS-1$
		}

		param.transparent = opt.transparent;
		param.height = mp.viewer.getHeight();
		param.width = mp.viewer.getWidth();
		// Only layers that are visible in both the request and the capabilities are sent, in
		// reverse order.
		param.layers = getLayerNames(mp.layers);

		if (param.layers.length == 0) {
			throw new IllegalArgumentException("No layer requested");
		}

		// 使用视图范围作为GetMap的Bounds参数
		param.bounds = mp.viewBounds;
		// The map name always comes from the default parameter, not from mp.
		param.mapName = this.defaultMapParameter.name;
		param.styles = new String[0];
		// Only one of srs or crs is set here; completeWMSMapParameter then fills the other from
		// the default map.
		if (this.version.equals(VERSION_1_0_0) || this.version.equals(VERSION_1_1_1)) {
			param.srs = EPSG_PREFIX + mp.prjCoordSys.epsgCode;
		} else {
			param.crs = EPSG_PREFIX + mp.prjCoordSys.epsgCode;
		}
		// 为请求的参数补充值
		completeWMSMapParameter(param, this.defaultMapParameter);

		return param;
	}

	/**
	 * <p>
	 * 从地图参数中解析出其中的图层名称数组
	 * <p>
	 * 此处同时加以过滤，删除不可见的图层及 WMS 中不存在的图层，并倒转顺序
	 *
	 * @param layers
	 *            解析源图层组
	 * @return 解析完毕的图层组字符串
	 */
	private String[] getLayerNames(List<Layer> layers) {
		List<String> mapParamLayerNames = new ArrayList<>();
		// Collects visible named layers of the request, including nested ones.
		LayerListVisitorUtil.visitAllLayer(layers, new WMSLayerVisitor(mapParamLayerNames));

		List<String> wmsVisibleLayerNames = new ArrayList<>();
		LayerListVisitorUtil.LayerVisitor visitor = new WMSLayerVisitor(wmsVisibleLayerNames);
		// Collects visible named layers advertised by the service for filtering.
		LayerListVisitorUtil.visitAllLayer(capabilities.layers, visitor);

		List<String> rightLayerNames = new ArrayList<>();
		for (int i = 0; i < mapParamLayerNames.size(); i++) {
			String layerName = mapParamLayerNames.get(i);
			// Inserting at the head reverses the order, so the last requested layer is listed
			// first in GetMap.
			if (wmsVisibleLayerNames.contains(layerName)) {
				// reverse the order of GetMap's parameter
				rightLayerNames.add(0, layerName);
			}
		}
		return rightLayerNames.toArray(new String[rightLayerNames.size()]);
	}

	/**
	 * <ul>
	 * <li>若图层列表为空，则使用 mp 中的图层列表填充 param
	 * <li>若请求图片格式为空，则使用 png 图片格式
	 * <li>若图片高度 < 1，则使用 mp 中图片的高度
	 * <li>若图片宽度 < 1，则使用 mp 中图片的宽度
	 * <li>若坐标系为空，则使用 mp 中的坐标系
	 * <li>若范围为空或无效，则使用 mp 中的视图范围
	 * </ul>
	 *
	 * @param param
	 * @param mapParam
	 */
	private void completeWMSMapParameter(WMSMapParameter param, MapParameter mapParam) {
		// Fills only blank or invalid fields from mapParam; values already set are kept.
		if (param.layers == null || param.layers.length < 1) {
			List<Layer> layers = mapParam.layers;
			param.layers = new String[layers.size()];
			for (int i = 0; i < layers.size(); i++) {
				param.layers[i] = layers.get(i).name;
			}
		}
		if (param.format == null || param.format.length() < 1) {
			param.format = "image/png";//$NON-NLS-1$
		}
		if (param.height < 1) {
			param.height = mapParam.viewer.getHeight();
		}
		if (param.width < 1) {
			param.width = mapParam.viewer.getWidth();
		}
		if (param.srs == null || param.srs.length() < 1) {
			param.srs = EPSG_PREFIX + mapParam.prjCoordSys.epsgCode;
		}
		if (param.crs == null || param.crs.length() < 1) {
			param.crs = EPSG_PREFIX + mapParam.prjCoordSys.epsgCode;
		}
		if (param.bounds == null || !param.bounds.isValid()) {
			param.bounds = mapParam.viewBounds;
		}
	}

	/**
	 * 配置
	 */
	private WMSMapProviderSetting setting;

	/**
	 * 图片缓存处理者
	 */
	private ImageCacheHelper cacheHelper;

	/**
	 * The Constant CACHE_DIRECTORY.
	 */
	private static final String CACHE_DIRECTORY = "cache/cacheWMS";

	/**
	 * 动态坐标系列表的同步锁
	 */
	private Object lock = new Object();

	/**
	 * 支持的动态坐标系列表
	 */
	private List<PrjCoordSys> dynamicPrjCoordsyses = null;

	/**
	 * 地图名称列表
	 */
	private List<String> names;

	/**
	 * <p>
	 * 通过注入的配置信息设定代理的配置数据，在此将拿到配置中的 WMS 服务根 URL 、协议版本号、用户名、用户密码等信息
	 * </p>
	 *
	 * @param context
	 *            提供器的上下文（配置信息、注册服务、输出目录信息等）
	 * @throws IllegalArgumentException
	 *             若无注入的配置信息，则抛出此异常
	 * @see WMSMapProviderSetting
	 */
	@Override
	public void setProviderContext(ProviderContext context) {

		// Refuses to load when started in the sole-extension mode.
		if (StartMode.SOLE_EXTEND_MODULE.equals(Tool.startMode)) {
			throw new IllegalArgumentException("The License of "
					+ ProductTypeUtil.getProductType().name()
					+ " is not found. Please makde sure the license is correctly configured");
		}
		if (context == null) {
			String message = resourceManager.getMessage("WMSMapProvider.setProviderContext.context.null");
			throw new IllegalArgumentException(message);
		}

		// The config must be a WMSMapProviderSetting; a different type causes a
		// ClassCastException.
		WMSMapProviderSetting config = context
				.getConfig(WMSMapProviderSetting.class);
		if (null != config) {
			this.setting = config;
		} else {
			String message = resourceManager.getMessage("WMSMapProvider.setProviderContext.wmsSetting.null");
			throw new IllegalArgumentException(message);
		}
		// 配置修改后，再次初始化缓存处理者。
		initCacheHelper();
	}

	/**
	 * 确保初始化状态
	 * <p>
	 * 因延迟加载，在使用的时候先判断
	 * </p>
	 */
	private synchronized void ensureInitialized() {
		if (initialized.get()) {
			return;
		}
		// The flag is set only after all work succeeds, so a failure below (blank URL,
		// capabilities request throwing) leaves the provider uninitialized and a later call
		// retries. The method is synchronized, so only one thread initializes at a time.
		// 务必在此验证，待WMS代理设置完毕
		if (StringUtils.isBlank(this.setting.getServiceRootURL())) {
			String message = resourceManager.getMessage("WMSMapProvider.init.url.null");
			throw new IllegalArgumentException(message);
		}

		// 版本号为空时使用默认版本号
		if (StringUtils.isBlank(setting.getVersion())) {
			this.version = VERSION_1_1_1;
		} else {
			this.version = setting.getVersion();
		}

		// 构造WMS客户端对象
		this.client = new WMSClient(this.setting.getServiceRootURL(), this.setting.getUsername(),
				this.setting.getPassword(), this.setting.getReverseCoordinateSRS());

		// Capabilities must be loaded before buildDefaultMapParameter, which reads the map title,
		// coordinate system codes and layer bounds from them.
		this.capabilities = this.client.getCapabilities(this.version);
		// 获取默认的地图参数
		this.defaultMapParameter = buildDefaultMapParameter();
		// mapBounds is a copy of the default view bounds after aspect adjustment, not the raw
		// union of layer bounds; point queries map coordinates to pixels against this rectangle.
		this.mapBounds = new Rectangle2D(this.defaultMapParameter.viewBounds);

		// 获取返回的地图列表名称
		this.names = new ArrayList<>();
		this.names.add(this.defaultMapParameter.name);
		initialized.set(true);
	}

	/**
	 * @param mapName
	 *            需要进行缓存情况的地图名称
	 * @param bounds
	 *            需要清除的缓存的范围
	 */
	public void clearCache(String mapName, Rectangle2D bounds) {
		// Clears the whole map's cache under the fixed directory; bounds is not used, and nothing
		// is done when there is no helper.
		if (this.cacheHelper != null) {
			this.cacheHelper.clearCache(mapName, CACHE_DIRECTORY);
		}
	}

	/**
	 * 根据 WMS 版本获取服务支持的坐标系编码
	 *
	 * @return 返回支持的坐标系
	 */
	private String[] getSupportedSrs() {
		if (this.version.equals(VERSION_1_0_0) || this.version.equals(VERSION_1_1_1)) {
			return capabilities.srss;
		} else {
			return capabilities.crss;
		}
	}

	/**
	 * 获取动态坐标系列表,支持动态投影的操作必须有此方法
	 * 
	 * @param mapName
	 * @return
	 */
	@Override
	public List<PrjCoordSys> getDynamicPrjCoordsyses(String mapName) {
		// Built once under the lock; later calls return the same list instance.
		synchronized (lock) {
			if (this.dynamicPrjCoordsyses == null) {
				// 取到支持的坐标系
				this.dynamicPrjCoordsyses = new ArrayList<>();
				String[] supportedSrs = getSupportedSrs();
				if (supportedSrs != null) {
					PrjCoordSys prj = null;
					for (String srs : supportedSrs) {
						prj = PrjCoordSysConversionTool.decode(srs);
						// 动态投影不能支持所有的坐标系，如果无法识别出，则认为不支持
						// 动态投影不支持的坐标系，不加入，包括平面坐标系
						if (null != prj && prj.epsgCode > 0) {
							if (!this.dynamicPrjCoordsyses.contains(prj)) {
								this.dynamicPrjCoordsyses.add(prj);
							}
						}
					}
				} else {
					// Without any advertised codes, WGS1984 is the only entry.
					this.dynamicPrjCoordsyses.add(getDefaultPrjCoordSys());
				}
			}

			return this.dynamicPrjCoordsyses;
		}
	}

	/**
	 * <p>
	 * WMS 图层的解析工具类
	 * </p>
	 */
	private static class WMSLayerVisitor implements com.torrerio.services.providers.LayerListVisitorUtil.LayerVisitor {

		/** 所有图层名称的列表 */
		private List<String> layerNames = null;

		/**
		 * 构造函数，传入待解析出图层名称的列表
		 *
		 * @param targetlayerNames
		 *            待解析出图层名称的列表
		 */
		public WMSLayerVisitor(List<String> targetlayerNames) {
			layerNames = targetlayerNames;
		}

		/**
		 * 解析单个图层，收集可见且有名称的图层
		 *
		 * @param layer
		 *            单个图层
		 */
		public void visit(Layer layer) {
			// Blank or whitespace-only names and invisible layers are skipped.
			if (layer.visible && layer.name != null && layer.name.trim().length() != 0) {
				layerNames.add(layer.name);
			}
		}
	}

	/**
	 * 校正MapParameter的rectifyType类型
	 *
	 * @param parameter
	 */
	private void rectifyParameter(MapParameter parameter) {
		// Any mode other than center-and-scale is rectified straight against the default map
		// parameter.
		if (!RectifyType.BYCENTERANDMAPSCALE.equals(parameter.rectifyType)) {
			TileTool.rectifyMapParameter(parameter, this.getDefaultMapParameter(parameter.name));
			return;
		} else if (parameter.scale < 0 || null == parameter.center) {
			// 比例尺或中心点无效时，根据视图范围重新计算比例尺
			parameter.scale = ScaleUtil.computeScale(parameter.viewBounds, parameter.viewer);
			String message = resourceManager.getMessage("WMSMapProvider.getMapImage.failed");
			logger.warn(message);
		}
		TileTool.rectifyMapParameter(parameter, this.getDefaultMapParameter(parameter.name));
	}

	/**
	 * 获取MapProvider支持的功能类型
	 *
	 * @param mapName
	 *            地图名称
	 * @param capability
	 *            地图支持的相关功能属性(Map,Data等)
	 * @return 是否支持
	 */
	@Override
	public boolean support(String mapName, MapCapability capability) {
		// Only map images and caching are reported as supported.
		if (MapCapability.MapImage.equals(capability)) {
			return true;
		}
		if (MapCapability.Cache.equals(capability)) {
			return true;
		}
		return false;
	}

	@Override
	public VectorStyle getVectorStyle(String mapName, String[] layerNames, VectorStyleType type) {
		throw new UnsupportedOperationException(resourceManager.getMessage(METHOD_NOT_SUPPORTED_KEY,
				"getVectorStyle"));
	}

	@Override
	public VectorStyle getVectorStyle(VectorStyleParameter vectorStyleParameter) {
		throw new UnsupportedOperationException(resourceManager.getMessage(METHOD_NOT_SUPPORTED_KEY,
				"getVectorStyle"));
	}

	@Override
	public byte[] getResource(String type, ResourceParameter parameter, Point2D[] points) {
		throw new UnsupportedOperationException(resourceManager.getMessage(METHOD_NOT_SUPPORTED_KEY,
				"getResource"));
	}

	/**
	 * <p>
	 * WMS 不支持实时修改地图，抛出<code>UnsupportedOperationException</code>异常
	 * </p>
	 *
	 * @param mapParameter
	 * @return 不返回
	 */
	public boolean updateMap(MapParameter mapParameter) {
		throw new UnsupportedOperationException("updateMap unsupported!");
	}
}
