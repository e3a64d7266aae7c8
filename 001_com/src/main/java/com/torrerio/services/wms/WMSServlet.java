/*
 * Serves OGC WMS requests over HTTP. service() turns the query string into a map with upper-cased
 * keys. REST-style paths go to a RestHandler; everything else goes to an output method for GetMap,
 * GetCapabilities, GetFeatureInfo, getdtd or GetLegendGraphic. initialize() builds the per-map WMS
 * object, capabilities and config on first use and stores them as servlet-context attributes,
 * keyed by this instance's random prefix plus the map name, so later requests share them. init()
 * must run first: it loads the version-specific XML encoders, derives the sorted version list used
 * for negotiation, and prepares the ehcache cache that holds rendered map bytes. Encoders are
 * shared, and their schema and provider URLs are reset inside synchronized blocks before each
 * encode.
 */
package com.torrerio.services.wms;

import com.torrerio.services.Interface;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.InterfaceContextAware;
import com.torrerio.services.OGCException;
import com.torrerio.services.components.Image;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.components.spi.ogc.WMS;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.components.spi.ogc.WMSFeatureInfo;
import com.torrerio.services.components.spi.ogc.WMSMapParameter;
import com.torrerio.services.components.spi.ogc.WMSQueryParameter;
import com.torrerio.services.interfaces.Protocol;
import com.torrerio.services.ogc.SchemaTool;
import com.torrerio.services.ogc.ServiceDescription;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureCollection;
import com.torrerio.services.resource.OGCResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.wfs.v_1_0_0.impl.DefaultWFSXMLEncoder;
import com.torrerio.services.wms.request.FeatureParameterParser;
import com.torrerio.services.wms.request.FeatureParameterParserFactory;
import com.torrerio.services.wms.request.MapParameterParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * WMS协议的公布类。 WMS协议(OpenGIS(R) Web Map Service Implementation
 * Specification):超文本传输协议(HTTP) 实现网络上发布各地方的有地理参考的地图影像。 Web Map
 * Service提供一个简单的HTTP接口来请求地理标注的地图影像，并将影像以JPEG、PNG、GIF或SVG等格式返回给请求端浏览器。
 * 提供功能 GetCapabilities:元数据服务 GetMap:返回地图影像 GetFeatureInfo:地图空间信息查询功能 本地支持WMS版本
 * version1.1.1 version1.3.0
 */
@Interface(componentTypes = Map.class, optional = false, multiple = false)
@Protocol(names = { "WMS" })
public class WMSServlet extends HttpServlet implements InterfaceContextAware {
	private static final long serialVersionUID = 1L;

	// Upper-case key of the map-name parameter; getParameters upper-cases every key, so all
	// parameter lookups in this class use upper case.
	private static final String REQUEST_MAP = "MAP";

	// REQUEST is lower-cased before it is matched against these lists, so they hold lower-case
	// spellings; "GetFeatureInfo" arrives here as "getfeatureinfo".
	private static final String[] FEATURE_REQUEST = { "featureinfo",
			"getfeatureinfo", "featureinfo_info" };

	private static final String[] CAPABILITY_REQUEST = { "capabilities",
			"getcapabilities" };

	private static final String[] MAP_REQUEST = { "getmap", "map" };

	private static final String[] DTD_REQUEST = { "getdtd" };

	private static final String[] LEGEND_GRAPHIC_REQUEST = { "getlegendgraphic" };

	private static final String REQUEST_PARAM_VERSION = "VERSION";

	private static final String FORMAT_XML = "text/xml";

	// Key under which service() stores the computed base URL in the parameter map. A client
	// parameter of the same name would be upper-cased to "PROVIDERURL", so it never overwrites
	// this entry.
	private static final String PARAM_PROVIDER_URL = "providerURL";

	private static final String INFO_INITIALIZE = "Initialize";

	private static final String VERSION111 = "1.1.1";

	private static final String VERSION130 = "1.3.0";

	private static final String FORSUPERMAP = "FORSUPERMAP";

	// Name of the ehcache cache for GetMap bytes; init first looks it up in the manager and only
	// builds one when the configuration does not declare it.
	private static final String CACHE_KEY = "WMS_STRETCH_CACHE";

	private static final String DEFAULT_CHARSET = "utf-8";

	private static final String CONTENT_TYPE = "application/vnd.ogc.wms_xml";
	private static final String SE_CONTENT_TYPE = "application/vnd.ogc.se_xml";

	private static final String WMS = "WMS";

	private static final String SERVICE = "SERVICE";

	private static final String INITERROR_CODE = "InitError";

	/**
	 * OGC国际化资源文件管理
	 */
	private final static ResourceManager resource = new ResourceManager(
			"com.torrerio.services.OGC");

	/**
	 * 国际化日志打印器
	 */
	private final static LocLogger locLogger = LogUtil
			.getLocLogger(WMSServlet.class, WMSServlet.resource);

	// Suffixes for servlet-context attribute keys. Each key is wmsID plus the enum name, with the
	// map name appended for per-map entries, so two instances of this servlet never read each
	// other's values.
	private enum AttNames {
		ATT_MAP_NAME, ATT_WMSCONFIG, ATT_INIT_STATE, ATT_INTERFACE_CONTEXT, ATT_INIT_MESSAGE, ATT_WMS, ATT_CAPABILITIES, WMS_XML_ENCODERS, SUPPORTED_VERSION, DEFAULT_VERSION, WMS_CONFIG, ATT_COMPONENT_NAME, ATT_INTERFACE_NAME, WMS_REQUEST_HANDLER
	}

	// ATT_INIT_STATE records component and context failures in the servlet context, while
	// encoderInitState records encoder loading on the instance.
	private enum InitState {
		SUCCESS, INIT_ERR
	}

	/** servlet 私有前缀，防止多个 servlet 之间相互影响 */
	private final String wmsID = "WMS_" + Tool.getRandom();

	// Returns schema or DTD text for getdtd requests, given the requested file and a base URL
	// pointing back at this servlet.
	private final transient SchemaTool xsdCache = new SchemaTool(
			"schemas");

	// Filled once in initWMSXMLEncoder and keyed by the version string each encoder reports, e.g.
	// "1.1.1"; a later encoder reporting the same version replaces an earlier one.
	private final transient java.util.Map<String, WMSXMLEncoder> wmsXMLEncoders = new HashMap<String, WMSXMLEncoder>();

	// Charset the web container used to decode query strings; getParameters re-decodes values as
	// UTF-8 unless this is already utf-8.
	private String uriEncoding;

	// Packed encoder versions in ascending order, e.g. [10101, 10300]; negotiateVersion depends on
	// that ordering. Stays null if encoder loading fails.
	private List<Integer> supportedVersion;

	// Null before init; INIT_ERR makes initialize reject every request with encoderInitMsg.
	private InitState encoderInitState;

	private String encoderInitMsg;

	private transient Cache cache;

	// Holds a colour such as "0xAARRGGBB" taken from the default background fill. It is a single
	// field, so the value from the most recent initialize that found a fill applies to every map.
	private String defaultMapForeColor;

	// Packs a three-part version into one comparable int as major*10000 + minor*100 + patch, so
	// "1.3.0" gives 10000 + 300 + 0 = 10300. The input must have at least three numeric
	// dot-separated parts, otherwise indexing or parsing throws.
	private static Integer getIntegerVersion(String version) {
		int count = 0;
		String[] versionInfo = version.split("\\.");
		count = count + Integer.valueOf(versionInfo[0]) * 10000;
		count = count + Integer.valueOf(versionInfo[1]) * 100;
		count = count + Integer.valueOf(versionInfo[2]);
		return count;
	}

