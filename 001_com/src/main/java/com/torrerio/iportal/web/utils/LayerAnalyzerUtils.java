/*
 * Builds ViewerMap and SceneInfo descriptions from remote map services: SuperMap REST maps, WMS
 * and WMTS capabilities documents, and REST scenes. The public entry points are the buildMap
 * overloads. They either dispatch on a SourceType or walk an iServer service description's child
 * names, and then call analysisRestMap, analysisEPSGByWMSXml or analysisEPSGByWMTSXml. Those
 * methods fetch JSON or XML through UrlTool.getResourceByUrl with the caller's user name, then
 * read the projection, bounds, scales and a thumbnail URL. Each produced ViewerMap holds exactly
 * one Layer. When an optional proxy URL is given, it replaces the service URL in layer and
 * thumbnail addresses, while metadata requests still go to the original address.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class LayerAnalyzerUtils {
	/**
	 * Static logger whose messages are localized through the IPortalResource resource bundle;
	 * shared by every method in the class.
	 */
	private static ResourceManager resourceManager = new ResourceManager(
			IPortalResource.class);
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(
			resourceManager);
	private static LocLogger logger = loggerFactory
			.getLocLogger(LayerAnalyzerUtils.class);

	/**
	 * 根据iServerInfo信息来构建地图
	 * 
	 * @param iServerInfo
	 * @param userName
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static List<ViewerMap> buildMap(JSONObject iServerInfo,
			String userName) throws ClientProtocolException, IOException {
		// A null description yields null, while a description with nothing usable yields an empty
		// list, so callers must handle both.
		if (iServerInfo == null) {
			return null;
		}
		List<ViewerMap> maps = new ArrayList<ViewerMap>();
		JSONArray childList = iServerInfo.getJSONArray("additions");
		String url = iServerInfo.getString("url");
		String name = iServerInfo.getString("name");
		final String componentType = iServerInfo.getString("componentType");
		final String interfaceType = iServerInfo.getString("interfaceType");
		// Only components whose componentType contains "MapImpl" and that list child names under
		// "additions" produce maps; an absent "additions" array gives an empty list.
		if (childList != null && componentType.contains("MapImpl")) {
			for (int i = 0; i < childList.size(); i++) {
				String curName = childList.getString(i);
				// 中文名称会出现找不到资源的情况
				String encodedName = encodeName(curName);
				// REST maps are built from the raw child name, because analysisRestMap encodes it
				// itself; WMS capabilities are fetched at url + "/" + encoded name, and a null
				// result is dropped.
				if (interfaceType.contains("RestServlet")) {
					maps.add(analysisRestMap(curName, url, userName));
				} else if (interfaceType.contains("WMSServlet")) {
					ViewerMap viewerMap = analysisEPSGByWMSXml(url + "/"
							+ encodedName, null, userName, name);
					if (viewerMap != null) {
						maps.add(viewerMap);
					}
				}
			}
			// Runs once per call, after the loop, because one WMTS capabilities document describes
			// all layers; it yields one map per layer, whatever the child names are.
			if (interfaceType.contains("WMTSServlet")) {
				// wmts地图的capabilities相同，因此直接parse
				maps.addAll(analysisEPSGByWMTSXml(url, userName, name));
			}
		}
		return maps;
	}

	/**
	 * 解析iExpress rest地图
	 * 
	 * @param name
	 * @param url
	 *            形如：http://localhost:8090/iserver/services/map-world/rest/maps
	 * @return
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	public static ViewerMap analysisRestMap(String name, String url,
			String userName) throws ClientProtocolException, IOException {
		return analysisRestMap(name, url, null, userName);
	}

	/**
	 * 根据iExpress地图地址来解析出地图信息，实例化ViewerMap类 对应关系：
	 * <ViewerMap.title(Layer.title)>est地图name</ViewerMap.title>
	 * <ViewerMap.sourceType>SUPERMAP</ViewerMap.sourceType>
	 * 
	 * @param name
	 * @param url
	 *            不包括地图名称，例如：http://localhost:8090/iserver/services/116xian/rest/maps
	 * @param supermapProxyUrl
	 *            融合的url
	 *            例如：http://localhost:8090/iportal/apps/viewer/fusionRest
	 * @param userName
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static ViewerMap analysisRestMap(String name, String url,
			String supermapProxyUrl, String userName)
			throws ClientProtocolException, IOException {
		// Create and update times are both set from the clock here, and the update time is set
		// again just before returning, so it can be a few milliseconds later.
		final ViewerMap map = new ViewerMap();
		List<Layer> layers = new ArrayList<Layer>();
		// 设置创建时间
		map.setCreateTime(System.currentTimeMillis());
		// 设置修改时间
		map.setUpdateTime(System.currentTimeMillis());
		// 解析出的地图为单个
		Layer curlayer = new Layer();
		// 设置地图名和层名
		map.setTitle(name);
		curlayer.setTitle(name);
		// 设置数据来源类型。
		curlayer.setType(SourceType.SUPERMAP_REST);
		// 设置地图数据来源类型为 supermap rest
		map.setSourceType(SourceType.SUPERMAP_REST);
		// When a proxy is given, the layer and thumbnail URLs are built on the proxy, but the
		// rjson metadata is still requested from the original url, as shown below.
		String tmpUrl = url;
		// 如有代理地址则使用代理地址
		if (StringUtils.isNotBlank(supermapProxyUrl)) {
			tmpUrl = supermapProxyUrl;
		}
		String baseUrl = tmpUrl;
		if (tmpUrl.endsWith("/rest/maps"))
			tmpUrl += "/";
		else
			tmpUrl += "/maps/";
		// http://localhost:8090/iserver/services/map-world/rest/maps/World
		curlayer.setUrl(tmpUrl + name);
		// 地图名称编码
		String encodedName = encodeName(name);
		// The thumbnail URL uses the URL-encoded name, while the layer URL above keeps the raw
		// name.
		String entireImageUrl = tmpUrl + encodedName + "/entireImage.png";
		// 设置截图的url
		// http://localhost:8090/iserver/services/map-world/rest/maps/World/entireImage.png
		map.setThumbnail(entireImageUrl);
		// 请求地图的rjson，这里的rjson为转化后的rjson,例如：
		// http://localhost:8090/iserver/services/map-world/rest/maps/World.rjson

		// rjson 请求使用原始服务地址
		String mapServiceUrl = StringUtils.replaceOnce(tmpUrl, baseUrl, url);
		// 根据工作空间url http://localhost:8090/iserver/services/116其他/rest/maps/
		// 组合命名请求地图的rjson url，
		// 如 http://localhost:8090/iserver/services/116other/rest/maps/世界.rjson
		String requestUrl = mapServiceUrl + encodedName + ".rjson";
		String haMapRjsonStr = UrlTool.getResourceByUrl(requestUrl, userName);
		// An empty response still returns a map with its one layer, but without a projection, an
		// EPSG code or bounds.
		if (StringUtils.isNotEmpty(haMapRjsonStr)) {
			JSONObject jsonMap = JSON.parseObject(haMapRjsonStr);
			/**
			 * "prjCoordSys": {"projection": null,"epsgCode": 4490,
			 * "coordUnit": "DEGREE","distanceUnit": "METER","type": "PCS_EARTH_LONGITUDE_LATITUDE"}
			 */
			PrjCoordSys baseMapPcs = JSON.parseObject(
					jsonMap.getString("prjCoordSys"),
					PrjCoordSys.class);
			if (baseMapPcs != null) {
				curlayer.setPrjCoordSys(baseMapPcs);
				// 设置 epsg
				map.setEpsgCode(baseMapPcs.epsgCode);
			}
			/**
			 * "bounds":{"left":135.0000000000,"bottom":16.6000000000,"right":44.2075223766,"
			 * top":38.6000000000}
			 */
			JSONObject boundJson = jsonMap.getJSONObject("bounds");
			// Bounds values are read as strings and parsed with Double.valueOf, so numbers given
			// as JSON numbers or as strings both work.
			if (boundJson != null) {
				Double left = Double.valueOf(boundJson.getString("left"));
				Double bottom = Double.valueOf(boundJson.getString("bottom"));
				Double right = Double.valueOf(boundJson.getString("right"));
				Double top = Double.valueOf(boundJson.getString("top"));
				Rectangle2D bound = new Rectangle2D(left, bottom, right, top);
				curlayer.setBounds(bound);
			}
		}
		// A REST map always carries exactly one layer, named after the map.
		layers.add(curlayer);
		map.setLayers(layers);
		// 设置修改时间为当前时间
		map.setUpdateTime(System.currentTimeMillis());
		return map;
	}

	/**
	 * 解析iServer 服务
	 * 
	 * @param name
	 *            /realspace/scenes/sceneName 形如：
	 *            http://localhost:8090/iserver/services
	 *            /realspace-tw/realspace/er
	 * @param userName
	 */
	public static SceneInfo analysisRestScene(String name, String url,
			String userName) throws ClientProtocolException, IOException {
		// No request is made; the scene URL is only composed from the inputs.
		SceneInfo scene = new SceneInfo();
		// 设置名称
		scene.name = name;
		String topUrl = StringUtils.substringBefore(url, "?");
		// 服务地址
		topUrl = StringUtils.removeEnd(topUrl, "/");
		String encodedName = encodeName(name);
		// 图层地址
		scene.url = topUrl + "/realspace/scenes/" + encodedName;
		scene.createTime = System.currentTimeMillis();
		scene.updateTime = System.currentTimeMillis();
		return scene;
	}

	/**
	 * 由于资源名称可能会包含中文或特殊字符，在注册的图层的url中会报400错。因此做urlEncode
	 * 
	 * @param name
	 * @return
	 */
	public static String encodeName(String name) {
		// URLEncoder turns spaces into "+" and non-ASCII characters into UTF-8 percent escapes.
		// The catch keeps the raw name, but UTF-8 is a charset every Java platform must support,
		// so that branch does not run in practice.
		String encodedName = name;
		try {
			encodedName = URLEncoder.encode(name, "utf-8");
		} catch (UnsupportedEncodingException e) {
			logger.warn(e.getMessage(), e);
		}
		return encodedName;
	}

	/**
	 * 判断用utf-8编码的情况
	 * 
	 * @param url
	 * @return
	 */
	public static boolean isEncodedByUTF8(String url) {
		// Round-trips the string through decode and encode and reports whether it comes back
		// unchanged: "abc" and "a+b" return true, while the raw "a b" re-encodes to "a+b" and
		// returns false.
		String oldUrl = url;
		String newUrl = null;
		try {
			newUrl = URLEncoder.encode(URLDecoder.decode(url, "utf-8"),
					"utf-8");
			if (!StringUtils.equals(oldUrl, newUrl)) {
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			logger.warn(e.getMessage(), e);
			return false;
		}
		return true;
	}

	/**
	 * 从capabilitie中解析出所有的坐标系信息
	 * 
	 * @param url
	 * @param userName
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static List<ViewerMap> analysisEPSGByWMTSXml(String url,
			String userName, String name) throws ClientProtocolException,
			IOException {
		return analysisEPSGByWMTSXml(url, userName, name, null);
	}

	/**
	 * 从capabilitie中解析出所有的坐标系信息，如果 title 不为null, 则只解析指定名称的wmts地图
	 * 
	 * @param url
	 * @param userName
	 * @param name
	 * @param title
	 * @return
	 * @throws IOException
	 */
	public static List<ViewerMap> analysisEPSGByWMTSXml(String url,
			String userName, String name, String title) throws IOException {
		return analysisEPSGByWMTSXml(url, null, userName, name, title);
	}

	/**
	 * 从capabilitie中解析出所有的坐标系信息，如果 title 不为null, 则只解析指定名称的wmts地图
	 * 
	 * @param url
	 * @param userName
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static List<ViewerMap> analysisEPSGByWMTSXml(String url,
			String supermapProxyUrl, String userName, String name,
			String title) throws ClientProtocolException, IOException {
		// The capabilities document is fetched once from url. Each Contents/Layer is matched to a
		// TileMatrixSet by its title, and layers without a match are skipped, so the list can be
		// shorter than the layer count.
		List<ViewerMap> maps = new ArrayList<ViewerMap>();
		String capabilitiesXML = UrlTool.getResourceByUrl(url, userName);
		// A response that cannot be parsed, or one without a Contents element, gives an empty list
		// rather than an exception.
		Document affaceDocument = XMLTool.parse(capabilitiesXML, false);
		Node contents = affaceDocument == null ? null : XMLTool.getChildNode(
				affaceDocument.getDocumentElement(), "Contents");
		if (contents == null) {
			return maps;
		}

		Node[] layerNodes = XMLTool.getChildNodes(contents, "Layer");
		Node[] tileMatrixSets = XMLTool.getChildNodes(contents, "TileMatrixSet");
		for (Node layerNode : layerNodes) {
			Node titleNode = XMLTool.getChildNode(layerNode, "ows:Title");
			// With a title given, only layers whose ows:Title text equals it exactly are kept;
			// buildMap relies on this to pick one WMTS layer by name.
			if (title != null && !title.equals(titleNode.getTextContent())) {
				continue;
			}
			ViewerMap iMap = new ViewerMap();
			// 设置创建时间
			iMap.setCreateTime(System.currentTimeMillis());
			// 设置修改时间
			iMap.setUpdateTime(System.currentTimeMillis());
			Layer curlayer = new Layer();
			// 设置数据来源类型。
			curlayer.setType(SourceType.WMTS);
			// 设置地图数据来源类型为 WMTS
			iMap.setSourceType(SourceType.WMTS);
			// With a proxy, the layer URL becomes the proxy itself, and the thumbnail swaps only
			// the first occurrence of url in the tile URL; a tile template that does not start
			// with url keeps its original host.
			if (StringUtils.isNotBlank(supermapProxyUrl)) {
				// 用于访问的url
				curlayer.setUrl(supermapProxyUrl);
				// 预览图url
				String thumbnail = StringUtils.replaceOnce(
						buildTileUrl(layerNode), url, supermapProxyUrl);
				iMap.setThumbnail(thumbnail);
			} else {
				curlayer.setUrl(url);
				iMap.setThumbnail(buildTileUrl(layerNode));
			}
			// 使用服务中的名称
			iMap.setTitle(titleNode.getTextContent());
			// 设置图层名称
			curlayer.setTitle(titleNode.getTextContent());
			// 选择一个合适的TileMatrixSet
			Node selectedTileMatrixSet = selectTileMatrixSet(tileMatrixSets,
					curlayer.getTitle());
			// No matching TileMatrixSet means no identifier, projection or scales can be read, so
			// the layer is left out.
			if (selectedTileMatrixSet == null) {
				continue;
			}
			// 3.设置图层ID
			Node identifier = XMLTool.getChildNode(selectedTileMatrixSet,
					"ows:Identifier");
			curlayer.setIdentifier(identifier.getTextContent());
			// 4.设置 epsg
			Node supportedCRS = XMLTool.getChildNode(selectedTileMatrixSet,
					"ows:SupportedCRS");
			// The EPSG code is the text after the last "::", so "urn:ogc:def:crs:EPSG::4326" gives
			// 4326; the same CRS string also chooses the bounding-box element in parseBoundingBox.
			String supportedCRSValue = supportedCRS.getTextContent();
			// urn:ogc:def:crs:EPSG::4326,urn:ogc:def:crs:OGC::3857
			int epsg = Integer.valueOf(StringUtils.substringAfterLast(
					supportedCRSValue, "::"));
			PrjCoordSys prj = new PrjCoordSys();
			prj.epsgCode = epsg;
			// 设置type为null
			prj.type = null;
			curlayer.setPrjCoordSys(prj);
			// 设置 epsg
			iMap.setEpsgCode(prj.epsgCode);
			// 5.设置bounds
			Rectangle2D bounds = parseBoundingBox(supportedCRSValue, layerNode);
			curlayer.setBounds(bounds);
			// 6.缩放比
			Node[] tileMatrixs = XMLTool.getChildNodes(selectedTileMatrixSet,
					"TileMatrix");
			// Scales follow the TileMatrix order of the chosen set, one ScaleDenominator per zoom
			// level.
			List<Double> scales = new ArrayList<Double>();
			for (Node tileMatrix : tileMatrixs) {
				Node scaleDenominator = XMLTool.getChildNode(tileMatrix,
						"ScaleDenominator");
				scales.add(Double.valueOf(scaleDenominator.getTextContent()));
			}
			curlayer.setScales(scales);
			List<Layer> layers = new ArrayList<Layer>();
			layers.add(curlayer);
			iMap.setLayers(layers);
			maps.add(iMap);
		}

		return maps;
	}

	/**
	 * Reads a layer's bounding box as two "x y" corner strings and returns null when either corner
	 * is missing.
	 */
	private static Rectangle2D parseBoundingBox(String supportedCRSValue,
			Node layerNode) {
		Rectangle2D result = null;
		String boundingBoxNodeName = "ows:BoundingBox";
		// Only the exact CRS string "urn:ogc:def:crs:EPSG::4326" switches to ows:WGS84BoundingBox;
		// every other CRS, 3857 included, reads ows:BoundingBox.
		if (supportedCRSValue.equals("urn:ogc:def:crs:EPSG::4326")) {
			boundingBoxNodeName = "ows:WGS84BoundingBox";
		} else if (supportedCRSValue.equals("urn:ogc:def:crs:OGC::3857")) {
			boundingBoxNodeName = "ows:BoundingBox";
		}
		Node boundingBox = XMLTool.getChildNode(layerNode, boundingBoxNodeName);
		Node lowerCornerNode = XMLTool.getChildNode(boundingBox,
				"ows:LowerCorner");
		Node upperCornerNode = XMLTool.getChildNode(boundingBox,
				"ows:UpperCorner");
		if (null != lowerCornerNode && null != upperCornerNode) {
			String lowerCorner = lowerCornerNode.getTextContent();
			String upperCorner = upperCornerNode.getTextContent();
			// Corners are split on a single space: "-180.0 -90.0" gives lowerX -180.0 and lowerY
			// -90.0.
			Double lowerX = Double.valueOf(lowerCorner.split(" ")[0]);
			Double lowerY = Double.valueOf(lowerCorner.split(" ")[1]);
			Double upperX = Double.valueOf(upperCorner.split(" ")[0]);
			Double upperY = Double.valueOf(upperCorner.split(" ")[1]);
			result = new Rectangle2D(lowerX, lowerY, upperX, upperY);
		}
		return result;
	}

	/**
	 * 选择一个合适的TileMatrixSet
	 * 
	 * @param tileMatrixSets
	 * @param matchStr
	 *            与ows:Identifier以_分隔的最后一部分相同
	 * @return
	 */
	private static Node selectTileMatrixSet(Node[] tileMatrixSets,
			String matchStr) {
		// Returns the TileMatrixSet whose ows:Identifier ends in "_" + matchStr. A
		// "GlobalCRS84Scale" prefix is preferred, then any other prefix, then "Custom"; the result
		// is null when nothing matches.
		Node node = null;
		int globalCRS84ScaleNodeIdx = -1;
		int customNodeIdx = -1;
		int defaultNodeIdx = -1;
		for (int i = 0; i < tileMatrixSets.length; i++) {
			Node tileMatrixSet = tileMatrixSets[i];
			Node identifier = XMLTool.getChildNode(tileMatrixSet,
					"ows:Identifier");
			String identifierStr = identifier.getTextContent();
			// 天地图中wmts ows:Identifier 以测绘局接口编码_图层名或者测绘局接口编码命名
			// 天地图国内接口 GLOBAL_GEODETIC_POSTFIX = "Geodetic";
			// GLOBAL_MERCATOR_POSTFIX = "Mercator";
			// 第一部分固定为 GlobalCRS84Scale
			// 当图层名的最后一部分与标识最后一部分相同的则记录
			// 天地图地球影像GLOBAL_MERCATOR_POSTFIX
			// GlobalCRS84Scale_Mercator
			// 天地图江苏影像JS_MERCATOR_POSTFIX
			// Custom_JS_Mercator
			// 天地图江苏矢量JS
			// Custom_JS
			Pattern pattern = Pattern.compile("(\\w+)_" + matchStr + "$");
			// matchStr is inserted into the pattern unquoted, so regex characters in a title act
			// as syntax. Since \w+ also matches "_", "Custom_JS_Mercator" with matchStr "Mercator"
			// gives group "Custom_JS", which counts as a default prefix, while "Custom_JS" with
			// matchStr "JS" gives "Custom".
			Matcher matcher = pattern.matcher(identifierStr);
			boolean match = matcher.find();
			if (match) {
				String catalog = matcher.group(1);
				if ("GlobalCRS84Scale".equalsIgnoreCase(catalog)) {
					globalCRS84ScaleNodeIdx = i;
				} else if ("Custom".equalsIgnoreCase(catalog)) {
					customNodeIdx = i;
				} else if (defaultNodeIdx == -1) {
					defaultNodeIdx = i;
				}
			}
		}
		// For GlobalCRS84Scale and Custom the last matching index wins, because it is overwritten;
		// for other prefixes the first match is kept, guarded by the -1 check.
		if (globalCRS84ScaleNodeIdx != -1) {
			node = tileMatrixSets[globalCRS84ScaleNodeIdx];
		} else if (defaultNodeIdx != -1) {
			node = tileMatrixSets[defaultNodeIdx];
		} else if (customNodeIdx != -1) {
			node = tileMatrixSets[customNodeIdx];
		}
		return node;
	}

	/**
	 * <ResourceURL format="image/png"
	 * template="http://localhost:8090/iserver/services/116other/wmtscapa/
	 * MapWMTS-World/wmts/100/{TileMatrixSet}/{Level}/{Column}/{Row}"
	 * resourceType="tile" /> 新接口，增加参数TileMatrixSet 返回 形如：
	 * http://localhost:8090/iserver/services/116other/wmtscapa/MapWMTS-World/
	 * wmts/100/GlobalCRS84Scale-Geodetic/0/0/0
	 * 
	 * @param layerNode
	 * @return
	 */
	private static String buildTileUrl(Node layerNode) {
		// Builds a level-0 tile URL for thumbnails. The first ResourceURL template gets the
		// URL-encoded TileMatrixSet from TileMatrixSetLink, and the remaining placeholders are
		// zeroed.
		String tileMatrixSetLink = null;
		Node resourceUrl = XMLTool.getChildNode(layerNode, "ResourceURL");
		Node template = resourceUrl.getAttributes().getNamedItem("template");
		String template_value = template.getTextContent();
		// 获取TileMatrixSet
		Node tileMatrixSetLinkNode = XMLTool.getChildNode(layerNode,
				"TileMatrixSetLink");
		// 获取TileMatrixSet再经过编码
		tileMatrixSetLink = encodeName(XMLTool.getChildNode(
				tileMatrixSetLinkNode, "TileMatrixSet").getTextContent());
		String newUrl = template_value.toString().replace("{TileMatrixSet}",
				tileMatrixSetLink);
		// Every remaining "{Word}" placeholder becomes "0", so
		// ".../{TileMatrixSet}/{Level}/{Column}/{Row}" ends in ".../<set>/0/0/0".
		return newUrl.replaceAll("\\{\\w+\\}", "0");
	}

	/**
	 * Builds a one-layer WMS map from an already parsed capabilities document. The URL, name,
	 * title, projection and bounds come from the first layer nested under Capability/Layer, and
	 * the thumbnail is a 100x100 GetMap request.
	 */
	public static ViewerMap analysisEPSGByWMSXml(Document webMapSpaceDocument,
			String wmsRequestUrl, String replacedUrl, String userName)
			throws ClientProtocolException, IOException {
		if (webMapSpaceDocument == null) {
			return null;
		}
		ViewerMap iMap = new ViewerMap();
		// 设置创建时间
		iMap.setCreateTime(System.currentTimeMillis());
		// 设置修改时间
		iMap.setUpdateTime(System.currentTimeMillis());
		Layer curlayer = new Layer();
		// 设置数据来源类型。
		curlayer.setType(SourceType.WMS);
		// 设置地图数据来源类型为 WMS
		iMap.setSourceType(SourceType.WMS);
		// 1.获得url
		Node onlineResource = XMLTool.getNode(
				webMapSpaceDocument.getDocumentElement(), "Service",
				"OnlineResource");
		// The layer URL is the Service OnlineResource href rather than the URL the capabilities
		// were fetched from.
		String rawUrl = XMLTool.getAttribute(onlineResource, "xlink:href");
		// encode 地址
		rawUrl = Tool.encodeURLWithUTF8(rawUrl);
		// replacedUrl swaps only the first occurrence of wmsRequestUrl, so nothing changes when
		// the advertised href does not contain the request URL.
		if (replacedUrl != null) {
			rawUrl = StringUtils.replaceOnce(rawUrl, wmsRequestUrl, replacedUrl);
		}
		curlayer.setUrl(rawUrl);
		// 2.图层名
		Node capabilityNode = XMLTool.getChildNode(
				webMapSpaceDocument.getDocumentElement(), "Capability");
		Node topLayer = XMLTool.getChildNode(capabilityNode, "Layer");
		// getNode on the top layer takes the first nested Layer, so capabilities with several
		// layers are described by the first one only.
		Node layerNode = XMLTool.getNode(topLayer, "Layer");
		// 3. 设置图层ID
		Node layerName = XMLTool.getChildNode(layerNode, "Name");
		String layerNameValue = layerName.getTextContent();
		// 4. 设置图层名称
		Node curlayerTitle = XMLTool.getChildNode(layerNode, "Title");
		curlayer.setTitle(curlayerTitle.getTextContent());
		iMap.setTitle(curlayerTitle.getTextContent());
		// 5. 设置 epsg
		Node boundingNode = XMLTool.getChildNode(layerNode, "BoundingBox");
		NamedNodeMap boundingNodeAttr = boundingNode.getAttributes();
		// Version 1.1.x capabilities put the code in an SRS attribute and 1.3.0 uses CRS, so both
		// are tried.
		Node srsNode = boundingNodeAttr.getNamedItem("SRS");
		// 可能会出现CRS字段的情况
		if (srsNode == null)
			srsNode = boundingNodeAttr.getNamedItem("CRS");
		// The EPSG code is the text after the last ":", so "EPSG:4326" gives 4326.
		String srs = srsNode.getTextContent();
		PrjCoordSys prj = new PrjCoordSys();
		// crs84等坐标系暂不考虑
		int epsgCode = Integer.valueOf(StringUtils.substringAfterLast(srs, ":"));
		prj.epsgCode = epsgCode;
		// 设置type为null
		prj.type = null;
		curlayer.setPrjCoordSys(prj);
		// 设置 epsg
		iMap.setEpsgCode(prj.epsgCode);
		// 6.boundingBox 不考虑 crs:84等情况
		// 判断是否是wms1.3.0
		boolean isWMS130 = isWms130Version(webMapSpaceDocument);
		// 判断是否需要对wms1.3.0版本进行bounds翻转
		boolean isInverseBounds = needInverseWMS130Bounds(prj.epsgCode);

		Double minx = Double.valueOf(boundingNodeAttr.getNamedItem("minx")
				.getTextContent());
		Double miny = Double.valueOf(boundingNodeAttr.getNamedItem("miny")
				.getTextContent());
		Double maxx = Double.valueOf(boundingNodeAttr.getNamedItem("maxx")
				.getTextContent());
		Double maxy = Double.valueOf(boundingNodeAttr.getNamedItem("maxy")
				.getTextContent());
		// Axes are swapped only for 1.3.0 documents whose code is in needInverseWMS130Bounds. For
		// example, EPSG:4326 with minx -90, miny -180, maxx 90, maxy 180 becomes Rectangle2D(-180,
		// -90, 180, 90).
		if (isWMS130 && isInverseBounds) {
			Rectangle2D bounds = new Rectangle2D(miny, minx, maxy, maxx);
			curlayer.setBounds(bounds);
		} else {
			Rectangle2D bounds = new Rectangle2D(minx, miny, maxx, maxy);
			curlayer.setBounds(bounds);
		}

		// 获取截图，选择http get 的地址
		Node getMapLink = XMLTool.getNode(webMapSpaceDocument
				.getDocumentElement(), "Capability", "Request", "GetMap",
				"DCPType", "HTTP", "Get", "OnlineResource");
		// Parameters are appended directly after this href with no "?" or "&", so the href must
		// already end with one of them.
		String getMapUrl = XMLTool.getAttribute(getMapLink, "xlink:href");
		// The 1.3.0 request sends the unswapped attribute values as BBOX together with the CRS
		// string exactly as advertised.
		if (isWMS130) {
			// 拼接构建 getMap url
			StringBuilder getMapRequest = new StringBuilder(getMapUrl);
			getMapRequest.append("VERSION=1.3.0");
			getMapRequest.append("&REQUEST=GetMap");
			getMapRequest.append("&layers=" + layerNameValue);
			getMapRequest.append("&CRS=" + srs);
			StringBuilder bboxStr = new StringBuilder();
			bboxStr.append(minx + "," + miny + "," + maxx + "," + maxy);
			getMapRequest.append("&BBOX=" + bboxStr);
			getMapRequest.append("&WIDTH=100&HEIGHT=100&FORMAT=image/png");
			String thumbnail = getMapRequest.toString();
			if (replacedUrl != null){
				thumbnail = StringUtils.replaceOnce(thumbnail, wmsRequestUrl,
						replacedUrl);
			}
			iMap.setThumbnail(Tool.encodeURLWithUTF8(thumbnail));
		} else {
			// The 1.1.1 request rebuilds the SRS as "EPSG:" plus the parsed code.
			StringBuilder getMapRequest = new StringBuilder(getMapUrl);
			getMapRequest.append("VERSION=1.1.1");
			getMapRequest.append("&REQUEST=GetMap");
			getMapRequest.append("&layers=" + layerNameValue);
			getMapRequest.append("&SRS=EPSG:" + curlayer.getPrjCoordSys().epsgCode);
			getMapRequest.append("&BBOX=" + minx + "," + miny + "," + maxx
					+ "," + maxy);
			getMapRequest.append("&WIDTH=100&HEIGHT=100&FORMAT=image/png");
			String thumbnail = getMapRequest.toString();
			if (replacedUrl != null){
				thumbnail = StringUtils.replaceOnce(thumbnail, wmsRequestUrl,
						replacedUrl);
			}
			iMap.setThumbnail(Tool.encodeURLWithUTF8(thumbnail));
		}
		List<Layer> layers = new ArrayList<Layer>();
		layers.add(curlayer);
		iMap.setLayers(layers);
		return iMap;
	}

	/**
	 * 判断是否是WMS 1.3.0版本
	 * 
	 * @param doc
	 * @return
	 */
	private static boolean isWms130Version(Document doc) {
		// Reads the version attribute from the WMS_Capabilities root if there is one, otherwise
		// from WMT_MS_Capabilities; only the exact string "1.3.0" returns true.
		String version = null;
		boolean result = false;
		if (doc.getElementsByTagName("WMS_Capabilities").item(0) != null) {// 1.3.0 及以上
			version = doc.getElementsByTagName("WMS_Capabilities").item(0)
					.getAttributes().getNamedItem("version").getNodeValue();
		} else {// 1.1.0及1.1.1
			version = doc.getElementsByTagName("WMT_MS_Capabilities").item(0)
					.getAttributes().getNamedItem("version").getNodeValue();
		}
		if (StringUtils.isNotBlank(version)) {
			if (version.equals("1.3.0")) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 判断是否需要对wms1.3.0版本进行bounds翻转
	 * 
	 * @param epsgCode
	 * 
	 * @return 需要翻转时返回true
	 */
	public static boolean needInverseWMS130Bounds(int epsgCode) {
		// Inclusive ranges of EPSG codes, scanned in order. For example, 4326 falls in 4001 to
		// 4999 and returns true, while 3857 is in no range and returns false.
		int[][] ranges = { { 4001, 4999 }, { 2738, 2758 }, { 2044, 2045 },
				{ 2081, 2083 }, { 2085, 2086 }, { 2093, 2093 }, { 2096, 2098 },
				{ 2105, 2132 }, { 2169, 2170 }, { 2176, 2180 }, { 2193, 2193 },
				{ 2200, 2200 }, { 2206, 2212 }, { 2319, 2319 }, { 2320, 2358 },
				{ 2360, 2462 }, { 2523, 2549 }, { 2551, 2735 }, { 2935, 2941 },
				{ 2953, 2953 }, { 3006, 3030 }, { 3034, 3035 }, { 3058, 3059 },
				{ 3068, 3068 }, { 3114, 3118 }, { 3126, 3138 }, { 3300, 3301 },
				{ 3328, 3335 }, { 3346, 3346 }, { 3350, 3352 }, { 3366, 3366 },
				{ 3416, 3416 }, { 20004, 20032 }, { 20064, 20092 },
				{ 21413, 21423 }, { 21473, 21483 }, { 21896, 21899 },
				{ 22171, 22177 }, { 22181, 22187 }, { 22191, 22197 },
				{ 25884, 25884 }, { 27205, 27232 }, { 27391, 27398 },
				{ 27492, 27492 }, { 28402, 28432 }, { 28462, 28492 },
				{ 30161, 30179 }, { 30800, 30800 }, { 31251, 31259 },
				{ 31275, 31279 }, { 31281, 31290 }, { 31466, 31700 }, };
		for (int i = 0; i < ranges.length; i++) {
			// 范围包含两端
			if (epsgCode >= ranges[i][0] && epsgCode <= ranges[i][1]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 从capabilitie中解析出wms的坐标系信息
	 * 
	 * @param wmsRequestUrl
	 * @param userName
	 * @param name
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static ViewerMap analysisEPSGByWMSXml(String wmsRequestUrl,
			String userName, String name) throws ClientProtocolException,
			IOException {
		return analysisEPSGByWMSXml(wmsRequestUrl, null, userName, name);
	}

	/**
	 * 从capabilitie中解析出wms的坐标系信息
	 * 
	 * @param wmsRequestUrl
	 * @param replacedUrl
	 * @param userName
	 * @param name
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static ViewerMap analysisEPSGByWMSXml(String wmsRequestUrl,
			String replacedUrl, String userName, String name)
			throws ClientProtocolException, IOException {
		// The same wmsRequestUrl is used both to fetch the document and as the prefix that
		// replacedUrl replaces.
		String wmsMapSpaceUrl = wmsRequestUrl;
		String webMapSpaceXML = UrlTool.getResourceByUrl(wmsMapSpaceUrl,
				userName);
		Document webMapSpaceDocument = XMLTool.parse(webMapSpaceXML, false);
		return analysisEPSGByWMSXml(webMapSpaceDocument, wmsRequestUrl,
				replacedUrl, name);
	}

	/**
	 * 根据服务地址构建地图
	 * 
	 * @param serviceUrl
	 * @param name
	 * @param type
	 * @param user
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * 
	 */
	public static ViewerMap buildMap(String serviceUrl, String name,
			SourceType type, String user) throws ClientProtocolException,
			IOException {
		return buildMap(serviceUrl, null, name, type, user);
	}

	/**
	 * 根据服务地址构建地图
	 * 
	 * @param serviceUrl
	 * @param supermapProxyUrl
	 * @param name
	 * @param type
	 * @param user
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * 
	 */
	public static ViewerMap buildMap(String serviceUrl,
			String supermapProxyUrl, String name, SourceType type, String user)
			throws ClientProtocolException, IOException {

		// Dispatches on the source type; any other type returns null, as does a WMTS service with
		// no layer matching name.
		ViewerMap map = null;
		String url = serviceUrl;
		// encoded的名称
		String encodedName = null;
		List<ViewerMap> maps = null;
		switch (type) {
		case MAP:
			map = analysisRestMap(name, url, supermapProxyUrl, user);
			break;
		case WMS:
			// WMS capabilities are requested at serviceUrl + "/" + encoded name; with a proxy, the
			// trimmed proxy + "/" + encoded name replaces that prefix in the layer and thumbnail
			// URLs.
			encodedName = encodeName(name);
			if (StringUtils.isNotBlank(supermapProxyUrl)) {
				map = analysisEPSGByWMSXml(url + "/" + encodedName,
						supermapProxyUrl.trim() + "/" + encodedName, user, null);
			} else {
				map = analysisEPSGByWMSXml(url + "/" + encodedName, null, user,
						null);
			}
			break;
		case WMTS:
			// name is passed as the WMTS title filter, so only layers whose title equals it are
			// parsed.
			if (StringUtils.isNotBlank(supermapProxyUrl)) {
				maps = analysisEPSGByWMTSXml(url, supermapProxyUrl, user,
						null, name);
			} else {
				maps = analysisEPSGByWMTSXml(url, user, null, name);
			}
			// Even if several layers share the title, only the first one is returned.
			if (maps != null && maps.size() > 0) {
				map = maps.get(0);
			}
			break;
		default:
			break;
		}
		return map;
	}

	/**
	 * 构建场景
	 * 
	 * TODO 参数待定
	 * 
	 * @param serviceUrl
	 * @param name
	 * @param type
	 * @return
	 * 
	 */
	public SceneInfo buildScene(String serviceUrl, String name, SourceType type,
			String user) {
		return null;
	}

	/**
	 * 通过WMS服务地址地址查询其版本号及epsg坐标系编码
	 * 
	 * 
	 * @param serviceUrl
	 *            前台传过来的serviceUrl 为wmsServiceUrl?request=GetMap&layers=layerName
	 * @param user
	 * @return map 只有version和epsgCRS两个值
	 */
	public Map<String, Object> analyzeWmsParameter(String serviceUrl, String user) {
		// Asks a WMS endpoint for its capabilities and reports the version and, for 1.3.0, the CRS
		// of the first nested layer's bounding box. On a network failure both values stay as empty
		// strings.
		Map<String, Object> result = new HashMap<String, Object>();
		String wmsServiceUrl = StringUtils.substringBeforeLast(serviceUrl, "?");
		wmsServiceUrl += "?request=GetCapabilities&service=WMS";
		String wmsVersion = "";
		String epsgCRS = "";
		try {
			String webMapSpaceXML = UrlTool.getResourceByUrl(wmsServiceUrl,
					user);
			Document webMapSpaceDocument = XMLTool
					.parse(webMapSpaceXML, false);
			// Only a 1.3.0 root reads the CRS attribute; 1.1.x documents leave epsgCRS empty.
			if (webMapSpaceDocument.getElementsByTagName("WMS_Capabilities")
					.item(0) != null) {
				wmsVersion = webMapSpaceDocument
						.getElementsByTagName("WMS_Capabilities").item(0)
						.getAttributes().getNamedItem("version").getNodeValue();
				Node crsNode = XMLTool.getNode(
						webMapSpaceDocument.getDocumentElement(), "Capability",
						"Layer", "Layer", "BoundingBox");
				epsgCRS = crsNode.getAttributes().getNamedItem("CRS")
						.getTextContent();
			} else {
				// 1.1.0及1.1.1
				wmsVersion = webMapSpaceDocument
						.getElementsByTagName("WMT_MS_Capabilities").item(0)
						.getAttributes().getNamedItem("version").getNodeValue();
			}
		} catch (ClientProtocolException e) {
			logger.warn("serviceUrl is not wms service.", e);
		} catch (IOException e) {
			logger.warn("serviceUrl is not wms service.", e);
		}
		// Both keys are always present, possibly with empty values.
		result.put("version", wmsVersion);
		result.put("epsgCRS", epsgCRS);

		return result;
	}

	/*
	 * 根据iportal-mapping 的 id 字段 解析 rest 地图的开放子图层 返回rest地图的开放子图层 如果这个 id 包含所有子图层
	 * 则返回 null
	 * 
	 * @param layer
	 * 
	 * @return String
	 */
	public static String getLayersID(Layer layer) {
		// Builds a "[0:id,id]" string of the visible sub-layer ids from each sub-layer's JSON "id"
		// and "visible" fields. It returns null when there are no sub-layers or when all of them
		// are visible.
		if (layer.subLayers == null || layer.subLayers.size() == 0) { // 如果没有子图层 返回
																		// null
			return null;
		}
		int layersLength = layer.subLayers.size();
		int visibleLength = 0;
		StringBuffer result = new StringBuffer();
		// With ids 1 and 3 visible and 2 hidden, the buffer becomes "[0:1,3," and ends as
		// "[0:1,3]".
		result.append("[0:");
		for (int i = 0; i < layersLength; i++) {
			JSONObject object = JSON.parseObject(layer.subLayers.get(i));
			int id = object.getInteger("id");
			Boolean flag = object.getBoolean("visible");
			if (flag) {
				result.append(id).append(",");
				++visibleLength;
			}

		}
		// Comparing against the total detects that every sub-layer is open, which callers receive
		// as null.
		if (visibleLength == layersLength) { // 全开放了
			return null;
		}
		int strLength = result.length();
		// Replaces the trailing "," with "]"; when no sub-layer is visible, the ":" is replaced
		// instead, giving "[0]".
		result.replace(strLength - 1, strLength, "]");
		return result.toString();
	}
}