	/**
	 * 初始化WMSServlet
	 * 
	 * @throws ServletException
	 */
	@Override
	public void init() throws ServletException {
		// Component and interface names come from servlet-context attributes; initialize joins
		// them to build the default title when no map name resolves.
		setAttribute(AttNames.ATT_COMPONENT_NAME, getServletContext()
				.getAttribute("componentName"));
		setAttribute(AttNames.ATT_INTERFACE_NAME, getServletContext()
				.getAttribute("interfaceName"));

		// 设置 request 字符集编码参数
		String encoding = getInitParameter("webConatinerURIEncoding");
		// The init parameter wins over the system property, and the system property itself
		// defaults to utf-8.
		if (encoding != null) {
			this.uriEncoding = encoding;
		} else {
			this.uriEncoding = System.getProperty(
					"com.torrerio.services.webconatinerquerystringencoding",
					DEFAULT_CHARSET);
		}

		/**************************************************************************
		 * 初始化WMS协议编码类 若发生错误, 只需在接受请求时返回错误即可， 不必终止服务
		 **************************************************************************/

		try {
			// An encoder failure is only recorded, not rethrown, so the servlet still starts. The
			// early return leaves supportedVersion and cache unset, and initialize then rejects
			// every request with the stored message.
			initWMSXMLEncoder();
		} catch (InitException e) {
			encoderInitState = InitState.INIT_ERR;
			encoderInitMsg = e.getMessage();
			locLogger.error("", e);
			return;
		}
		// SUCCESS is set before the version list is built; negotiation needs that list, so it must
		// exist before any request is served.
		encoderInitState = InitState.SUCCESS;

		/**************************************************************************
		 * 获取编码类的服务版本
		 **************************************************************************/
		supportedVersion = getSortedSupportedVersion();

		/**************************************************************************
		 * 初始化缓存
		 **************************************************************************/
		URL url = Thread.currentThread().getContextClassLoader()
				.getResource("ehcache.xml");
		CacheManager cacheManager;
		// An ehcache.xml on the context class path configures a manager built from it; otherwise
		// the shared default manager is used.
		if (url != null) {
			cacheManager = CacheManager.create(url);
		} else {
			cacheManager = CacheManager.getInstance();
		}

		cache = cacheManager.getCache(CACHE_KEY);
		// When the configuration does not declare the cache, an eternal one is built: 10 elements
		// in memory and up to 100000 on disk, with least-frequently-used entries moved to disk
		// first.
		if (null == cache) {
			cache = new Cache(CACHE_KEY, 10, true, true, 0, 0);
			CacheConfiguration cfg = cache.getCacheConfiguration();
			cfg.setName(CACHE_KEY);
			cfg.setMaxElementsInMemory(10);
			cfg.setMaxElementsOnDisk(100000);
			cfg.setEternal(true);
			cfg.setOverflowToDisk(true);
			cfg.setDiskPersistent(false);
			cfg.setDiskExpiryThreadIntervalSeconds(300);
			cfg.setMemoryStoreEvictionPolicy("LFU");

			// The cache only becomes usable once it is registered with the manager; destroy
			// disposes it.
			cacheManager.addCache(cache);
		}
	}

	@Override
	public void setInterfaceContext(InterfaceContext interfaceContext) {
		// An injected context takes precedence over one built reflectively in getContext, and
		// cacheEnabled only reads this injected one.
		setAttribute(AttNames.ATT_INTERFACE_CONTEXT, interfaceContext);
	}

	/**
	 * Servlet结束生命期调用
	 */
	@Override
	public void destroy() {
		cache.dispose();
	}

	/**
	 * 获取所有组件，获取作为初始化的 MapComponent, 获取目录名，初始化其他变量
	 * 
	 * @param mapName
	 * @param request
	 */

	private String initialize(String mapName, String request)
			throws OGCException, MapException, ImageException {
		// 分别判断map与image组件
		Map mapComponent = getMapComponent(request);
		// Either a Map or an Image component is enough; where both exist the Map wins, because
		// later branches test mapComponent first.
		com.torrerio.services.components.Image imageComponent = getImageComponent(request);
		if (mapComponent == null && imageComponent == null) {
			throw initError(resource
					.getMessage("WMSServlet.initialize.getComponent.noMapComponent"));
		}
		InitState initState = getAttribute(AttNames.ATT_INIT_STATE,
				InitState.class);
		// Encoder failure is checked before the per-context failure stored by initError, so its
		// message wins when both are set.
		if (InitState.INIT_ERR.equals(encoderInitState)) {
			throw new OGCException(false, encoderInitMsg,
					WMSServlet.INITERROR_CODE, WMSServlet.INFO_INITIALIZE);
		} else if (InitState.INIT_ERR.equals(initState)) {
			throw new OGCException(false, getAttribute(
					AttNames.ATT_INIT_MESSAGE, String.class),
					WMSServlet.INITERROR_CODE, WMSServlet.INFO_INITIALIZE);
		}

		// 恢复初始状态
		WMSConfig webconfig = getAttribute(AttNames.WMS_CONFIG,
				WMSConfig.class);
		WMSConfig config = getInterfaceContext(request).getConfig(WMSConfig.class);
		// A config stored under WMS_CONFIG, written when getMapNameFromConfig had to correct a map
		// name, takes precedence over the context's config. Without either, defaults are used.
		if (webconfig != null) {
			config = new WMSConfig(webconfig);
		} else {
			// 当前配置没有WMSConfig配置文件的情况，则使用默认配置
			if (config != null) {
				config = new WMSConfig(config);
			} else {
				config = new WMSConfig();
			}
		}

		// 获取并设置默认服务版本
		if (config.version != null) {
			// The configured version becomes the fallback for requests that name no version, both
			// in negotiateVersion and in outputCapabilities.
			setAttribute(AttNames.DEFAULT_VERSION, config.version);
		}

		// 得到默认地图名
		String returnName = null;
		// A blank name leaves returnName null, so the title falls back to the component name and
		// the map-specific defaults below are skipped.
		if (StringUtils.isNotBlank(mapName)) {
			returnName = getMapName(mapName, config, mapComponent,
					imageComponent);
		}
		// 得到地图名称作为caption
		mapName = StringUtils.isBlank(returnName) ? getAttribute(
				AttNames.ATT_COMPONENT_NAME, String.class) : returnName;
		// For example, component "world" on interface "wms" with no map name gives the title
		// "world_wms".
		mapName += "_"
				+ getAttribute(AttNames.ATT_INTERFACE_NAME, String.class);
		// 获取地图信息头
		if (config.serviceDescription == null) {
			config.serviceDescription = getCapabilitiesServiceDescription();
			config.serviceDescription.title = mapName;
		}
		// The title is filled only when absent, so a configured title is kept.
		if (config.serviceDescription.title == null) {
			config.serviceDescription.title = mapName;
		}

		// 已经初始化过了，就不用重新初始化
		WMS wms = getWMSFromContext(returnName);
		WMSCapabilities capabilities = getWMSCapabilities(returnName);
		// Objects are cached per returnName. String concatenation turns a null name into the
		// suffix "null", so requests without a map also share one entry.
		if (wms == null || capabilities == null) {
			// 每个returnName都要初始化一个WMS类并设置到Context属性中
			config.mapName = returnName;
			// mapName is set before the new config is created, so the DefaultWMS built from it
			// sees the resolved name.
			WMSConfig newConfig = new WMSConfig(config);
			wms = new DefaultWMS(mapComponent, imageComponent, newConfig);
			// 获取元数据
			capabilities = wms.getCapabilities(VERSION111);
			setWMSToContext(returnName, wms);
			setWMSCapabilities(returnName, capabilities);
		}
		// 初始化Config
		setWMSConfig(returnName, config);
		// 获取背景色
		if (StringUtils.isNotBlank(returnName)) {
			// 获取默认地图参数
			WMSParameter defaultMapParameter;
			// Default parameters come from whichever component exists and are converted to
			// WMSParameter so the background fill can be read the same way for both.
			if (mapComponent == null) {
				defaultMapParameter = WMSParameter
						.getImageWMSParameter(imageComponent
								.getDefaultImageServiceParameter(returnName));
			} else {
				defaultMapParameter = WMSParameter
						.getMapWMSParameter(mapComponent
								.getDefaultMapParameter(returnName));
			}

			if (defaultMapParameter.backgroundStyle != null) {
				Color fillForeColor = defaultMapParameter.backgroundStyle.fillForeColor;
				if (fillForeColor != null) {
					defaultMapForeColor = toHexEncoding(fillForeColor);
				}
			}
		}
		return returnName;
	}

	// Formats a colour as "0x" followed by two lower-case hex digits each for alpha, red, green
	// and blue, so opaque red (255, 255, 0, 0) gives "0xffff0000". Each channel is expected in the
	// range 0–255.
	private String toHexEncoding(Color foreColor) {
		StringBuffer returnStr = new StringBuffer();
		String aStr = String.format("%02x", foreColor.getAlpha());
		String rStr = String.format("%02x", foreColor.getRed());
		String gStr = String.format("%02x", foreColor.getGreen());
		String bStr = String.format("%02x", foreColor.getBlue());
		returnStr.append("0x");
		returnStr.append(aStr);
		returnStr.append(rStr);
		returnStr.append(gStr);
		returnStr.append(bStr);
		return returnStr.toString();
	}

	/**
	 * 获取WMS服务需要的MapComponent
	 * 
	 * @throws OGCException
	 *             获取不到组件时
	 */
	private Map getMapComponent(String request) throws OGCException {
		// Yields the first Map among the context's components, or null when none is one.
		return getComponent(getComponents(request));
	}

	// Both failure cases go through initError, which also stores INIT_ERR in the context. Nothing
	// shown clears that state, so later calls to initialize keep rejecting requests.
	private List<Object> getComponents(String request) throws OGCException {
		InterfaceContext context = getInterfaceContext(request);
		if (context == null) {
			throw initError(resource
					.getMessage("WMSServlet.initialize.getComponents.returnEmpty"));
		}
		List<Object> list = context.getComponents(Object.class);

		if (list == null || list.isEmpty()) {
			throw initError(resource
					.getMessage("WMSServlet.initialize.getComponents.returnEmpty"));
		}
		return list;
	}

	/**
	 * 获取image组件
	 * 
	 * @param request
	 * @throws OGCException
	 */
	private com.torrerio.services.components.Image getImageComponent(
			String request) throws OGCException {
		return getImageComponent(getComponents(request));
	}

	private InterfaceContext getInterfaceContext(String request)
			throws OGCException {
		// An injected context is used as is. Otherwise getContext builds one on every call,
		// because the built context is not stored.
		InterfaceContext context = getAttribute(
				AttNames.ATT_INTERFACE_CONTEXT, InterfaceContext.class);
		if (context == null) {
			try {
				context = getContext(request);
			} catch (MalformedURLException e) {
				// A request URL that cannot be parsed becomes an init error that carries the
				// cause.
				throw initError(
						Tool.getExceptionMsg(
								resource.getMessage(
										"WMSServlet.initialize.getContextByURL.failed",
										request), e), e);
			}
		}
		return context;
	}

	/**
	 * 得到默认地图名称
	 */
	private String getMapName(String mapName, WMSConfig config,
			Map mapComponent,
			com.torrerio.services.components.Image imageComponent)
			throws OGCException {
		// Names come from the Map component when present, otherwise from the Image component's
		// collections.
		List<String> names = mapComponent == null ? imageComponent
				.getCollectionNames() : mapComponent.getMapNames();
		if (names == null || names.isEmpty()) {
			throw initError(resource
					.getMessage("WMSServlet.getMapName.getMapNames.returnEmpty"));
		}

		String returnMapName;
		// An explicit name must match an entry exactly (List.contains is case-sensitive); an
		// unknown name throws instead of falling back to a default.
		if (mapName != null) {
			if (names.contains(mapName)) {
				returnMapName = mapName;
			} else {
				throw new OGCException(false, resource.getMessage(
						"WMSServlet.getMapName.mapName.illegal", mapName),
						"InitErr", INFO_INITIALIZE);
			}
		} else {
			returnMapName = getMapNameFromConfig(config, names);
		}
		return returnMapName;
	}

	/**
	 * 只在初始化时使用 根据传入的 名称组，返回一个默认名称 配置中存在有效的默认地图名时，返回默认名称，
	 * 否则返回名称组中的第一个
	 */
	private String getMapNameFromConfig(WMSConfig config, List<String> names) {
		// Worked case: names ["a","b"] with configured name "c" logs a warning, writes "a" into
		// the config, stores that config under WMS_CONFIG so later initialize calls start from it,
		// and returns "a". A blank configured name simply returns "a".
		if (config == null || config.mapName == null
				|| config.mapName.trim().length() == 0) {
			return names.get(0);
		} else {
			if (names.contains(config.mapName)) {
				return config.mapName;
			} else {
				locLogger
						.warn(resource.getMessage(
								"WMSServlet.getMapNameFromConfig.mapName.illegal",
								config.mapName, names.get(0)));
				config.mapName = names.get(0);
				setAttribute(AttNames.WMS_CONFIG, config);
				return names.get(0);
			}
		}
	}

	// Only the injected context's config is consulted. Without an injected context caching stays
	// off, even if a context built by getContext would enable it.
	private boolean cacheEnabled() {
		boolean result = false;

		// 得到配置中的缓存状态
		InterfaceContext context = getAttribute(
				AttNames.ATT_INTERFACE_CONTEXT, InterfaceContext.class);
		if (context != null) {
			WMSConfig config = context.getConfig(WMSConfig.class);
			if (config != null) {
				result = config.cacheEnabled;
			}
		}
		return result;
	}

	// Reads the "xmlEncoders" entry, a semicolon-separated list of class names, from the WMSConfig
	// bundle; "a.B;c.D" yields two candidates. Each class needs an accessible no-argument
	// constructor. Single failures are logged and skipped, and only a completely empty result
	// aborts.
	private void initWMSXMLEncoder() throws InitException {
		ResourceBundle bundle = null;
		String xmlEncoders = null;
		String name = "com.torrerio.services.wms.WMSConfig";
		try {
			bundle = ResourceBundle.getBundle(name);
			xmlEncoders = bundle
					.getString("xmlEncoders");
		} catch (MissingResourceException e) {
			// A null bundle shows that the bundle itself is missing, not just the key, so the two
			// cases get different messages.
			if (bundle == null) {
				throw new InitException(resource
						.getMessage(
								"WMSServlet.initWMSXMLEncoder.getBundle.failed",
								name), e);
			} else {
				throw new InitException(
						resource.getMessage(
								"WMSServlet.initWMSXMLEncoder.getStringFromBundle.failed",
								name, "xmlEncoders"),
						e);
			}
		}
		String[] encoders = xmlEncoders.split(";");
		for (String encoder : encoders) {
			WMSXMLEncoder rvte;
			try {
				// Each encoder is keyed by the version it reports, not by its class name.
				rvte = (WMSXMLEncoder) Class.forName(encoder).newInstance();
				wmsXMLEncoders.put(rvte.getVersion(), rvte);
			} catch (ClassNotFoundException e) {
				locLogger
						.warn(resource
								.getMessage(
										"WMSServlet.initWMSXMLEncoder.newEncoderInstance.failed",
										encoder), e);
			} catch (InstantiationException e) {
				locLogger
						.warn(resource
								.getMessage(
										"WMSServlet.initWMSXMLEncoder.newEncoderInstance.failed",
										encoder), e);
			} catch (IllegalAccessException e) {
				locLogger
						.warn(resource
								.getMessage(
										"WMSServlet.initWMSXMLEncoder.newEncoderInstance.failed",
										encoder), e);
			}
		}
		if (wmsXMLEncoders.isEmpty()) {
			throw new InitException(
					resource.getMessage("WMSServlet.initWMSXMLEncoder.createEncoders.allFailed"));
		}
	}

	private OGCException initError(String msg) {
		return initError(msg, null);
	}

	// Stores the failure state and message in the servlet context, so initialize later rejects
	// requests with the same message. It returns the exception instead of throwing it, so callers
	// write "throw initError(...)".
	private OGCException initError(String msg, Exception e) {
		setAttribute(AttNames.ATT_INIT_STATE, InitState.INIT_ERR);
		setAttribute(AttNames.ATT_INIT_MESSAGE, msg);
		locLogger.error(msg);

		if (e == null) {
			return new OGCException(false, msg, WMSServlet.INITERROR_CODE,
					WMSServlet.INFO_INITIALIZE);
		} else {
			return new OGCException(false, msg, WMSServlet.INITERROR_CODE,
					WMSServlet.INFO_INITIALIZE, e);
		}
	}


	// The loop condition stops at the first Map found, so list order decides which Map is used.
	private Map getComponent(List<Object> cl) {
		Map returnComponent = null;
		int i = 0;
		for (; i < cl.size() && returnComponent == null; i++) {
			Object object = cl.get(i);
			if (object instanceof Map) {
				returnComponent = (Map) object;
			}
		}
		return returnComponent;
	}

	// Same first-match scan as getComponent, here for Image components.
	private com.torrerio.services.components.Image getImageComponent(
			List<Object> cl) {
		com.torrerio.services.components.Image returnComponent = null;
		int i = 0;
		for (; i < cl.size() && returnComponent == null; i++) {
			Object object = cl.get(i);
			if (object instanceof com.torrerio.services.components.Image) {
				returnComponent = (com.torrerio.services.components.Image) object;
			}
		}
		return returnComponent;
	}

	/**
	 * 提供WMS协议服务
	 */
	@Override
	public void service(HttpServletRequest request, HttpServletResponse response) {
		locLogger.debug("RemotePort:" + request.getRemotePort());

		// 获取servlet路径
		String mainPath = request.getContextPath() + request.getServletPath();
		// The full request URL is decoded as UTF-8, so escaped map names in the path can be
		// matched and extracted below.
		String reqUrl = null;
		try {
			reqUrl = URLDecoder.decode(request.getRequestURL().toString(),
					"utf-8");
		} catch (UnsupportedEncodingException e) {
			reqUrl = request.getRequestURL().toString();
		}

		java.util.Map<String, String> urlMap;
		String returnMsg = null;
		// From here on every parameter key is upper case.
		urlMap = getParameters(request);

		// The exception format is worked out before initialization, because failures during
		// initialize also need it. For an unknown map no capabilities are cached yet, and the
		// version-based default is used.
		String exceptionFormat = getExceptionMIME(
				urlMap.get(REQUEST_PARAM_VERSION), urlMap.get("EXCEPTIONS"),
				urlMap.get(REQUEST_MAP));
		try {
			// 校验路径，判断是否为rest请求
			String matcher = com.torrerio.services.ogc.StringUtils
					.regParaValidate(mainPath);

			// A request with neither REQUEST nor MAP whose URL ends at the servlet path,
			// optionally followed by dot-suffixes, goes to the REST handler. So does any URL under
			// "/static/". For example "/app/wms" and "/app/wms.json" qualify, but "/app/wms/world"
			// does not.
			if ((!urlMap.containsKey("REQUEST") && !urlMap
					.containsKey(REQUEST_MAP) && reqUrl.matches(".*" + matcher
					+ "(\\..*)*"))
					|| reqUrl.matches(".*" + matcher + "/static/.*")) {
				// rest请求交给RestHandler处理
				handleRestRequest(request, response);
				return;
			}
			// A bare URL without parameters is treated as a WMS GetCapabilities request.
			if (urlMap.size() == 0) {
				// 若无请求，直接获取Capabilities
				urlMap.put("REQUEST", "GetCapabilities");
				urlMap.put(SERVICE, "WMS");
			}
			// 得到MAP参数
			String mapName = getMapNameFromRequestURI(reqUrl, matcher, urlMap);

			// 初始化并返回地图名
			mapName = initialize(mapName, request.getRequestURL().toString());

			// 地图名为空且没有SERVICE参数时，补上SERVICE=“WMS”
			if (StringUtils.isEmpty(mapName)
					&& !urlMap.containsKey(SERVICE)) {
				urlMap.put(SERVICE, WMS);
			}
			// MAP is overwritten with the resolved name, possibly null; every later lookup of WMS,
			// capabilities and config uses this value.
			urlMap.put(REQUEST_MAP, mapName);
			String path = Tool.getOgcRootURL();
			if (path != null) {
				String[] s = request.getRequestURL().toString().split("/");
				for (int i = 3; i < s.length; i++) {
					path += "/";
					path += s[i];
				}
			} else {
				path = request.getRequestURL().toString();
			}

			// The FORSUPERMAP flag is carried into the provider URL so that generated links and
			// schema paths keep it.
			if ("1".equals(urlMap.get(FORSUPERMAP))
					|| "true".equalsIgnoreCase(urlMap.get(FORSUPERMAP))) {
				urlMap.put(PARAM_PROVIDER_URL, path + "?forsupermap=1");
				setSchemaPath(path + "?forsupermap=1");
			} else {
				urlMap.put(PARAM_PROVIDER_URL, path);
				setSchemaPath(path);
			}

			Set<String> keys = urlMap.keySet();
			// WMTVER is accepted as an alias for VERSION, but only when VERSION is absent.
			if (keys.contains("WMTVER") && !(keys.contains("VERSION"))) {
				urlMap.put(REQUEST_PARAM_VERSION, urlMap.get("WMTVER"));
			}

			// A missing REQUEST gives null, which matches none of the lists and ends in
			// OperationNotSupported.
			String requestParam = StringUtils.lowerCase(urlMap.get("REQUEST"));

			if (ArrayUtils.contains(MAP_REQUEST, requestParam)) {
				outputMap(response, urlMap);

			} else if (ArrayUtils.contains(CAPABILITY_REQUEST, requestParam)) {

				outputCapabilities(response, urlMap);
			} else if (ArrayUtils.contains(FEATURE_REQUEST, requestParam)) {

				outputFeatureInfo(response, urlMap);
			} else if (ArrayUtils.contains(DTD_REQUEST, requestParam)) {
				// 获取dtd
				outputDTD(response, urlMap);
			} else if (ArrayUtils.contains(LEGEND_GRAPHIC_REQUEST,
					requestParam)) {
				outputLegendGraphic(response, urlMap);
			} else {
				OGCException ogcException = new OGCException(false,
						resource.getMessage("WMSServlet.getRequest.requestParameter.illegal"));
				ogcException.setCode("OperationNotSupported");
				ogcException.setLocator("getCapabilies");
				throw ogcException;
			}
		} catch (OGCException e) {
			// Only exceptions flagged for logging are logged here.
			if (e.isExecuteLog()) {
				locLogger.error(e.getMessage(), e.getCause());
			}
			if (InitState.SUCCESS.equals(encoderInitState)) {
				// The encoders are shared objects that setSchemaPath changes in place, so setting
				// the schema URLs and encoding happen under one lock.
				synchronized (this) {
					String providerURL = urlMap.get(PARAM_PROVIDER_URL);
					if (providerURL != null) {
						// providerURL is absent when the failure happened before service stored
						// it; the encoders then keep their previous schema URLs.
						setSchemaPath(providerURL);
					}
					// The encoder is chosen by negotiating the requested version, so an
					// unsupported version still gets a document in a supported one.
					returnMsg = getWMSXMLEncoder(
							urlMap.get(REQUEST_PARAM_VERSION)).encode(
							new OGCException[] { e });
				}
			} else {
				// 编码初始化失败导致编码类不能正常使用， 才使用最原始的方式返回xml
				returnMsg = createExceptionDocument(e.getMessage());
			}
		} catch (IOException e) {
			// Only the exception's class name reaches the client; the details go to the log.
			returnMsg = createExceptionDocument(e.getClass().getName());
			locLogger.error(resource.getMessage("WMSServlet.service.UnknownException"), e);
		} catch (MapException e) {
			// Map and image failures are only logged; returnMsg stays null, so nothing is written
			// to the response.
			locLogger.error(resource.getMessage("WMSServlet.service.UnknownException"), e);
		} catch (ImageException e) {
			locLogger.error(resource.getMessage("WMSServlet.service.UnknownException"), e);
		}

		if (returnMsg != null) {
			outputString(response, returnMsg, WMSServlet.DEFAULT_CHARSET,
					exceptionFormat);
		}
	}

	/**
	 * 生成图例图片的相关逻辑。
	 * 
	 * @param response
	 * @param urlMap
	 */
	private void outputLegendGraphic(HttpServletResponse response,
			java.util.Map<String, String> urlMap) throws OGCException {
		// The legend request takes its map, layer and rule from the same upper-case parameter map.
		String version = urlMap.get(REQUEST_PARAM_VERSION);
		String map = urlMap.get(REQUEST_MAP);
		String format = urlMap.get("FORMAT");
		String widthStr = urlMap.get("WIDTH");
		String heightStr = urlMap.get("HEIGHT");
		String layer = urlMap.get("LAYER");
		String rule = urlMap.get("RULE");

		WMSMapParameter parameter = new WMSMapParameter();
		parameter.format = format;
		try {
			// A missing or non-numeric WIDTH or HEIGHT falls back to 16 pixels, because
			// Integer.parseInt throws NumberFormatException for null as well as for bad text.
			parameter.width = Integer.parseInt(widthStr);
		} catch (NumberFormatException e) {
			parameter.width = 16;
		}
		try {
			parameter.height = Integer.parseInt(heightStr);
		} catch (NumberFormatException e) {
			parameter.height = 16;
		}
		parameter.mapName = map;
		parameter.layers = new String[] { layer };
		parameter.rule = rule;

		String exceptionFormat = format;

		// CR and LF are stripped from the client-supplied format before it becomes the response
		// content type.
		exceptionFormat = RegExUtils.removeAll(exceptionFormat, "[\n\r]");
		response.setContentType(exceptionFormat);
		WMS wms = getWMSFromContext(map);
		byte[] bytes = null;
		try {
			// Any failure from the WMS is wrapped in an OGCException, which service encodes as an
			// exception report.
			bytes = wms.getLegendGraphic(version, parameter);
		} catch (Exception e) {
			throw new OGCException(resource.getMessage("WMSServlet.outputMap.FailedInGetLegendGraphic"), e);
		}
		// 直接输出
		try (ServletOutputStream stream = response.getOutputStream();) {
			// Write failures are only logged at debug level; the try-with-resources closes the
			// stream either way.
			stream.write(bytes);
			stream.flush();
		} catch (Exception e) {
			locLogger.debug(e.getMessage(), e);
		}
	}

	private String getMapNameFromRequestURI(String requestURI, String mainPath,
			java.util.Map<String, String> urlMap) throws UnsupportedEncodingException {
		String mapName;
		int index = requestURI.indexOf(mainPath) + mainPath.length() + 1;
		if (index < requestURI.length()) {
			String temp = requestURI.substring(index);
			if (temp.indexOf('/') == -1) {
				mapName = temp;
			} else {
				mapName = temp.substring(0, temp.indexOf('/'));
			}
			mapName = URLDecoder.decode(mapName, DEFAULT_CHARSET).replace('+',
					' ');
		} else {
			mapName = urlMap.get(REQUEST_MAP);
		}
		return mapName;
	}

	private void handleRestRequest(HttpServletRequest request,
			HttpServletResponse response) throws OGCException {
		// The whole REST path is serialized on the servlet, because the handler is created lazily
		// and its map names are reset on every call.
		synchronized (WMSServlet.this) {
			String url = request.getRequestURL().toString();
			Map mapComponent = getMapComponent(url);
			com.torrerio.services.components.Image imageComponent = getImageComponent(url);
			// With no component at all the method returns without writing a response.
			if (mapComponent == null && imageComponent == null) {
				return;
			}
			RestHandler handler = getAttribute(AttNames.WMS_REQUEST_HANDLER,
					RestHandler.class);

			List<String> mapNames;

			if (mapComponent != null) {
				mapNames = mapComponent.getMapNames();
			} else {
				mapNames = imageComponent.getCollectionNames();
			}

			if (handler == null) {
				String rootPath = request.getContextPath()
						+ request.getServletPath();
				// The root path is cut at the first dot, so "/app/wms.rjson" becomes "/app/wms".
				if (rootPath.indexOf('.') != -1) {
					rootPath = rootPath.substring(0, rootPath.indexOf('.'));
				}
				handler = new RestHandler(getServletContext(), rootPath,
						mapNames);
				setAttribute(AttNames.WMS_REQUEST_HANDLER, handler);
			}
			// Map names are refreshed on every call, so the stored handler follows changes in the
			// component.
			handler.setMapNames(mapNames);
			handler.service(request, response);
		}
	}

	private synchronized void setSchemaPath(String providerURL) {

		Iterator<String> keys = wmsXMLEncoders.keySet().iterator();
		String url = providerURL;
		if (url.contains("?")) {
			url += "&";
		} else {
			url += "?";
		}
		while (keys.hasNext()) {
			String key = keys.next();
			WMSXMLEncoder encoder = wmsXMLEncoders.get(key);
			if (VERSION111.equals(encoder.getVersion())) {
				encoder.setCapabilitiesDTDOrXSD(url
						+ "request=getdtd&file=wms,1.1.1,capabilities_1_1_1.dtd");
				encoder.setExceptionDTDOrXSD(url
						+ "request=getdtd&file=wms,1.1.1,exception_1_1_1.dtd");
			} else if (VERSION130.equals(encoder.getVersion())) {
				encoder.setCapabilitiesDTDOrXSD(url
						+ "request=getdtd&file=wms,1.3.0,capabilities_1_3_0.xsd");
				encoder.setExceptionDTDOrXSD(url
						+ "request=getdtd&file=wms,1.3.0,exceptions_1_3_0.xsd");
			}
		}
	}

	// With no acceptable EXCEPTIONS value, a VERSION of 1.3.0 gives "text/xml" and anything else
	// gives "application/vnd.ogc.se_xml". A listed "XML" is also mapped to "text/xml".
	private String getExceptionMIME(String version, String exceptionMime,
			String map) {
		String finalResult = validateExceptions(exceptionMime, map);
		if (finalResult == null) {
			if (VERSION130.equals(version)) {
				finalResult = WMSServlet.FORMAT_XML;
			} else {
				finalResult = WMSServlet.SE_CONTENT_TYPE;
			}
		}
		if ("XML".equalsIgnoreCase(finalResult)) {
			finalResult = WMSServlet.FORMAT_XML;
		}
		return finalResult;
	}

	// Returns the capabilities' own spelling of a case-insensitive match, or null when the
	// parameter is absent, no capabilities are cached for the map, or the type is not listed.
	private String validateExceptions(String exceptionMime, String map) {
		if (exceptionMime == null) {
			return null;
		}
		WMSCapabilities capabilities = getWMSCapabilities(map);
		if (capabilities == null) {
			return null;
		}
		String result = null;
		for (int i = 0; i < capabilities.exceptionTypes.length && result == null; i++) {
			if (exceptionMime.equalsIgnoreCase(capabilities.exceptionTypes[i])) {
				result = capabilities.exceptionTypes[i];
			}
		}
		return result;
	}

	// The content type is set through both setContentType and the raw header, after CR and LF are
	// stripped; the writer is always closed quietly.
	private void outputString(HttpServletResponse response, String content,
			String characterEncoding, String mimeType) {
		PrintWriter out = null;
		try {
			response.setCharacterEncoding(characterEncoding);
			mimeType = RegExUtils.removeAll(mimeType, "[\n\r]");
			response.setContentType(mimeType);
			response.setHeader("Content-Type", mimeType);
			out = response.getWriter();
			out.print(content);
		} catch (IOException e) {
			locLogger.error(resource.getMessage("WMSServlet.outputString.IOException"), e);
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * 根据传入的参数返回Schema内容,被输出到输出流
	 * 
	 * @param response
	 * @param urlMap
	 */
	private void outputDTD(HttpServletResponse response,
			java.util.Map<String, String> urlMap) throws OGCException {
		// FILE is passed through to the schema tool; the base URL for its references is the
		// provider URL with "request=getdtd&file=" appended.
		String file = urlMap.get("FILE");
		String providerURL = urlMap.get(PARAM_PROVIDER_URL);
		String schemaURL = null;
		if (providerURL.contains("?")) {
			schemaURL = providerURL + "&request=getdtd&file=";
		} else {
			schemaURL = providerURL + "?request=getdtd&file=";
		}
		String schemaStr = xsdCache.getSchemaContent(file, schemaURL);
		// Nothing is written when the schema tool returns null.
		if (schemaStr != null) {
			outputString(response, schemaStr, DEFAULT_CHARSET, "text/plain");
		}
	}

	// With supported [10101, 10300]: "1.3.0" is supported and returned as given; "2.0.0" (20000)
	// is above the top and gives "1.3.0"; "1.0.0" (10000) is below the bottom and gives "1.1.1";
	// "1.2.0" (10200) takes the largest supported version below it, "1.1.1". A missing version, or
	// one the pattern rejects, gives the highest.
	private String negotiateVersion(String version) {
		Pattern pattern = Pattern.compile("^\\d*.\\d{1,2}.\\d{1,2}$");
		Integer firstVersion = supportedVersion.get(supportedVersion.size() - 1);
		String currentVersion = version;
		if (currentVersion == null) {
			currentVersion = getAttribute(AttNames.DEFAULT_VERSION,
					String.class);
		}
		// The pattern requires three numeric parts separated by single characters, with one or two
		// digits in the last two parts.
		if (currentVersion == null || !pattern.matcher(currentVersion).find()) {
			return getStringVersion(firstVersion);
		}

		Integer version1 = getIntegerVersion(currentVersion);
		Integer version2 = getIntegerVersion(currentVersion);

		if (supportedVersion.contains(version1)) {
			return currentVersion;
		}
		if (version2 > firstVersion) {
			return getStringVersion(firstVersion);
		}
		if (version2 < supportedVersion.get(0)) {
			return getStringVersion(supportedVersion.get(0));
		}
		int tempInt = 0;
		for (int i = 0; i < supportedVersion.size()
				&& supportedVersion.get(i) < version2; i++) {
			tempInt = supportedVersion.get(i);
		}
		return getStringVersion(tempInt);
	}

	// Inverse of getIntegerVersion: 10300 gives 10300/10000 = 1, (10300/100)%100 = 3, 10300%100 =
	// 0, so "1.3.0".
	private String getStringVersion(int v) {
		StringBuilder sb = new StringBuilder();
		sb.append(v / 10000);
		sb.append('.').append((v / 100) % 100);
		sb.append('.').append(v % 100);
		return sb.toString();
	}

	private void outputMap(HttpServletResponse response,
			java.util.Map<String, String> param) throws OGCException, IOException {
		String version = param.get(REQUEST_PARAM_VERSION);
		WMSMapParameter parameter = null;

		String mapName = param.get(REQUEST_MAP);
		WMSCapabilities capabilities = getWMSCapabilities(mapName);
		WMSConfig wmsConfig = getWMSConfig(mapName);
		// The background colour defaults to white; the colour taken from the map's default fill is
		// used only when the config does not ask for the standard background colour.
		String mapForeColor = "0xFFFFFF";
		if (StringUtils.isNoneBlank(defaultMapForeColor)
				&& !wmsConfig.useStandardBGColor) {
			mapForeColor = defaultMapForeColor;
		}

		// Parser errors get the "getMap" locator so the exception report names the operation.
		try {
			parameter = MapParameterParserFactory
					.createParser(version, capabilities, mapForeColor, resource)
					.parse(param);
		} catch (OGCException e) {
			e.setLocator("getMap");
			throw e;
		}
		// FORMAT as parsed decides the image content type, e.g. "png" gives "image/png".
		response.setContentType("image/" + parameter.format);
		byte[] bytes = null;
		// The cache key is the whole parameter map, so only an identical parameter set reuses
		// stored bytes.
		if (cacheEnabled()) {
			// 从缓存中取
			Element e = cache.get(param);
			if (e != null) {
				bytes = (byte[]) e.getObjectValue();
			}
		}

		if (bytes == null) {
			WMS wms = getWMSFromContext(mapName);

			try {
				bytes = wms.getMap(version, parameter);
				// Freshly rendered bytes are cached only when caching is enabled at the moment of
				// the put.
				if (cacheEnabled()) {
					// 放到缓存中
					Element e = new Element(param, bytes);
					cache.put(e);
				}
			} catch (OGCException e) {
				e.setLocator("getMap");
				throw e;
			} catch (Exception e) {
				throw new OGCException(resource.getMessage("WMSServlet.outputMap.FailedInGetMap"), e);
			}
		}

		// 直接输出
		ServletOutputStream stream = null;
		// Write failures are logged at debug level only, and the stream is closed quietly in every
		// case.
		try {
			stream = response.getOutputStream();
			stream.write(bytes);
			stream.flush();
		} catch (Exception e) {
			locLogger.debug(e.getMessage(), e);
		} finally {
			IOUtils.closeQuietly(stream);
		}
	}

	private void outputFeatureInfo(HttpServletResponse response,
			java.util.Map<String, String> param) throws IOException, OGCException {
		String version = param.get(REQUEST_PARAM_VERSION);
		FeatureParameterParser parser = null;

		// The parser is chosen by the requested version and validates the request against the
		// capabilities cached for the map.
		parser = FeatureParameterParserFactory.newFeatureParameterParser(
				version, getWMSCapabilities(param.get(REQUEST_MAP)));
		WMSXMLEncoder encoder = getWMSXMLEncoder(version);
		WMSQueryParameter parameter = parser.parse(param);
		WMS wms = getWMSFromContext(param.get(REQUEST_MAP));

		String msg = null;
		// A text/xml request against a DefaultWMS is answered as a WFS 1.0.0 FeatureCollection
		// instead of going through the WMS encoder.
		if ("text/xml".equalsIgnoreCase(parameter.infoFormat)
				&& wms instanceof DefaultWMS) {
			DefaultWMS wms1 = (DefaultWMS) wms;
			FeatureCollection collection = wms1.getFeatureCollection(version,
					parameter);
			DefaultWFSXMLEncoder wFSXMLEncoder = new DefaultWFSXMLEncoder();
			try {
				msg = wFSXMLEncoder.encode(collection);
			} catch (IOException e) {
				locLogger.error(
						Tool.getExceptionMsg(
								resource.getMessage(OGCResource.IOEXCEPTION
										.name()), e), e.getCause());
				// After an encoding failure the method returns without writing anything, so the
				// client receives an empty response.
				return;
			}
		} else {
			WMSFeatureInfo[] featureInfos;
			try {
				// Here the feature infos come from the WMS, and any non-OGC failure is wrapped
				// with the "getFeatureInfo" message.
				parameter = parser.parse(param);
				featureInfos = wms.getFeatureInfo(version, parameter);
			} catch (OGCException e) {
				e.setLocator("getFeatureInfo");
				throw e;
			} catch (Exception e) {
				throw new OGCException(resource.getMessage("WMSServlet.outputFeatureInfo.FailedInGetFeature"), e);
			}
			// The shared encoder's schema path and provider URL are set and used under one lock,
			// so concurrent requests cannot mix their URLs.
			synchronized (this) {
				setSchemaPath(param.get(PARAM_PROVIDER_URL));
				encoder.setProviderUrl(param.get(PARAM_PROVIDER_URL));
				msg = encoder.encode(featureInfos, parameter.infoFormat);
			}
		}
		outputString(response, msg, WMSServlet.DEFAULT_CHARSET,
				parameter.infoFormat);
	}

	private void outputCapabilities(HttpServletResponse response,
			java.util.Map<String, String> param) throws OGCException, IOException {
		String service = param.get(SERVICE);
		String version = param.get(REQUEST_PARAM_VERSION);
		boolean isVersionNULL = false;
		// Without VERSION the configured default is used, and the flag records that the client did
		// not ask for one; this affects the content type chosen below.
		if (version == null) {
			version = getAttribute(AttNames.DEFAULT_VERSION, String.class);
			isVersionNULL = true;
		}
		WMSXMLEncoder encoder = getWMSXMLEncoder(version);
		// SERVICE must be "WMS", compared case-insensitively; anything else is rejected.
		if (service != null && service.equalsIgnoreCase(WMS)) {
			String msg = null;

			WMSCapabilities capabilities;
			WMS wms = getWMSFromContext(param.get(REQUEST_MAP));
			try {
				capabilities = wms.getCapabilities(version);
			} catch (OGCException e) {
				e.setLocator("getCapabilities");
				throw e;
			} catch (Exception e) {
				throw new OGCException(resource.getMessage("WMSServlet.outputCapabilities.FailedInGetCapabilities"), e);
			}
			String providerUrl = param.get(PARAM_PROVIDER_URL);
			synchronized (this) {
				setSchemaPath(providerUrl);
				if (StringUtils.isEmpty(param.get(REQUEST_MAP))) {
					encoder.setProviderUrl(providerUrl);
				} else {
					String mapName = URLEncoder.encode(param.get(REQUEST_MAP),
							"utf-8");
					if (providerUrl.contains("?")) {
						encoder.setProviderUrl(providerUrl + "&" + REQUEST_MAP
								+ "=" + mapName + '&');
					} else {
						encoder.setProviderUrl(providerUrl + "?" + REQUEST_MAP
								+ "=" + mapName + '&');
					}
				}

				// With FORSUPERMAP set, invisible sub-layers are pruned from the capabilities
				// before encoding.
				String forSuperMap = param.get(FORSUPERMAP);
				if ("1".equals(forSuperMap)
						|| "true".equalsIgnoreCase(forSuperMap)) {
					List<WMSLayer> layers = capabilities.layers;
					if (CollectionUtils.isNotEmpty(layers)) {
						for (WMSLayer wmsLayer : layers) {
							removeInvisibleLayer(wmsLayer);
						}
					}
				}

				msg = encoder.encode(capabilities);
			}

			String format = param.get("FORMAT");
			WMSCapabilities wmsCapabilities = getWMSCapabilities(param
					.get(REQUEST_MAP));
			// FORMAT is checked against the feature-info formats of the cached capabilities; an
			// unsupported value falls back to the version's default type.
			if (format != null) {
				// 当format不为空，则进行当前format的校验
				boolean isSupport = false;
				for (int i = 0; i < wmsCapabilities.featureInfoFormats.length; i++) {
					if (wmsCapabilities.featureInfoFormats[i]
							.equalsIgnoreCase(format)) {
						isSupport = true;
						break;
					}
				}
				if (!isSupport) {
					if (VERSION111.equals(version)) {
						format = WMSServlet.CONTENT_TYPE;
					} else {
						format = WMSServlet.FORMAT_XML;
					}
				}
			} else {
				// Without FORMAT, the WMS XML type is used only when the client explicitly asked
				// for 1.1.1; an unspecified version gets "text/xml".
				if (!isVersionNULL && VERSION111.equals(version)) {
					format = WMSServlet.CONTENT_TYPE;
				} else {
					format = WMSServlet.FORMAT_XML;
				}
			}
			outputString(response, msg, WMSServlet.DEFAULT_CHARSET, format);
		} else {
			throw new OGCException(false,
					resource.getMessage("WMSServlet.outputCapabilities.serviceParameter.illegal"));
		}

	}

	// Walks the sub-layers backwards, so removing one does not shift the indexes still to be
	// visited. An invisible layer is dropped together with its children; a visible one is searched
	// recursively. subLayers must not be null.
	private void removeInvisibleLayer(Layer layer) {
		LayerCollection subLayers = layer.subLayers;
		int size = subLayers.size();
		for (; size > 0; size--) {
			int i = size - 1;
			Layer subLayer = subLayers.get(i);
			if (!subLayer.visible) {
				subLayers.remove(i);
			} else {
				removeInvisibleLayer(subLayer);
			}
		}

	}

	// The negotiated version is always one of the encoder keys as packed and unpacked, so lookup
	// succeeds when the encoder versions use that three-part form.
	private WMSXMLEncoder getWMSXMLEncoder(String version) {
		return wmsXMLEncoders.get(negotiateVersion(version));
	}

	// Takes the first value of each parameter and upper-cases its key, so names differing only in
	// case collapse into one entry and the last one read wins.
	protected java.util.Map<String, String> getParameters(HttpServletRequest request) {
		java.util.Map<String, String> map = new HashMap<>();

		@SuppressWarnings("unchecked")
		Iterator<String> iterator = request.getParameterMap().keySet()
				.iterator();

		StringBuilder info = new StringBuilder();
		String key;
		while (iterator.hasNext()) {
			key = iterator.next();
			String value = request.getParameter(key);

			try {
				// This recovers UTF-8 text from a container that decoded with another charset:
				// re-encoding with that charset restores the raw bytes, and decoding them as UTF-8
				// gives the intended characters. An unsupported charset leaves the value as is.
				value = "utf-8".equalsIgnoreCase(uriEncoding) ? value
						: new String(value.getBytes(uriEncoding), "utf-8");
			} catch (UnsupportedEncodingException e) {
				LogUtil.logException(locLogger, e);
			}
			// 参数名称转化为大写
			map.put(key.toUpperCase(), value);
			info.append(key).append('=').append(value).append('&');
		}
		// SLD holds a URL. Its fetched content replaces it as SLD_BODY, which is null when the
		// fetch fails.
		if (map.containsKey("SLD")) {
			// SLD是url，加载SLD，然后作为一个参数SLD_BODY添加到map中
			map.put("SLD_BODY",
					getSLDBodyFromURL(map.get("SLD")));
			// 移除SLD参数
			map.remove("SLD");
		}
		// The debug line drops the trailing "&".
		if (info.length() > 1) {
			info.deleteCharAt(info.length() - 1);
			locLogger.debug(info.toString());
		}
		// With FORSUPERMAP set, "0," is put in front of LAYERS, and a fixed BGCOLOR is added when
		// the client gave none.
		String forSuperMap = map.get(FORSUPERMAP);
		if ("1".equals(forSuperMap)
				|| "true".equalsIgnoreCase(forSuperMap)) {
			String layers = map.get("LAYERS");
			String newLayer = "0," + layers;
			map.put("LAYERS", newLayer);
			if (!map.containsKey("BGCOLOR")) {
				map.put("BGCOLOR", "0xGGGGGG");
			}
		}
		return map;
	}

	private String getSLDBodyFromURL(String strURL) {
		InputStream instream = null;
		try {
			// Only the http and https protocols pass; anything else throws
			// IllegalArgumentException, which this method does not catch.
			String proto = new URL(strURL).getProtocol();
			String validProto;
			if ("http".equals(proto)) {
				validProto = "http";
			} else if ("https".equals(proto)) {
				validProto = "https";
			} else {
				throw new IllegalArgumentException(
						"sld url is not valid, url only can start with 'http' or 'https'");
			}
			// The URL is rebuilt from the checked protocol string plus everything after the first
			// occurrence of the original protocol.
			String url = validProto + RegExUtils.removeFirst(strURL, proto);

			URL httpurl = new URL(url);
			instream = httpurl.openStream();
			return IOUtils.toString(instream, DEFAULT_CHARSET);
		} catch (MalformedURLException e) {
			locLogger.debug(e.getMessage(), e);
			return null;
		} catch (IOException e) {
			locLogger.debug(e.getMessage(), e);
			return null;
		} finally {
			IOUtils.closeQuietly(instream);
		}
	}

	// Builds a WMS 1.1.1 ServiceExceptionReport with an inline DTD. It is used only when no
	// encoder is available, so it does not depend on any encoder.
	private String createExceptionDocument(String msg) {
		StringBuilder sb = new StringBuilder("<?xml version='1.0' encoding='");
		sb.append(DEFAULT_CHARSET);
		sb.append("'?>");
		sb.append("<!DOCTYPE ServiceExceptionReport [");
		sb.append("<!ELEMENT ServiceExceptionReport (ServiceException*)>");
		sb.append("<!ATTLIST ServiceExceptionReport version CDATA #FIXED \"1.1.1\">");
		sb.append("<!ELEMENT ServiceException (#PCDATA)>");
		sb.append("<!ATTLIST ServiceException code CDATA #IMPLIED>");
		sb.append("]>");
		sb.append("<ServiceExceptionReport version=\"1.1.1\" xmlns=\"http://www.opengis.net/ogc\" "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<ServiceException>");
		sb.append(msg);
		sb.append("</ServiceException></ServiceExceptionReport>");
		return sb.toString();
	}

	/**
	 * 加载上下文的配置
	 * 
	 */
	private InterfaceContext getContext(String request)
			throws MalformedURLException {
		// The context class is named by the init parameter "interfaceContextClass" and needs a
		// constructor taking (String configPath, URL requestURL). Any failure is logged and yields
		// null, which getComponents reports as an init error.
		InterfaceContext context = null;
		// 得到的是config目录文件的地址
		String contextClassName = getInitParameter("interfaceContextClass");
		String configPath = getInitParameter("configPath");
		if (configPath != null) {
			configPath = Tool.getRealPathFromServletContext(
					getServletContext(), configPath);
		}
		URL url = new URL(request);
		Class<?> cc = null;
		if (contextClassName != null) {
			try {
				cc = Class.forName(contextClassName);
			} catch (ClassNotFoundException e) {
				locLogger.warn(resource.getMessage("WMSServlet.getContext.classNotFound", contextClassName), e);
			}

			if (cc != null) {
				try {
					context = (InterfaceContext) cc.getConstructor(String.class,
							URL.class).newInstance(configPath, url);
				} catch (RuntimeException e) {
					locLogger.warn(e.getMessage(), e);
				} catch (Exception e) {
					locLogger.warn(e.getMessage(), e);
				}
			}
		}
		return context;
	}

	// Converts the encoder keys to packed ints and sorts them ascending with a pairwise exchange,
	// so {"1.3.0","1.1.1"} becomes [10101, 10300].
	private List<Integer> getSortedSupportedVersion() {
		List<String> list = new ArrayList<String>();
		for (String str : wmsXMLEncoders.keySet()) {
			list.add(str);
		}
		List<Integer> template = new ArrayList<Integer>();
		for (String str : list) {
			template.add(getIntegerVersion(str));
		}
		for (int i = 0; i < template.size() - 1; i++) {
			for (int j = i + 1; j < template.size(); j++) {
				if (template.get(i) > template.get(j)) {
					int temp = template.get(i);
					template.set(i, template.get(j));
					template.set(j, temp);
				}
			}
		}
		return template;
	}

	// Per-map capabilities key: prefix, ATT_CAPABILITIES, then the map name.
	private void setWMSCapabilities(String mapName, WMSCapabilities wms) {
		getServletContext().setAttribute(
				wmsID + AttNames.ATT_CAPABILITIES.toString() + mapName, wms);
	}

	// Instance-wide attribute key without a map name.
	private void setAttribute(AttNames name, Object value) {
		getServletContext().setAttribute(wmsID + name.toString(), value);
	}

	private void setWMSToContext(String mapName, WMS wms) {
		getServletContext().setAttribute(
				wmsID + AttNames.ATT_WMS.toString() + mapName, wms);
	}

	// clazz.cast passes null through and throws ClassCastException when the stored value has
	// another type.
	private <T> T getAttribute(AttNames name, Class<T> clazz) {
		return clazz.cast(getServletContext().getAttribute(
				wmsID + name.toString()));
	}

	// String concatenation uses the enum's name, so this key matches the one written by
	// setWMSCapabilities.
	private WMSCapabilities getWMSCapabilities(String mapName) {
		return (WMSCapabilities) getServletContext().getAttribute(
				wmsID + AttNames.ATT_CAPABILITIES + mapName);
	}

	private WMS getWMSFromContext(String mapName) {
		return (WMS) getServletContext().getAttribute(
				wmsID + AttNames.ATT_WMS.toString() + mapName);
	}

	// The default service description used when the config has none; initialize then sets its
	// title.
	private final ServiceDescription getCapabilitiesServiceDescription()
			throws OGCException {
		return DefaultWMS.getCapabilitiesHeadInfo();
	}

	private void setWMSConfig(String mapName, WMSConfig config) {
		getServletContext().setAttribute(
				wmsID + AttNames.ATT_WMSCONFIG.toString() + mapName, config);
	}

	// Returns null for a map that initialize has not handled yet.
	private WMSConfig getWMSConfig(String mapName) {

		return (WMSConfig) getServletContext().getAttribute(
				wmsID + AttNames.ATT_WMSCONFIG.toString() + mapName);
	}

}
