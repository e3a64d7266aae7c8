/*
 * Dispatches HTTP requests that carry a method name and a params text to handlers for map status,
 * overviews, layer edits, queries, feature editing, overlay, buffer, network and isoline work,
 * then writes the result text to the response, wrapped in a JSONP callback when one is given.
 * services reads method, params and jsonp, URL-decoding them from the thread-local parameterMap
 * when urlEncoded is set. It then extracts the command and parameter nodes, stores the request's
 * HttpSession in a field, and picks a private handler by the lowercased method name. Handlers look
 * up Map, Data, SpatialAnalyst and TransportationAnalyst components from the injected
 * InterfaceContext and use Business and XMLTool to convert text. Per-session map parameters live
 * in session attributes keyed by session id plus map name, while highlight targets and layer
 * collections are saved in HandlerServlet.repository under keys built from map name, session id
 * and a suffix, or from a layer hashCode.
 */
package com.torrerio.services.handler;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.TransportationAnalyst;
import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.BufferDistance;
import com.torrerio.services.components.commontypes.ClosestFacilityPaths;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.DataReturnMode;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.DatasetOverlayResultSetting;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.ExtractParameter;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.HighlightTarget;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.JoinItem;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.Overview;
import com.torrerio.services.components.commontypes.Paths;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ServiceAreaResults;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.TSPPaths;
import com.torrerio.services.components.commontypes.Theme;
import com.torrerio.services.components.commontypes.TrackingLayer;
import com.torrerio.services.components.commontypes.TransportationAnalystParameter;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCLayerType;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.iserver2.Tool;
import com.torrerio.services.iserver2.commontypes.Business;
import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.rest.commontypes.DatasetOverlayPostParameter;
import com.torrerio.services.util.LayerCollectionEncode;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 通用发布服务处理类，处理除基础地图服务处理外的其它请求
 */
public class CommonHandler {
	/**
	 * Registry for every component lookup in this class. While it is null, getMaps, getDatas,
	 * getSpatialAnalysts and getTransportationAnalysts return null and the single-component
	 * finders then throw IllegalArgumentException, so setInterfaceContext must run before any
	 * request is served.
	 */
	private InterfaceContext interfaceContext = null;

	/**
	 * Created once at class load with the JVM default locale, so every localized log message
	 * follows the server's locale rather than anything taken from the request.
	 */
	private static IMessageConveyor mc = new MessageConveyor(Locale.getDefault());

	/**
	 * Shared factory built on the conveyor above; each handler instance still gets its own logger
	 * from it on the next line.
	 */
	private static LocLoggerFactory llf = new LocLoggerFactory(mc);
	private LocLogger logger = llf.getLocLogger(CommonHandler.class);
	
	/**
	 * Source of the localized texts selected by IServer2Resource constants. Those texts are used
	 * both for log warnings and as exception messages, for example the getmapstatus error raised
	 * when no map exists at all.
	 */
	private static ResourceManager resourceManager = new ResourceManager(
			"resource/IServer2");

	/**
	 * Per-thread raw parameters that services reads instead of the servlet request whenever
	 * urlEncoded holds TRUE for the current thread. withInitial guarantees that get() returns a
	 * map, but this class only reads it and never fills or clears it.
	 */
	public static final ThreadLocal<Map<Object, Object>> parameterMap = ThreadLocal.withInitial(HashMap::new);

	/**
	 * Session of the request being handled, assigned in services before dispatch. clearHighlight,
	 * highlightIds, highlightGeometries and the layer methods read it to build per-session keys,
	 * so they depend on services having set it. Being an instance field, it holds whichever
	 * request last assigned it on this handler.
	 */
	private HttpSession session = null;

	/**
	 * 请求参数是否需要URL解码
	 */
	static final ThreadLocal<Boolean> urlEncoded = new ThreadLocal<Boolean>();

	/**
	 * 布尔真值字符串
	 */
	private static final String BOOL_TRUE = "true";

	/**
	 * 是否高亮的参数key
	 */
	private static final String NEED_HIGHLIGHT_PARAM = "needHighlight";

	/**
	 * 点集合的参数key
	 */
	private static final String POINTS = "points";

	/**
	 * 查询参数的参数key
	 */
	private static final String QUERY_PARAM = "queryParam";

	/**
	 * 查询参数非法时错误信息的前缀
	 */
	private static final String QUERY_PARAM_PREFIX = "Parameter queryParam('";

	/**
	 * 资源管理器中存放跟踪图层时拼接在地图名和session id后的后缀
	 */
	private static final String TRACKING_LAYER_SUFFIX = "_systrackinglayer";

	/**
	 * 参数非法时错误信息的中间部分
	 */
	private static final String ILLEGAL_IN_SUFFIX = "') is illegal in ";

	/**
	 * pageNo = 的前缀，组装成"pageNo = 1;"形式
	 */
	private static final String PAGE_NO_PREFIX = "pageNo = ";

	/**
	 * 点集合参数非法时错误信息的前缀
	 */
	private static final String POINTS_PARAM_PREFIX = "Parameter points('";

	/**
	 * 图层名称的参数key
	 */
	private static final String LAYER_NAME = "layerName";

	/**
	 * 资源管理器中存放图层ID，几何ID等高亮信息的键值
	 */
	private static final String TRACKING_LAYER_KEY = "systrackinglayer";

	/**
	 * 网络设置的参数key
	 */
	private static final String NETWORK_SETTING = "networkSetting";

	/**
	 * 分析结果为空时的错误信息
	 */
	private static final String ANALYST_RESULT_NULL_MESSAGE = "AnalystResult is null.";


	/**
	 * 设置服务访问接口的运行时环境
	 * 
	 * @param ic
	 *            接口运行时环境
	 */
	public void setInterfaceContext(InterfaceContext ic) {
		// Stores the context that getMaps, getDatas and the analyst getters query. Nothing is
		// validated here, so a null context only shows up later as lookup failures.
		interfaceContext = ic;
	}

	/**
	 * 通用请求接口
	 * @param req HttpServletRequest 请求对象
	 * @param res HttpServletResponse 响应对象
	 * @throws UnsupportedEncodingException 
	 * @throws MapException 
	 * @throws DataException
	 */
	public void services(HttpServletRequest req, HttpServletResponse res)
			throws UnsupportedEncodingException, MapException, DataException {
		// When RequestManeger.receive yields null, the method returns before the response writer
		// is touched, so no body is written. Otherwise every later read uses the returned request,
		// not req.
		HttpServletRequest request = RequestManeger.receive(req);
		if (request == null) {
			return;
		}
		String result = null;
		String method = null;
		String params = null;
		String mapName = null;
		String jsonp = null;
		// The same charset is used to URL-decode the thread-local parameters and to encode the
		// response.
		String encoding = "utf-8";
		// Boolean.TRUE.equals treats an unset thread-local as false, so the ordinary servlet
		// parameters are the default path. Decoding applies only when something earlier on this
		// thread set urlEncoded to TRUE.
		if (Boolean.TRUE.equals(urlEncoded.get())) {
			method = URLDecoder.decode(
					(String) parameterMap.get().get("method"), encoding);
			params = URLDecoder.decode(
					(String) parameterMap.get().get("params"), encoding);
			jsonp = URLDecoder.decode(
					(String) parameterMap.get().get("jsonp"),
					encoding);
		} else {
			// Servlet parameters arrive already decoded by the container, so no URLDecoder call is
			// made on this path.
			method = request.getParameter("method");
			params = request.getParameter("params");
			jsonp = request.getParameter("jsonp");
		}
		// method做非空检查
		if (method == null || method.length() == 0) {
			throw new IllegalArgumentException(
					"Argument method is empty in commonhandler.");
		}
		// params做非空检查
		if (params == null || params.length() == 0) {
			throw new IllegalArgumentException(
					"Argument params is empty in commonhandler.");
		}
		mapName = null;
		// The equals checks below only match their lowercase literals because the name is
		// lowercased here. The getEntity branch also works, because it uses equalsIgnoreCase
		// against this lowered name.
		String interfaceName = method.toLowerCase();
		// A comma means several methods in one call, which is not dispatched. The warning is
		// logged, no handler runs and the session is not fetched; the response is then written
		// with an empty body because result stays null.
		if (interfaceName.indexOf(',') != -1) {
			logger.warn(resourceManager.getMessage(
					IServer2Resource.COMMONHANDLER_SERVICES_METHODS_NOTSUPPORTED));
		} else {
			// 获取本次请求的session，在该session里保存地图参数等信息
			session = request.getSession();

			// 自定义接口部分
			String command = BaseMethodTool.getValue(params,
					"command");
			// params must contain a command node, and that command's parameter node carries every
			// argument the handlers read. mapName is pulled from it once here and passed to each
			// branch, possibly as null.
			if (command == null || command.length() == 0) {
				// params格式非法
				throw new IllegalArgumentException(
						"argument params is illegal in commonhandler. (method="
								+ interfaceName + ") (params=" + params + ")");
			}
			String parameter = BaseMethodTool.getValue(command,
					"parameter");
			// mapName may be null. getMap(null) then falls back to the first Map component, while
			// helpers such as queryByGeometry, queryMapBySql and measureArea reject a null name
			// with MapException.
			mapName = XMLTool.getNodeText(parameter, "mapName");

			if (interfaceName.equals("getmapnames")) {
				List<String> list = getMapNames();
				// Builds a JSON string literal holding an escaped array: for maps A and B the
				// final text is "[\"A\",\"B\"]", with the outer quotes included. With no maps, the
				// cut below removes the opening bracket instead, which leaves a quote, a closing
				// bracket and a quote.
				StringBuffer mapNames = new StringBuffer("\"[");
				for (int i = 0; i < list.size(); i++) {
					mapNames.append("\\\"" + list.get(i) + "\\\"" + ",");
				}
				result = mapNames.toString();
				// substring drops the last character, normally the trailing comma, before the
				// closing bracket and quote are appended.
				result = result.substring(0, result.length() - 1) + "]\"";
			} else if (interfaceName.equals("getmapstatus")) {
				// Without a mapName, getmapstatus falls back to the first name across all Map
				// components and logs that choice. With no maps at all it throws the localized
				// error.
				if (mapName == null || mapName.length() < 1) {
					if (getMapNames().size() > 0) {
						mapName = getMapNames().get(0);
						logger.info(resourceManager.getMessage(
								IServer2Resource.COMMONHANDLER_GETMAPSTATUS_LOGGER_INFO));
					} else {
						throw new IllegalArgumentException(
								resourceManager.getMessage(
										IServer2Resource.COMMONHANDLER_GETMAPSTATUS_ARGUMENT_MAPNAMES_NULL));
					}
				}
				// Clearing this session's highlight targets first, and then letting
				// getDefaultMapStatus store the default MapParameter in the session, makes
				// getmapstatus reset the per-session map state as well as report it.
				clearHighlight(mapName);
				result = getDefaultMapStatus(mapName, params, session);
			} else if (interfaceName.equals("getoverview")) {
				// getOverview2 needs the full params text, for image output options, and the
				// parameter node, for viewer size and map rectangle. The local port and server
				// name are used to rewrite the returned image URL.
				result = getOverview2(params, parameter, mapName, request
						.getLocalPort(), request.getServerName());
			} else if ("setlayerstatus"
					.equalsIgnoreCase(interfaceName)) {
				String layerNames = XMLTool.getNodeText(parameter,
						"layerNames");
				String[] layerNameArray = null;
				// layerNames is expected as a bracketed, quoted list. For example
				// ["roads","rivers"] loses its quotes to become [roads,rivers], then its first and
				// last characters are cut, leaving roads,rivers for the split.
				if (layerNames != null && layerNames.length() > 0) {
					// 去除原字符串中的双引号,去除后格式为:[layer1,layer2,layer3]
					layerNames = layerNames.replaceAll("\"", "");
					// 去除后格式为:layer1,layer2,layer3
					layerNames = layerNames.substring(1,layerNames.length() - 1);
					layerNameArray = layerNames.split(",");
				}
				// After parsing, an absent or empty layer list is rejected before any map lookup
				// happens.
				if (layerNameArray == null || layerNameArray.length == 0) {
					throw new IllegalArgumentException(
							"Argument layerNames is empty in commonhandler.");
				}
				String[] visibleArgArray = null;
				String visibleArgs = XMLTool.getNodeText(parameter,
						"visibleArgs");
				// visibleArgs and queryableArgs use the same bracketed format and are lowercased.
				// Each entry pairs with the layer name at the same index.
				if (visibleArgs != null && visibleArgs.length() > 0) {
					visibleArgs = visibleArgs.replaceAll("\"", "")
							.toLowerCase();
					visibleArgs = visibleArgs
							.substring(1, visibleArgs.length() - 1);
					visibleArgArray = visibleArgs.split(",");
				}
				String[] queryArgArray = null;
				String queryArgs = XMLTool.getNodeText(parameter,
						"queryableArgs");
				if (queryArgs != null && queryArgs.length() > 0) {
					queryArgs = queryArgs.replaceAll("\"", "")
							.toLowerCase();
					queryArgs = queryArgs.substring(1, queryArgs.length() - 1);
					queryArgArray = queryArgs.split(",");
				}

				// Nothing is written when the map is unknown or its first layer has no sub-layers;
				// result then stays null and the response body is empty.
				com.torrerio.services.components.Map map = getMap(mapName);
				if (map != null) {
					// The session copy of the map parameter is preferred, so layer changes made
					// earlier in this session are kept and built on.
					MapParameter mapParameter = getMapParameter(mapName, map, session);
					// layers.get(0) is treated as the parent layer whose subLayers hold the
					// individually switchable layers. The same convention is used by addTheme, the
					// remove methods, overlayAnalyst and extract.
					Layer parentLayer = mapParameter.layers.get(0);
					if (parentLayer != null && parentLayer.subLayers != null
							&& parentLayer.subLayers.size() > 0) {
						Layer subLayer = null;
						// Names not found among the sub-layers are skipped. A flag is set only if
						// the entry at the same index equals true, ignoring case, so "True"
						// enables it and anything else, such as "1", disables it. The three lists
						// therefore have to be given in the same order.
						for (int i = 0; i < layerNameArray.length; i++) {
							subLayer = parentLayer.subLayers
									.get(layerNameArray[i].trim());
							if (subLayer == null) {
								continue;
							}
							subLayer.visible = BOOL_TRUE
									.equalsIgnoreCase(visibleArgArray[i].trim());
							subLayer.queryable = BOOL_TRUE
									.equalsIgnoreCase(queryArgArray[i].trim());
						}
						// The parent layer's hashCode becomes the repository key for the updated
						// layer collection. The same value is returned encoded so the client can
						// refer to the saved collection, and the session copy is updated too.
						String resultKey = String.valueOf(parentLayer.hashCode());
						HandlerServlet.repository.save(resultKey, mapParameter.layers);
						saveMapParameter(mapName, mapParameter, session);
						result = Business.encode(resultKey);
					}
				}

			} else if ("updatelayers".equals(interfaceName)) {
				// updatelayers performs no work and always answers "0".
				result = "0";
			} else if ("setlayers".equalsIgnoreCase(interfaceName)) {
				// Unlike setlayerstatus, this starts from the map's default parameter rather than
				// the session copy and does not write back to the session. Only the repository
				// entry keyed by the value Business.setLayers returns is updated, and that key is
				// returned encoded.
				String layers = XMLTool.getNodeText(parameter,
						"layers");
				if (layers != null && layers.length() > 0) {
					com.torrerio.services.components.Map map = getMap(mapName);
					if (map != null) {
						MapParameter mapParameter = map
								.getDefaultMapParameter(mapName);
						Layer parentLayer = mapParameter.layers.get(0);
						String resultKey = String.valueOf(Business.setLayers(
								layers, parentLayer));
						HandlerServlet.repository.save(resultKey, mapParameter.layers);
						result = Business.encode(resultKey);
					}
				}
			} else if ("querybysql".equals(interfaceName)) {
				result = queryBySql(mapName, parameter);
			} else if ("querybysqlandjoin".equals(interfaceName)) {
				// The join variant shares queryBySql, which reads the optional joinItems node
				// itself.
				result = queryBySql(mapName, parameter);
			} else if ("querybypoint".equals(interfaceName)) {
				result = queryByPoint(mapName, parameter);
			} else if ("querybyline".equals(interfaceName)) {
				result = queryByLine(mapName, parameter);
			} else if ("querybypolygon".equals(interfaceName)) {
				result = queryByPolygon(mapName, parameter);
			} else if ("querybyrect".equals(interfaceName)) {
				result = queryByRect(mapName, parameter);
			} else if ("querybycircle".equals(interfaceName)) {
				result = queryByCircle(mapName, parameter);
			} else if (interfaceName
					.equals("overlayanalyst")) {
				result = overlayAnalyst(mapName, parameter);
			} else if (interfaceName.equals("spatialoperate")) {
				result = spatialOperate(mapName, parameter);
			} else if ("addentity".equalsIgnoreCase(interfaceName)) {
				result = addEntity(mapName, parameter);
			} else if ("updateentity".equalsIgnoreCase(interfaceName)) {
				result = updateEntity(mapName, parameter);
			} else if ("deleteentity".equalsIgnoreCase(interfaceName)) {
				result = deleteEntity(mapName, parameter);
			} else if ("getEntity".equalsIgnoreCase(interfaceName)) {
				result = getEntity(mapName, parameter);
			} else if ("clearhighlight".equalsIgnoreCase(interfaceName)) {
				result = clearHighlight(mapName);
			} else if ("addtheme".equals(interfaceName)) {
				result = addTheme(mapName, parameter);
			} else if ("addthemebyjoinitem"
					.equals(interfaceName)) {
				// addthemebyjoinitem shares addTheme, which attaches joinItems when that node is
				// present.
				result = addTheme(mapName, parameter);
			} else if ("removesupermaplayer".equals(interfaceName)) {
				result = removeSuperMapLayer(mapName, parameter);
			} else if ("removesupermaplayers".equals(interfaceName)) {
				result = removeSuperMapLayers(mapName, parameter);
			} else if ("findnearest".equals(interfaceName)) {
				result = findNearest(mapName, parameter);
			} else if ("measurearea".equals(interfaceName)
					|| "measuredistance".equals(interfaceName)) {
				// Both measuring methods share one handler; inside measure, the lowered interface
				// name decides between area and distance.
				result = measure(mapName, interfaceName, parameter);
			} else if ("findpath".equalsIgnoreCase(interfaceName)) {
				// 最佳路径分析
				result = findPath(mapName, parameter);

			} else if ("findtsppath".equalsIgnoreCase(interfaceName)) {
				result = findTSPPath(mapName, parameter);
			} else if ("closestfacility".equalsIgnoreCase(interfaceName)) {
				// 最近设施查询
				result = closestFacility(mapName, parameter);
			} else if ("servicearea".equalsIgnoreCase(interfaceName)) {
				// 服务区查询
				result = serviceArea(mapName, parameter);
			} else if ("extractisoline".equalsIgnoreCase(interfaceName)
					|| "extractisolinegrid"
							.equalsIgnoreCase(interfaceName)) {
				//等值线提取
				result = extract(mapName, interfaceName, parameter, true);
			} else if ("extractisoregion".equalsIgnoreCase(interfaceName)
					|| "extractisoregiongrid"
					.equalsIgnoreCase(interfaceName)) {
				//等值区域提取
				result = extract(mapName, interfaceName, parameter, false);
			} else if (isBufferQuery(interfaceName)) {
				// This check comes last, so any of the eleven buffer method names reaches
				// queryByBuffer, which branches on the exact name again.
				result = queryByBuffer(mapName, interfaceName, parameter);
			} else {
				// Unknown methods are only logged; result stays null and the response is empty.
				logger.warn("method(" + interfaceName
						+ ") is not supported in CommonHandler.");
			}
		}
		try {
			// The character encoding must be set before getWriter is obtained, or it does not
			// apply to the writer.
			res.setCharacterEncoding(encoding);
			PrintWriter out = res.getWriter();
			if (result != null) {
				// 回调函数名只允许标识符字符，防止脚本注入
				if (jsonp != null && jsonp.length() > 0
						&& jsonp.matches("[\\w.$]+")) {
					// The callback name is used only when it passes the pattern check. Otherwise
					// the plain result is written even though jsonp was supplied.
					out.write(jsonp + "(" + result + ")");
				} else {
					out.write(result);
				}
			}
			// The writer is closed in every case, so a null result produces a response with an
			// empty body.
			out.close();
		} catch (IOException e) {
			// A failure to obtain or write the response is swallowed, and the caller sees a normal
			// return.
			return;
		}
	}



	/**
	 * 根据地图名称获取地图参数，session中没有时返回默认地图参数
	 * 
	 * @param name
	 *            地图名称
	 * @return 地图参数
	 * @throws MapException
	 */
	private MapParameter getMapParameter(String name,
			com.torrerio.services.components.Map map, HttpSession hs)
			throws MapException {
		// Session attributes are keyed by the session id followed directly by the map name; for
		// example, id ABC and map World give ABCWorld. A missing name, missing session or absent
		// attribute falls back to the map's default parameter.
		MapParameter mapParameter = null;
		if (name != null && null != hs) {
			mapParameter = (MapParameter) hs.getAttribute(hs.getId() + name);
		}
		if (mapParameter == null) {
			return map.getDefaultMapParameter(name);
		} else {
			return mapParameter;
		}
	}

	/**
	 * Stores under the same id-plus-name key that getMapParameter reads. Any null argument makes
	 * it a silent no-op.
	 */
	private void saveMapParameter(String name, MapParameter mapParameter,
			HttpSession hs) throws MapException {
		if (name != null && mapParameter != null && null != hs) {
			hs.setAttribute(hs.getId() + name, mapParameter);
		}
	}



	/**
	 * 点量算
	 * 
	 * @param mapName
	 *            地图名称
	 * @param type
	 *            量算类型
	 * @param parameter
	 *            parameter字符串
	 * @return 量算结果json字符串
	 * @throws MapException
	 *             地图异常
	 */
	private String measure(String mapName, String type, String parameter)
			throws MapException {
		// points is mandatory as text. A value that Business.getPoint2Ds cannot parse still
		// continues, with an empty point list.
		String pointStr = XMLTool.getNodeText(parameter, POINTS);
		if (pointStr == null || pointStr.length() == 0) {
			throw new IllegalArgumentException(
					"Parameter point can not be empty.");
		}
		Point2D[] iPnt2Ds = Business.getPoint2Ds(pointStr);
		List<Point2D> pntList = new ArrayList<Point2D>();
		// When parsing yields null, pntList stays the empty list, so measureArea and
		// measureDistance still receive a list.
		if (iPnt2Ds != null) {
			pntList = Arrays.asList(iPnt2Ds);
		}
		String needHighlight = XMLTool.getNodeText(parameter,
				NEED_HIGHLIGHT_PARAM);
		// Only the literal true, in any case, turns highlighting on; a missing node leaves it off.
		boolean isHighlightNeed = BOOL_TRUE.equalsIgnoreCase(needHighlight);
		MeasureResult result = null;
		MeasureParameter measureParameter = new MeasureParameter();
		// type is the lowered interface name from services, so only measurearea and
		// measuredistance select a branch. Any other value leaves result null and passes that null
		// to Business.getMeasureResult.
		if ("measurearea".equals(type)) {
			result = measureArea(mapName, pntList, measureParameter);
			if (isHighlightNeed) {
				// The measured polygon itself is highlighted. The points are copied into a new
				// REGION geometry, and the null style lets highlightGeometries pick the red region
				// style.
				Geometry[] targets = new Geometry[1];
				targets[0] = new Geometry();
				targets[0].type = GeometryType.REGION;
				targets[0].points = new Point2D[iPnt2Ds.length];
				for (int i = 0; i < iPnt2Ds.length; i++) {
					targets[0].points[i] = new Point2D(iPnt2Ds[i]);
				}
				List<Geometry> geoList = new ArrayList<Geometry>();
				geoList.add(targets[0]);
				highlightGeometries(mapName, geoList, null);
			}
		} else if ("measuredistance".equals(type)) {
			result = measureDistance(mapName, pntList, measureParameter);
			if (isHighlightNeed) {
				Geometry[] targets = new Geometry[1];
				targets[0] = new Geometry();
				// For distance, the same points become a LINE geometry, which gets the blue line
				// style.
				targets[0].type = GeometryType.LINE;
				targets[0].points = new Point2D[iPnt2Ds.length];
				for (int i = 0; i < iPnt2Ds.length; i++) {
					targets[0].points[i] = new Point2D(iPnt2Ds[i]);
				}
				List<Geometry> geoList = new ArrayList<Geometry>();
				geoList.add(targets[0]);
				highlightGeometries(mapName, geoList, null);
			}
		}
		// result may be null if the map is unknown or measureArea swallowed an engine error;
		// either way the JSON is left to Business.
		return Business.getMeasureResult(result);
	}

	/**
	 * 面量算
	 * 
	 * @param mapName
	 *            地图名称
	 * @param points
	 *            要量算多边形的节点
	 * @param measureParameters
	 *            量算参数
	 * @return 量算结果
	 * @throws MapException
	 *             地图异常
	 */
	private MeasureResult measureArea(String mapName, List<Point2D> points,
			com.torrerio.services.components.commontypes.MeasureParameter measureParameters)
			throws MapException {
		// mapName must be non-null. An unknown map returns null rather than throwing.
		MeasureResult measureAreaResult = null;
		Point2D[] pt2Ds = points.toArray(new Point2D[points.size()]);
		if (mapName == null) {
			logger.warn("mapName is null.");
			throw new MapException("mapName is null.");
		}
		com.torrerio.services.components.Map iMapEngine = getMap(mapName);
		if (iMapEngine != null){
			// Any engine exception is logged with a localized message and swallowed, so callers
			// get null instead of an error. measureDistance, below, lets exceptions propagate
			// instead.
			try{
				measureAreaResult = iMapEngine.measureArea(mapName, pt2Ds, measureParameters);
			}catch(Exception e){
				logger.warn(resourceManager.getMessage(
						IServer2Resource.COMMONHANDLER_MEASUREAREA_EXCEPTION));
				
			}
		}
		return measureAreaResult;
	}

	/**
	 * 距离量算
	 * 
	 * @param mapName
	 *            地图名称
	 * @param points
	 *            点集合
	 * @param measureParameters
	 *            量算参数
	 * @return 量算结果
	 * @throws MapException
	 *             地图异常
	 */
	private MeasureResult measureDistance(String mapName, List<Point2D> points,
			com.torrerio.services.components.commontypes.MeasureParameter measureParameters)
			throws MapException {
		// Same lookup as measureArea, but engine errors are not caught here.
		Point2D[] pt2Ds = points.toArray(new Point2D[points.size()]);
		MeasureResult measureDistance = null;
		if (mapName == null) {
			logger.warn("mapName is null.");
			throw new MapException("mapName is null.");
		}
		com.torrerio.services.components.Map iMapEngine = this.getMap(mapName);
		if (iMapEngine != null) {
			measureDistance = iMapEngine.measureDistance(mapName, pt2Ds,
					measureParameters);
		}
		return measureDistance;
	}

	/**
	 * 获取与指定的点最近的地物
	 * 
	 * @param mapName
	 *            地图名称
	 * @param parameter
	 *            请求参数
	 * @return 指定的点最近的地物的json字符串
	 * @throws MapException
	 *             地图异常
	 */
	private String findNearest(String mapName, String parameter)
			throws MapException {
		QueryResult queryResult = null;
		// 获取参数point
		String pointStr = XMLTool.getNodeText(parameter,
				"point");

		// point, tolerance and queryParam are all mandatory for findNearest, and they are checked
		// in that order.
		if (pointStr == null || pointStr.length() == 0) {
			throw new IllegalArgumentException(
					"Parameter point can not be empty.");
		}
		Point2D pt = Business.getPoint2D(pointStr);
		// 获取参数tolerance
		String toleranceStr = XMLTool.getNodeText(parameter,
				"tolerance");
		if (toleranceStr == null || toleranceStr.length() == 0) {
			throw new IllegalArgumentException(
					"Parameter tolerance can not be empty.");
		}
		// 获取查询参数querParam
		String queryParamStr = XMLTool.getNodeText(parameter,
				QUERY_PARAM);
		if (queryParamStr == null || queryParamStr.length() == 0) {
			throw new IllegalArgumentException(
					"Parameter queryParam can not be empty.");
		}
		// 查询参数为JSON字符串，需转换成对象类型
		double tolerance = Tool.parseDouble(toleranceStr);
		// A queryParam that Business cannot turn into a QueryParameterSet is rejected, and the raw
		// text is echoed in the message.
		QueryParameterSet queryParameters = Business
				.getQueryParameterSet(queryParamStr);
		if (queryParameters == null) {
			throw new IllegalArgumentException(QUERY_PARAM_PREFIX
					+ queryParamStr + ILLEGAL_IN_SUFFIX + "findNearest");
		}
		// The single point is wrapped as a POINT geometry without parts and passed to the map
		// engine's nearest-feature search within the tolerance.
		Geometry geo = new Geometry();
		geo.type = GeometryType.POINT;
		geo.points = new Point2D[] { pt };
		queryResult = queryNearest(mapName, geo, tolerance, queryParameters);
		// 查询结果高亮
		String isNeedHighLight = XMLTool
				.getNodeText(parameter, NEED_HIGHLIGHT_PARAM);
		boolean isHighlightNeed = BOOL_TRUE
				.equalsIgnoreCase(isNeedHighLight);
		if (isHighlightNeed) {
			// Highlighting is done from the returned records before the result is turned into
			// JSON.
			highlightResult(mapName, queryResult);
		}
		return Business.getQueryResultJson(queryResult);
	}

	/**
	 * 最邻近查询
	 * 
	 * @param mapName
	 *            地图名称
	 * @param geo
	 *            查询几何对象
	 * @param tolerance
	 *            容差值
	 * @param queryParams
	 *            查询参数集
	 * @return 查询结果
	 * @throws MapException
	 *             地图异常
	 */
	private QueryResult queryNearest(String mapName, Geometry geo,
			double tolerance, QueryParameterSet queryParams)
			throws MapException {
		// Thin wrapper that rejects a null map name with MapException and returns null when no Map
		// component knows the name.
		QueryResult queryNearestResult = null;
		if (mapName == null) {
			logger.warn("mapName is null.");
			throw new MapException("mapName is null.");
		}
		com.torrerio.services.components.Map iMapEngine = this.getMap(mapName);
		if (iMapEngine != null) {
			queryNearestResult = iMapEngine.findNearest(geo, tolerance,
					queryParams, mapName);
		}
		return queryNearestResult;
	}

	/**
	 * 清除地图高亮
	 * 
	 * @param mapName
	 *            地图名称
	 * @return 清除高亮成功与否得标识
	 * @throws MapException
	 *             地图异常
	 */
	private String clearHighlight(String mapName) throws MapException {
		// The tracking layer is stored per map and session under mapName + session id +
		// _systrackinglayer; for example, map World and session ABC give
		// WorldABC_systrackinglayer. highlightIds and highlightGeometries write the same key.
		TrackingLayer trackingLayer = (TrackingLayer) HandlerServlet.repository
				.get(mapName + session.getId() + TRACKING_LAYER_SUFFIX);
		boolean succeed = false;
		// Clears the targets in place and saves the layer back. If nothing was stored, or its list
		// is null, the encoded answer is false even though there was nothing to clear.
		if (trackingLayer != null && trackingLayer.highlightTargets != null) {
			trackingLayer.highlightTargets.clear();
			HandlerServlet.repository.save(mapName + session.getId()
					+ TRACKING_LAYER_SUFFIX, trackingLayer);
			succeed = true;
		}
		return Business.encode(succeed);
	}



	/**
	 * 获取鹰眼图
	 * 
	 * @param parameter
	 *            请求参数字符串
	 * @param parameterStr
	 *            parameter节点字符串
	 * @param mapname
	 *            地图名称
	 * @param localport
	 *            本地端口号
	 * @param remotehost
	 *            主机地址
	 * @return 鹰眼图的json字符串
	 * @throws MapException
	 *             地图异常
	 */
	private String getOverview2(String parameter, String parameterStr,
			String mapname, int localport, String remotehost)
			throws MapException {
		String result = null;
		// Output options come from the whole params string, not from the parameter node that holds
		// the other arguments.
		ImageOutputOption imageOutputOption = BaseMethodTool
				.getOutputOptionFormRequest(parameter);
		// 获取参数viewerWidth
		String viewerWidthStr = XMLTool.getNodeText(
				parameterStr, "viewerWidth");
		// viewerWidth and viewerHeight must both be present and positive; they size the viewer
		// rectangle of the overview image.
		if (viewerWidthStr == null || viewerWidthStr.length() == 0) {
			throw new IllegalArgumentException(
					"Parameter viewerWidth can not be empty.");
		}
		int viewerWidth = Tool.parseInt(viewerWidthStr);
		if (viewerWidth <= 0) {
			throw new IllegalArgumentException(
					"Parameter viewerWidth is illegal, must be positive number.");
		}
		// 获取参数viewerHeight
		String viewerHeightStr = XMLTool.getNodeText(
				parameterStr, "viewerHeight");
		if (viewerHeightStr == null || viewerHeightStr.length() == 0) {
			throw new IllegalArgumentException(
					"Parameter viewerHeight can not be empty.");
		}
		int viewerHeight = Tool.parseInt(viewerHeightStr);
		if (viewerHeight <= 0) {
			throw new IllegalArgumentException(
					"Parameter viewerHeight is illegal, must be positive number.");
		}
		// 获取参数mapRect
		String mapRectStr = XMLTool.getNodeText(parameterStr,
				"mapRect");
		if (mapRectStr == null || mapRectStr.length() == 0) {
			throw new IllegalArgumentException(
					"Parameter mapRect can not be empty.");
		}
		// A new MapParameter is built from the default one, and only that instance receives the
		// request's viewer and view bounds.
		com.torrerio.services.components.Map map = getMap(mapname);
		MapParameter defMapParameter = map.getDefaultMapParameter(mapname);
		MapParameter mapParameter = new MapParameter(defMapParameter);
		Rectangle2D defViewBounds = mapParameter.bounds;
		mapParameter.viewer = new Rectangle(0, 0, viewerWidth, viewerHeight);
		Overview maxSize = null;
		// The literal strings "null" and "undefined", as sent by a script client without a
		// rectangle, mean no view bounds. In that case the entire map is rendered and an Overview
		// is assembled by hand from the resulting MapImage.
		if ("null".equals(mapRectStr) || "undefined".equals(mapRectStr)) {
			MapImage entireImage = map.viewEntire(mapParameter,
					imageOutputOption);
			if (entireImage != null && entireImage.imageUrl != null) {
				maxSize = new Overview();
				maxSize.imageUrl = entireImage.imageUrl;
				if (entireImage.mapParam != null
						&& entireImage.mapParam.viewBounds != null) {
					maxSize.viewBounds = new Rectangle2D(
							entireImage.mapParam.viewBounds);
				}
				maxSize.viewer = new Rectangle(0, 0, viewerWidth, viewerHeight);
				maxSize.lastModified = entireImage.lastModified;
				maxSize.mapName = mapParameter.name;
			} else {
				// Without an image URL there is nothing to return, so this case is an error rather
				// than a null result.
				throw new MapException("Get MapImage failed.");
			}
			// mapRect有值
		} else {
			// Otherwise mapRect must parse into a valid rectangle. The parameter is then rectified
			// against itself and marked BYVIEWBOUNDS, so the map component builds the overview for
			// that view.
			Rectangle2D webMapBounds = Business.getRectangle2D(mapRectStr);
			mapParameter.viewBounds = webMapBounds;
			if (mapParameter.viewBounds == null
					|| !mapParameter.viewBounds.isValid()) {
				throw new IllegalArgumentException(
						"Parameter mapRect is incorrect.");
			}
			mapParameter.rectify(mapParameter);
			mapParameter.rectifyType = RectifyType.BYVIEWBOUNDS;
			maxSize = map.getOverview(mapParameter, imageOutputOption);
		}
		if (maxSize != null) {
			if (maxSize.imageUrl != null) {
				// 替换url中的ip和端口
				maxSize.imageUrl = com.torrerio.services.util.Tool
						.replaceIPPart(maxSize.imageUrl, remotehost);
				if (maxSize.imageUrl.indexOf("{port}") != -1
						&& localport != -1) {
					maxSize.imageUrl = maxSize.imageUrl.replace(
							"{port}", String.valueOf(localport));
				}
			}
			// result stays null when no overview was produced, which leaves the response body
			// empty.
			result = Business.getOverviewJson(maxSize);
		}
		return result;
	}

	/**
	 * 通过数据源名称获取data组件
	 * 
	 * @param dataId
	 *            数据源名称
	 * @return data组件
	 * @throws DataException
	 *             data异常
	 */
	protected Data getData(String dataId) throws DataException {
		// Throws when there are no Data components. A null dataId returns the first component;
		// otherwise the first component whose datasource infos contain that exact name is
		// returned, and null means none matched.
		List<Data> dataList = getDatas();
		if (dataList == null || dataList.size() < 1) {
			throw new IllegalArgumentException("can't find Data conmponents.");
		}

		if (dataId == null) {
			return dataList.get(0);
		}

		Data data = null;
		List<DatasourceInfo> dsInfos = null;
		for (int i = 0; i < dataList.size(); i++) {
			data = dataList.get(i);
			dsInfos = data.getDatasourceInfos();
			for (int j = 0; j < dsInfos.size(); j++) {
				String dsName = dsInfos.get(j).name;
				if (dataId.equals(dsName)) {
					return data;
				}
			}
		}
		return null;
	}

	/**
	 * 获取Data组件列表
	 * 
	 * @return Data组件列表
	 * @throws DataException
	 *             data异常
	 */
	protected List<Data> getDatas() throws DataException {
		// Returns null when no context is set, and throws DataException when the context has no
		// Data components.
		List<Data> dataList = null;
		if (interfaceContext != null) {
			dataList = interfaceContext.getComponents(Data.class);
			if (dataList.size() < 1) {
				throw new DataException("can't find Data conmponents.");
			}
		}
		return dataList;
	}

	/**
	 * 获取地图组件
	 * 
	 * @param mapName
	 *            地图名称
	 * @return 地图组件
	 * @throws MapException
	 *             地图异常
	 */
	protected com.torrerio.services.components.Map getMap(String mapName) throws MapException {
		// Mirrors getData: a null name returns the first component, otherwise the first component
		// listing that exact map name is returned, else null. Callers decide what a null map means
		// for them.
		List<com.torrerio.services.components.Map> mapList = getMaps();
		if (mapList == null || mapList.size() < 1) {
			throw new IllegalArgumentException("can't find Map conmponents.");
		}

		if (mapName == null) {
			return mapList.get(0);
		}

		com.torrerio.services.components.Map map = null;
		List<String> mapNameList = null;
		for (int i = 0; i < mapList.size(); i++) {
			map = mapList.get(i);
			mapNameList = map.getMapNames();
			for (int j = 0; j < mapNameList.size(); j++) {
				String name = mapNameList.get(j);
				if (mapName.equals(name)) {
					return map;
				}
			}
		}
		return null;
	}

	/**
	 * 获取地图组件列表
	 * 
	 * @return 地图组件列表
	 * @throws MapException
	 *             地图异常
	 */
	protected List<com.torrerio.services.components.Map> getMaps() throws MapException {
		// Returns null without a context and throws MapException when the context holds no Map
		// components.
		List<com.torrerio.services.components.Map> result = null;
		if (interfaceContext != null) {
			result = interfaceContext.getComponents(com.torrerio.services.components.Map.class);
			if (result.size() < 1) {
				throw new MapException("can't find Map conmponents.");
			}
		}
		return result;
	}

	/**
	 * Chosen by datasource name among each analyst's getDatasourceNames. A null name, which most
	 * callers pass, returns the first analyst, and no match returns null.
	 */
	private SpatialAnalyst getSpatialAnalyst(String dataId) {
		List<SpatialAnalyst> datas = getSpatialAnalysts();
		if (datas == null || datas.size() < 1) {
			throw new IllegalArgumentException(
					"can't find SpatialAnalyst conmponents.");
		}

		if (dataId == null) {
			return datas.get(0);
		}

		SpatialAnalyst data = null;
		List<String> datasourceNames = null;
		for (int i = 0; i < datas.size(); i++) {
			data = datas.get(i);
			datasourceNames = data.getDatasourceNames();
			for (int j = 0; j < datasourceNames.size(); j++) {
				String id = datasourceNames.get(j);
				if (dataId.equals(id)) {
					return data;
				}
			}
		}
		return null;
	}

	/**
	 * Unlike getMaps and getDatas, an empty component list raises the unchecked
	 * IllegalArgumentException here.
	 */
	private List<SpatialAnalyst> getSpatialAnalysts() {
		List<SpatialAnalyst> result = null;
		if (interfaceContext != null) {
			result = interfaceContext.getComponents(SpatialAnalyst.class);
			if (result.size() < 1) {
				throw new IllegalArgumentException(
						"can't find SpatialAnalyst conmponents.");
			}
		}
		return result;
	}

	/**
	 * 获取地图名称列表
	 * 
	 * @return 地图名称列表
	 */
	protected List<String> getMapNames() throws MapException {
		// Names are gathered in component order, and within each component in its own order, with
		// duplicates kept. getmapstatus takes the first entry as its default map.
		List<String> mapNames = new ArrayList<String>();
		List<com.torrerio.services.components.Map> maps = getMaps();
		com.torrerio.services.components.Map map = null;
		List<String> temp = null;
		for (int index = 0; index < maps.size(); index++) {
			map = maps.get(index);
			temp = map.getMapNames();
			for (int k = 0; k < temp.size(); k++) {
				mapNames.add(temp.get(k));
			}
		}
		return mapNames;
	}

	/**
	 * 获取默认地图状态
	 * 
	 * @param mapName
	 *            地图名称
	 * @param parameters
	 *            请求参数字符串
	 * @return 地图状态的json字符串
	 */
	protected String getDefaultMapStatus(String mapName, String parameters,
			HttpSession hs) throws MapException {
		// Builds the status JSON by string concatenation: map name, optional coordinate system,
		// scale, full bounds, reference view bounds, a reference viewer rectangle and the encoded
		// layer tree. An unknown map yields an empty string.
		String jsonResut = "";
		StringBuffer result = new StringBuffer();
		com.torrerio.services.components.Map map = getMap(mapName);
		if (map == null) {
			return "";
		}
		MapParameter parameter = map.getDefaultMapParameter(mapName);
		// The default parameter is written into the session here, replacing any edits made in the
		// session, before its content is reported.
		saveMapParameter(mapName, parameter, hs);
		if (parameter != null) {
			result.append("{\"mapName\":");
			result.append("\"" + mapName + "\"");
			// coordsSys is included only when the parameter carries a projected coordinate system.
			// The units are converted by BaseMethodTool and the type by getEpsgCode.
			if (parameter.prjCoordSys != null) {
				result.append(",\"coordsSys\":{");
				result.append("\"coordUnits\":");
				result.append(BaseMethodTool.getUnitsValue(parameter.prjCoordSys.coordUnit));
				result.append(",\"pJCoordSysType\":");
				result.append(getEpsgCode(parameter.prjCoordSys.type));
				result.append("}");
			}
			result.append(",\"referScale\":");
			result.append(parameter.scale);
			result.append(",\"mapBounds\":{");
			result.append("\"leftBottom\":{\"x\":"
					+ parameter.bounds.leftBottom.x + ",");
			result.append("\"y\":" + parameter.bounds.leftBottom.y + "},");
			result.append("\"rightTop\":{\"x\":"
					+ parameter.bounds.rightTop.x + ",");
			result.append("\"y\":" + parameter.bounds.rightTop.y + "}}");
			result.append(",\"referViewBounds\":{");
			result.append("\"leftBottom\":{\"x\":"
					+ parameter.viewBounds.leftBottom.x + ",");
			result.append("\"y\":" + parameter.viewBounds.leftBottom.y + "},");
			result.append("\"rightTop\":{\"x\":"
					+ parameter.viewBounds.rightTop.x + ",");
			result.append("\"y\":" + parameter.viewBounds.rightTop.y + "}}");
			result.append(",\"referViewer\":{");
			// The reference viewer starts at the fixed coordinates -31984, -31976 and extends by
			// the viewer size; an 800 by 600 viewer gives a rightBottom x of -31184 and y of
			// -31376.
			result.append("\"leftTop\":{\"x\":-31984,");
			result.append("\"y\":-31976},");
			result.append("\"rightBottom\":{\"x\":"
					+ (-31984 + parameter.viewer.getWidth()) + ",");
			result.append("\"y\":"
					+ (-31976 + parameter.viewer.getHeight()) + "}}");
			result.append(",\"layers\":[");

			// Layers are copied into a fresh LayerCollection for LayerCollectionEncode, whose
			// output is placed inside the surrounding brackets.
			LayerCollection layers = new LayerCollection();
			for (int index = 0; index < parameter.layers.size(); index++) {
				layers.add(parameter.layers.get(index));
			}
			result.append(LayerCollectionEncode.encode(layers));
			result.append("]");
			result.append("}");
			jsonResut = result.toString();
		}
		return jsonResut;
	}

	/**
	 * 查询结果高亮
	 * 
	 * @param mapName
	 *            地图名称
	 * @param feature
	 *            查询结果
	 * @See highlightIds
	 * @throws MapException
	 *             地图异常
	 */
	private void highlightResult(String mapName, QueryResult feature)
			throws MapException {
		// Nothing is highlighted for a null result, a total count of zero or less, or missing
		// recordsets.
		if (feature == null) {
			return;
		}
		if (feature.totalCount <= 0 || feature.recordsets == null) {
			return;
		}
		int recordsetsLen = feature.recordsets.length;
		Recordset featureRecordsets = null;
		// Each recordset becomes its own highlight target, named after its dataset, so a result
		// spanning several layers produces several targets.
		for (int i = 0; i < recordsetsLen; i++) {
			featureRecordsets = feature.recordsets[i];
			if (featureRecordsets == null || featureRecordsets.features == null) {
				continue;
			}
			int featuresLen = featureRecordsets.features.length;
			int[] resultIds = new int[featuresLen];
			Feature[] features = featureRecordsets.features;
			GeometryType type = null;
			// The style is chosen from the first feature's geometry type. Without a geometry the
			// type stays null, and createHighlightStyle falls through to its last branch.
			if (features.length > 0 && features[0].geometry != null) {
				type = featureRecordsets.features[0].geometry.type;
			}
			// ids line up with features by index. When a geometry is missing, Integer.parseInt on
			// the first field value must succeed, or a NumberFormatException ends the request.
			for (int k = 0; k < featuresLen; k++) {
				// 没有geometry时从第一个字段值取id
				if (features[k] != null && features[k].geometry != null) {
					resultIds[k] = features[k].geometry.id;
				} else {
					resultIds[k] = Integer.parseInt(features[k].fieldValues[0]);
				}
			}
			highlightIds(mapName, resultIds, featureRecordsets.datasetName,
					type, null);
		}
	}

	/**
	 * 设置查询结果的高亮显示
	 * <p>
	 * 
	 * @param mapName
	 *            地图 或图层名
	 * @param ids
	 *            几何对象id
	 * @param dataSetName
	 *            数据集名称
	 * @param style
	 *            风格
	 * @throws MapException
	 *             地图异常
	 */
	private void highlightIds(String mapName, int[] ids, String dataSetName,
			GeometryType type, Style style) throws MapException {
		// Null or empty ids leave the tracking layer untouched. The ids are copied, so later
		// changes to the caller's array do not reach the stored target.
		if (ids == null || ids.length == 0) {
			return;
		}
		int[] idArray = Arrays.copyOf(ids, ids.length);
		com.torrerio.services.components.Map map = getMap(mapName);
		if (map == null) {
			return;
		}
		HighlightTarget highlightTarget = new HighlightTarget();
		highlightTarget.geometryIDs = idArray;
		highlightTarget.name = dataSetName;
		highlightTarget.style = createHighlightStyle(type);
		// The session-scoped tracking layer is loaded first. If none is stored, the default map
		// parameter's tracking layer is the starting point, and it is then saved under the session
		// key.
		TrackingLayer trackingLayer = (TrackingLayer) HandlerServlet.repository
				.get(mapName + session.getId() + TRACKING_LAYER_SUFFIX);
		if (trackingLayer == null) {
			trackingLayer = map.getDefaultMapParameter(mapName).trackingLayer;
		}
		if (trackingLayer.highlightTargets == null) {
			trackingLayer.highlightTargets = new ArrayList<HighlightTarget>();
		}
		// 传入style
		if (style != null) {
			// An explicit style overrides the one derived from the geometry type; every caller in
			// this class passes null.
			highlightTarget.style = style;
		}
		// Targets accumulate across calls until clearHighlight empties the list, so repeated
		// queries add highlights rather than replace them.
		trackingLayer.highlightTargets.add(highlightTarget);
		HandlerServlet.repository.save(mapName + session.getId()
				+ TRACKING_LAYER_SUFFIX, trackingLayer);
	}

	/**
	 * 设置查询结果的高亮显示
	 * 
	 * @param mapName
	 *            地图 或图层名
	 * @param geos
	 *            几何对象集合
	 * @param style
	 *            风格
	 * @throws MapException
	 *             地图异常
	 */
	private void highlightGeometries(String mapName, List<Geometry> geos,
			Style style) throws MapException {
		// Same flow as highlightIds, but the geometries themselves are stored. The style follows
		// the first geometry's type, so a mixed list shares one style.
		if (geos == null || geos.size() == 0) {
			return;
		}
		Geometry[] geometries = geos.toArray(new Geometry[geos
				.size()]);

		com.torrerio.services.components.Map map = getMap(mapName);
		if (map == null) {
			return;
		}
		HighlightTarget highlightTarget = new HighlightTarget();
		if (geometries != null && geometries.length > 0) {
			highlightTarget.geometries = geometries;
			highlightTarget.style = createHighlightStyle(geometries[0].type);
		}
		TrackingLayer trackingLayer = (TrackingLayer) HandlerServlet.repository
				.get(mapName + session.getId() + TRACKING_LAYER_SUFFIX);
		if (trackingLayer == null) {
			trackingLayer = map.getDefaultMapParameter(mapName).trackingLayer;
		}
		if (trackingLayer.highlightTargets == null) {
			trackingLayer.highlightTargets = new ArrayList<HighlightTarget>();
		}
		// 传入style
		if (style != null) {
			highlightTarget.style = style;
		}
		trackingLayer.highlightTargets.add(highlightTarget);
		HandlerServlet.repository.save(mapName + session.getId()
				+ TRACKING_LAYER_SUFFIX, trackingLayer);
	}

	/**
	 * Points get a red marker of size 3; LINE and LINEM get a blue line of width 1; RECTANGLE and
	 * REGION get red with fill symbol 2 and line width 1; TEXT gets no style at all. Any other
	 * type, including null, gets red with fill symbol 2 and no width set.
	 */
	private Style createHighlightStyle(GeometryType type) {
		if (GeometryType.POINT.equals(type)) {
			Style style = new Style();
			style.lineColor = new Color(255, 0, 0);
			style.markerSize = 3;
			style.markerSymbolID = 0;
			style.markerAngle = 0;
			return style;
		} else if (GeometryType.LINE.equals(type)
				|| GeometryType.LINEM.equals(type)) {
			Style style = new Style();
			style.lineColor = new Color(0, 0, 255);
			style.lineSymbolID = 0;
			style.lineWidth = 1;
			return style;
		} else if (GeometryType.RECTANGLE.equals(type)
				|| GeometryType.REGION.equals(type)) {
			Style style = new Style();
			style.fillForeColor = new Color(255, 0, 0);
			style.lineColor = new Color(255, 0, 0);
			style.lineWidth = 1;
			style.fillSymbolID = 2;
			return style;
		} else if (GeometryType.TEXT.equals(type)) {
			return null;
		} else {
			Style style = new Style();
			style.fillForeColor = new Color(255, 0, 0);
			style.lineColor = new Color(255, 0, 0);
			style.fillSymbolID = 2;
			return style;
		}
	}



	/**
	 * 判断method是否是缓冲区查询的interface
	 * 
	 * @param method
	 * @return
	 */
	private boolean isBufferQuery(String method) {
		// Eleven names are accepted: point, line, rect, polygon and circle, each with and without
		// entity, plus multipointbufferquery.
		if (method.equals("pointbufferquery")
				|| method.equals("pointentitybufferquery")) {
			return true;
		} else if (method.equals("linebufferquery")
				|| method.equals("lineentitybufferquery")) {
			return true;
		} else if (method.equals("rectbufferquery")
				|| method.equals("rectentitybufferquery")) {
			return true;
		} else if (method.equals("polygonbufferquery")
				|| method.equals("polygonentitybufferquery")) {
			return true;
		} else if (method.equals("multipointbufferquery")) {
			return true;
		} else if (method.equals("circlebufferquery")
				|| method.equals("circleentitybufferquery")) {
			return true;
		}
		return false;
	}

	/**
	 * Buffers the input geometry with the first SpatialAnalyst, asking for geometry only, then
	 * queries the map with that buffer region in the requested spatial mode. A null buffer
	 * geometry yields a null result.
	 */
	private QueryResult bufferQuery(String mapName, Geometry geoJson,
			BufferAnalystParameter bufferAnalystParameter, QueryParameterSet queryParams,
				com.torrerio.services.components.commontypes.SpatialQueryMode mode) throws MapException {
		QueryResult result = null;
		SpatialAnalyst analyst = getSpatialAnalyst(null);
		if (analyst == null) {
			logger.warn("SpatialAnalystService is null.");
		} else {
			GeometrySpatialAnalystResultSetting setting = new GeometrySpatialAnalystResultSetting();
			setting.returnGeometry = true;
			setting.returnImage = false;
			GeometrySpatialAnalystResult bufferResult = analyst.buffer(
					geoJson, bufferAnalystParameter, setting);
			Geometry target = bufferResult.resultGeometry;
			if (target != null) {
				result = queryByGeometry(mapName, target, mode, queryParams);
			}
		}
		return result;
	}

	/**
	 * Merges the buffers of several geometries into one multi-part REGION, where parts[i] holds
	 * the point count of the i-th buffer, or 0 when that buffer is null. Two buffers of 33 points
	 * give 66 points and parts {33, 33}; if every buffer is null, points stays null.
	 */
	private Geometry bufferGeometries(Geometry[] geos,
			BufferAnalystParameter bufferAnalystParameter)
			{
		Geometry result = new Geometry();
		result.type = GeometryType.REGION;
		result.parts = new int[geos.length];
		List<Point2D> pntList = new ArrayList<Point2D>();
		SpatialAnalyst analyst = getSpatialAnalyst(null);
		if (analyst == null) {
			logger.warn("SpatialAnalystService is null.");
		} else {
			GeometrySpatialAnalystResultSetting setting = new GeometrySpatialAnalystResultSetting();
			for (int i = 0; i < geos.length; i++) {
				GeometrySpatialAnalystResult bufferResult = analyst.buffer(geos[i], bufferAnalystParameter, setting);
				Geometry bufferGeo = bufferResult.resultGeometry;
				if (bufferGeo != null) {
					for (int j = 0; j < bufferGeo.points.length; j++) {
						pntList.add(bufferGeo.points[j]);
					}
					result.parts[i] = bufferGeo.points.length;
				}
			}
			if (pntList.size() > 0) {
				result.points = new Point2D[pntList.size()];
				pntList.toArray(result.points);
			}
		}
		return result;
	}

	/**
	 * Queries by the union of the buffered layer features, not by a buffer of the input itself. A
	 * null union is logged and gives a null result.
	 */
	private QueryResult bufferQueryFromLayer(String mapName, Geometry geos,
			String layerName, BufferAnalystParameter bufferAnalystParameter,
			QueryParameterSet queryParams,SpatialQueryMode mode)
			throws MapException {
		QueryResult queryResult = null;
		Geometry target = bufferFromLayer(mapName, geos, layerName,
				bufferAnalystParameter);
		if (target != null) {
			queryResult = queryByGeometry(mapName, target, mode, queryParams);
		}else{
			logger.warn(resourceManager.getMessage(IServer2Resource.COMMONHANDLER_BUFFERQUERY_TARGETGEOMETRY_NULL));
		}
		return queryResult;
	}

	private Geometry bufferFromLayer(String mapName, Geometry geos,
			String layerName, BufferAnalystParameter bufferAnalystParameter)
			throws MapException {
		// Selects features of layerName with smid > 0, returning attributes and geometry, that
		// relate to the input geometry. The result of this selection is then buffered feature by
		// feature.
		QueryParameterSet queryParams = new QueryParameterSet();
		queryParams.queryParams = new QueryParameter[1];
		QueryParameter tempQueryParam = new QueryParameter();
		tempQueryParam.name = layerName;
		tempQueryParam.fields = new String[] { "smid" };
		tempQueryParam.attributeFilter = "smid > 0";
		queryParams.queryParams[0] = tempQueryParam;
		queryParams.queryOption = QueryOption.ATTRIBUTEANDGEOMETRY;
		QueryResult queryResult = null;
		Geometry geometry = null;
		// A POINT uses a distance query with the left buffer distance as the radius; any other
		// type, including null, uses an INTERSECT query.
		if (geos.type != null && geos.type.equals(GeometryType.POINT)) {
			queryResult = queryByDistance(mapName, geos,
					bufferAnalystParameter.leftDistance.value, queryParams);
		} else {
			queryResult = queryByGeometry(mapName, geos, SpatialQueryMode.INTERSECT,
					queryParams);
		}

		SpatialAnalyst analyst = getSpatialAnalyst(null);
		// Only the first recordset is used, and the buffers of its features are combined into one
		// geometry, which stays null when nothing matched.
		if (analyst != null && queryResult != null &&queryResult.totalCount > 0
				&& queryResult.recordsets != null){
			Recordset rs = queryResult.recordsets[0];
			GeometrySpatialAnalystResultSetting setting = new GeometrySpatialAnalystResultSetting();
			setting.returnGeometry = true;
			setting.returnImage = false;

			GeometrySpatialAnalystResult bufferResult = analyst.buffer(rs.features[0].geometry, bufferAnalystParameter,setting);
			geometry = bufferResult.resultGeometry;
			for (int index = 1; index < rs.features.length; index++) {
				GeometrySpatialAnalystResult geometryResult = null;
				GeometrySpatialAnalystResult resultGeo = null;
				// While the running result is null, the next feature's buffer replaces it. Once it
				// exists, features without geometry and null buffers are skipped, and every other
				// buffer is unioned in.
				if (geometry == null) {
					geometryResult = analyst.buffer(rs.features[index].geometry, bufferAnalystParameter,setting);
					geometry = geometryResult.resultGeometry;
				} else if (rs.features[index].geometry != null) {
					resultGeo = analyst.buffer(rs.features[index].geometry, bufferAnalystParameter,setting);
					Geometry temp = resultGeo.resultGeometry;
					if (temp != null) {
						geometryResult = analyst.union(geometry, temp,setting);
						geometry = geometryResult.resultGeometry;
					}
				}
			}
		}

		return geometry;
	}

	/**
	 * 判断查询方式是否是针对点、矩形或圆的缓冲区查询
	 * 
	 * @param method
	 * @return boolean
	 */
	private boolean isSimpleBufferQuery(String method) {
		// These methods build their geometry from point, mapRect or center, so they do not need
		// the points list that the line, polygon and multipoint variants require.
		if (method.equals("pointbufferquery")
				|| method.equals("pointentitybufferquery")) {
			return true;
		} else if (method.equals("rectbufferquery")
				|| method.equals("rectentitybufferquery")) {
			return true;
		} else if (method.equals("circlebufferquery")
				|| method.equals("circleentitybufferquery")) {
			return true;
		} else {
			return false;
		}
	}

	private String queryByBuffer(String mapName, String method, String parameter)
			throws MapException {
		// points
		String pointsStr = XMLTool.getNodeText(parameter,
				POINTS);
		// All candidate inputs are parsed up front whatever the method; only the ones the chosen
		// method needs are checked later.
		Point2D[] points = Business.getPoint2Ds(pointsStr);

		// point
		String pointStr = XMLTool.getNodeText(parameter,
				"point");
		Point2D pt = Business.getPoint2D(pointStr);

		// mapRect
		String mapRectStr = XMLTool.getNodeText(parameter,
				"mapRect");
		Rectangle2D mapRect = Business.getRectangle2D(mapRectStr);

		// fromLayer
		String fromLayer = XMLTool.getNodeText(parameter,
				"fromLayer");

		// bufferParam
		String bufferParamStr = XMLTool.getNodeText(parameter,
				"bufferParam");
		BufferAnalystParameter bufferAnalystParameter = Business
				.getBufferAnalystParameter(bufferParamStr);
		// bufferParam is mandatory for every buffer method.
		if (bufferAnalystParameter == null) {
			throw new IllegalArgumentException("Parameter bufferParam('"
					+ bufferParamStr + ILLEGAL_IN_SUFFIX + method + ".");
		}

		Geometry geometry = new Geometry();
		// Methods other than point, rect and circle pass only when points was parsed; otherwise
		// the points error is thrown.
		if (isSimpleBufferQuery(method) || points != null) {
			if (method.equals("pointbufferquery")
					|| method.equals("pointentitybufferquery")) {
				if (pt == null) {
					throw new IllegalArgumentException("Parameter point('"
							+ pointStr + ILLEGAL_IN_SUFFIX + method + ".");
				}
				geometry.type = GeometryType.POINT;
				geometry.points = new Point2D[1];
				geometry.points[0] = pt;
			} else if (method.equals("linebufferquery")
					|| method.equals("lineentitybufferquery")) {
				geometry.type = GeometryType.LINE;
				geometry.points = points;
			} else if (method.equals("rectbufferquery")
					|| method.equals("rectentitybufferquery")) {
				if (mapRect == null) {
					throw new IllegalArgumentException("Parameter mapRect('"
							+ mapRectStr + ILLEGAL_IN_SUFFIX + method + ".");
				}
				// The rectangle becomes a closed five-point ring in the order left-bottom,
				// left-top, right-top, right-bottom, left-bottom. For (0,0)-(10,5) that is (0,0),
				// (0,5), (10,5), (10,0), (0,0).
				geometry.type = GeometryType.RECTANGLE;
				geometry.points = new Point2D[5];
				geometry.points[0] = new Point2D(mapRect.leftBottom);
				geometry.points[1] = new Point2D(mapRect.leftBottom.x,
						mapRect.rightTop.y);
				geometry.points[2] = new Point2D(mapRect.rightTop);
				geometry.points[3] = new Point2D(mapRect.rightTop.x,
						mapRect.leftBottom.y);
				geometry.points[4] = new Point2D(mapRect.leftBottom);
			} else if (method.equals("polygonbufferquery")
					|| method.equals("polygonentitybufferquery")) {
				geometry.type = GeometryType.REGION;
				geometry.points = points;
			} else if (method.equals("circlebufferquery")
					|| method.equals("circleentitybufferquery")) {
				// center
				String centerStr = XMLTool.getNodeText(parameter,
						"center");

				Point2D center = Business.getPoint2D(centerStr);
				if (center == null) {
					throw new IllegalArgumentException("Argument center('"
							+ centerStr + ILLEGAL_IN_SUFFIX + method + ".");
				}
				// radius
				String radiusStr = XMLTool.getNodeText(parameter,
						"radius");
				// radius must be non-empty; Tool.parseDouble converts it below.
				if (radiusStr == null || radiusStr.length() == 0) {
					throw new IllegalArgumentException("Argument radius('"
							+ radiusStr + "') is illegal in " + method + ".");
				}
				double radius = Tool.parseDouble(radiusStr);
				// 将圆形的查询转为查询中心点的缓冲区
				geometry.type = GeometryType.POINT;
				geometry.points = new Point2D[] { center };
				// 将缓冲区半径加入到BufferAnalystParameter中
				Double left = (bufferAnalystParameter.leftDistance.value + radius);
				Double right = (bufferAnalystParameter.rightDistance.value + radius);
				bufferAnalystParameter.leftDistance = new BufferDistance(left);
				bufferAnalystParameter.rightDistance = new BufferDistance(right);
			}
		} else {
			throw new IllegalArgumentException(POINTS_PARAM_PREFIX + pointsStr
					+ ILLEGAL_IN_SUFFIX + method + ".");
		}

		String queryParamStr = XMLTool.getNodeText(parameter,
				QUERY_PARAM);
		// queryParam must parse. Its network type and query option are then overwritten, so the
		// results always carry attributes and geometry.
		QueryParameterSet queryParams = Business.getQueryParameterSet(queryParamStr);
		if (queryParams == null) {
			throw new IllegalArgumentException(QUERY_PARAM_PREFIX
					+ queryParamStr + ILLEGAL_IN_SUFFIX + method + ".");
		}

		queryParams.networkType = GeometryType.LINE;
		queryParams.queryOption = QueryOption.ATTRIBUTEANDGEOMETRY;


		// queryMode
		String queryModeStr = XMLTool.getNodeText(parameter,
				"queryMode");
		// A queryMode that Tool.parseInt returns as -1 is rejected before conversion to a
		// SpatialQueryMode.
		int queryModeValue = Tool.parseInt(queryModeStr);
		if (queryModeValue == -1) {
			throw new IllegalArgumentException("Parameter queryMode('"
					+ queryModeStr + "') is illegal in " + method + ".");
		}
		com.torrerio.services.components.commontypes.SpatialQueryMode queryMode = Business
				.getSpatialQueryMode(queryModeValue);

		QueryResult queryResult = null;
		

		// The page number only travels back in customResponse; it does not select records.
		int pageNo = getPageNo(parameter);
		// The requested paging is remembered before highlighting may reset it, so paginateResult
		// can later cut the full result back to the page the client asked for.
		int startRecord = queryParams.startRecord;
		int expectCount = queryParams.expectCount;

		// 判断是否高亮显示查询结果
		String isNeedHighLight = XMLTool.getNodeText(parameter,
				NEED_HIGHLIGHT_PARAM);
		boolean isHighlightNeed = BOOL_TRUE
				.equalsIgnoreCase(isNeedHighLight);

		if (isHighlightNeed) {
			// 高亮要将返回条数变成全部
			queryParams.startRecord = 0;
			queryParams.expectCount = 0;
		}

		if (method.equals("multipointbufferquery")) {
			// Each point becomes its own POINT geometry, and their buffers are merged into one
			// region that drives the query. The merged region and the points are highlighted here
			// whether or not needHighlight is set.
			Geometry[] targets = new Geometry[points.length];
			for (int i = 0; i < points.length; i++) {
				targets[i] = new Geometry();
				targets[i].type = GeometryType.POINT;
				targets[i].points = new Point2D[1];
				targets[i].points[0] = points[i];
			}
			Geometry bufferGeometries = bufferGeometries(targets,
					bufferAnalystParameter);
			if (bufferGeometries != null) {
				queryResult = queryByGeometry(mapName, bufferGeometries,
						queryMode, queryParams);
				List<Geometry> geoList = new ArrayList<Geometry>();
				geoList.add(bufferGeometries);
				highlightGeometries(mapName, geoList, null);
			}
			highlightGeometries(mapName, Arrays.asList(targets), null);
		} else if (!method.contains("entity")) {
			// 非实体要素查询
			queryResult = bufferQuery(mapName, geometry, bufferAnalystParameter,
					queryParams, queryMode);
		} else if (method.contains("entity")) {
			// 实体要素查询
			if (fromLayer == null || fromLayer.length() == 0) {
				// Entity variants buffer features of fromLayer, so that layer name is required.
				throw new IllegalArgumentException(
						"FromLayer is incorrect.");
			}
			queryResult = bufferQueryFromLayer(mapName, geometry, fromLayer,
					bufferAnalystParameter, queryParams, queryMode);

		}
		
		if (isHighlightNeed) {
			if (!method.equals("multipointbufferquery")) {
				// 多点缓冲区的高亮已在上面处理
				if (method.contains("entity")) {
					if (fromLayer == null || fromLayer.length() == 0) {
						throw new IllegalArgumentException(
								"FromLayer is incorrect.");
					}
					// For entity queries, the layer features are queried and buffered a second
					// time to get the region to highlight. That region is added before the query
					// geometry itself.
					Geometry geometryRes = bufferFromLayer(mapName, geometry,
							fromLayer, bufferAnalystParameter);

					List<Geometry> geoList = new ArrayList<Geometry>();
					if (geometryRes != null) {
						// 先加入图层要素的缓冲结果
						geoList.add(geometryRes);
					}
					// 再加入查询几何对象
					geoList.add(geometry);
					highlightGeometries(mapName, geoList, null);
				} else {
					// For plain queries, the input geometry is buffered again and highlighted only
					// when the buffer has points.
					SpatialAnalyst analyst = getSpatialAnalyst(null);
					if (analyst != null) {
						GeometrySpatialAnalystResult resultGeor = analyst.buffer(geometry,bufferAnalystParameter,new GeometrySpatialAnalystResultSetting());
						if (resultGeor != null && resultGeor.resultGeometry != null && resultGeor.resultGeometry.points.length > 0) {
							List<Geometry> geoList = new ArrayList<Geometry>();
							// 高亮缓冲区结果
							geoList.add(resultGeor.resultGeometry);
							highlightGeometries(mapName, geoList, null);
						}
					}
				}
			}
			// Result records are highlighted from the unpaged result, and only then is the result
			// cut back to the original page.
			highlightResult(mapName, queryResult);
			queryResult = paginateResult(queryResult, startRecord, expectCount);
		}

		if (queryResult != null) {
			StringBuffer buffer = new StringBuffer();
			// The page number from customParam is echoed back as text such as pageNo = 2; in
			// customResponse.
			buffer.append(PAGE_NO_PREFIX + pageNo + ";");
			queryResult.customResponse = buffer.toString();
		}

		return Business.getQueryResultJson(queryResult);

	}

	/**
	 * Builds the unsuccessful result used when the source and operate datasets are the same;
	 * overlayAnalyst then throws its localized message as IllegalArgumentException.
	 */
	private DatasetSpatialAnalystResult createFailedAnalystResult() {
		DatasetSpatialAnalystResult analystResult = new DatasetSpatialAnalystResult();
		analystResult.succeed = false;
		analystResult.dataset = "";
		analystResult.message = resourceManager.getMessage(
				IServer2Resource.COMMONHANDLER_GETDATASETSPATIALANALYSTRESULT_MESSAGE);
		return analystResult;
	}
	/**
	 * 叠加分析入口
	 * <p>
	 * 
	 * @param mapName
	 *            地图名称
	 * @param parameter
	 *            请求参数
	 * @return 叠加分析结果
	 * @throws MapException
	 *             地图异常
	 */
	private String overlayAnalyst(String mapName, String parameter)
			throws MapException {
		String dTDataStr = XMLTool.getNodeText(parameter,
				"overlayParam");
		// overlayParam is parsed twice: once into the post parameter, and once for the source
		// dataset name, which selects the datasource and so the SpatialAnalyst.
		DatasetOverlayPostParameter overlayParameter = Business
				.getDatasetOverlayPostParameter(dTDataStr);
		String sourceDataset = Business.getOverlaySourceDatasetName(dTDataStr);
		String operateDataset = overlayParameter.operateDataset;
		Geometry[] operateRegions = overlayParameter.operateRegions;
		QueryParameter sourceDatasetFilter = overlayParameter.sourceDatasetFilter;
		QueryParameter operateDatasetFilter = overlayParameter.operateDatasetFilter;

		DatasetOverlayResultSetting resultSetting = new DatasetOverlayResultSetting();
		// The return option, field lists and tolerance are carried over from the request into the
		// result setting that every operation uses.
		resultSetting.dataReturnOption = overlayParameter.dataReturnOption;
		resultSetting.operateDatasetFields = overlayParameter.operateDatasetFields;
		resultSetting.sourceDatasetFields = overlayParameter.sourceDatasetFields;
		resultSetting.tolerance = overlayParameter.tolerance;

		String showResult = XMLTool.getNodeText(parameter,
				"showResult");
		
		// A source name such as Roads@World#1 resolves to datasource World. A name without @ gives
		// null, and therefore the first analyst.
		String datasourceName = getDatasourceName(sourceDataset);
		SpatialAnalyst analyst = getSpatialAnalyst(datasourceName);
		DatasetSpatialAnalystResult analystResult = null;
		if (analyst == null) {
			throw new IllegalArgumentException("SpatialAnalystImpl is null.");
		}else {
			// Overlaying a dataset with itself is not run; it produces a failed result that
			// reaches the throw at the end of this method.
			if (operateDataset != null && operateDataset.length() > 0
					&& operateDataset.equals(sourceDataset)) {
				analystResult = createFailedAnalystResult();
			} else if (overlayParameter.operation.equals("clip")) {
				if (operateDataset != null && operateDataset.length() > 0) {
					analystResult = analyst.clip(sourceDataset,
							sourceDatasetFilter, operateDataset,
							operateDatasetFilter, resultSetting);
				} else {
					analystResult = analyst.clip(sourceDataset,
							sourceDatasetFilter, operateRegions, resultSetting);
				}
			} else if (overlayParameter.operation.equals("erase")) {
				if (operateDataset != null && operateDataset.length() > 0) {
					analystResult = analyst.erase(sourceDataset,
							sourceDatasetFilter, operateDataset,
							operateDatasetFilter, resultSetting);
				} else {
					analystResult = analyst.erase(sourceDataset,
							sourceDatasetFilter, operateRegions, resultSetting);
				}
			} else if (overlayParameter.operation
					.equals("identity")) {
				if (operateDataset != null && operateDataset.length() > 0) {
					analystResult = analyst.identity(sourceDataset,
							sourceDatasetFilter, operateDataset,
							operateDatasetFilter, resultSetting);
				} else {
					analystResult = analyst.identity(sourceDataset,
							sourceDatasetFilter, operateRegions, resultSetting);
				}
			} else if (overlayParameter.operation
					.equals("intersect")) {
				if (operateDataset != null && operateDataset.length() > 0) {
					analystResult = analyst.intersect(sourceDataset,
							sourceDatasetFilter, operateDataset,
							operateDatasetFilter, resultSetting);
				} else {
					analystResult = analyst.intersect(sourceDataset,
							sourceDatasetFilter, operateRegions, resultSetting);
				}
			} else if (overlayParameter.operation.equals("union")) {
				if (operateDataset != null && operateDataset.length() > 0) {
					analystResult = analyst.union(sourceDataset,
							sourceDatasetFilter, operateDataset,
							operateDatasetFilter, resultSetting);
				} else {
					analystResult = analyst.union(sourceDataset,
							sourceDatasetFilter, operateRegions, resultSetting);
				}
			} else if (overlayParameter.operation.equals("xor")) {
				if (operateDataset != null && operateDataset.length() > 0) {
					analystResult = analyst.xor(sourceDataset,
							sourceDatasetFilter, operateDataset,
							operateDatasetFilter, resultSetting);
				} else {
					analystResult = analyst.xor(sourceDataset,
							sourceDatasetFilter, operateRegions, resultSetting);
				}
			} else { // 未知操作类型
				throw new IllegalArgumentException("Overlay type  "
						+ overlayParameter.operation + "is incorrect.");
			}
			// On success with showResult true, the result dataset is added to the session's map as
			// a vector layer, and message is replaced by the layer collection key.
			if (analystResult.succeed && BOOL_TRUE.equalsIgnoreCase(showResult)) {
				com.torrerio.services.components.Map map = getMap(mapName);
				if (map == null) {
					// Without a matching map, the JSON result is returned with message "0" and no
					// layer is added.
					analystResult.message = "0";
					return Business.getDatasetSpatialAnalystResultJson(analystResult);
				}
				// The session's parameter is extended, so results added earlier in this session
				// stay listed.
				MapParameter mapParameter = getMapParameter(mapName, map, session);
				UGCVectorLayer vector = new UGCVectorLayer();
				DatasetVectorInfo datasetVector = new DatasetVectorInfo();
				// 解析叠加分析后生成的新图层名
				String name = analystResult.dataset;
				String datasetName = null;
				String dataSourceName = null;
				// The result name is split at its first @: Res@World gives dataset Res and
				// datasource World. Without @ both stay null, while caption and name keep the full
				// text.
				if (name != null && name.length() > 0) {
					int index = name.indexOf('@');
					if (index != -1) {
						datasetName = name.substring(0, index);
						dataSourceName = name.substring(index + 1, name.length());
					}
				}
				datasetVector.name = datasetName;
				datasetVector.dataSourceName = dataSourceName;
				vector.caption = name;
				vector.name = name;
				vector.ugcLayerType = UGCLayerType.VECTOR;
				vector.datasetInfo = datasetVector;
				Style style = new Style();
				style.markerSize = 2.4;
				// The blue component is random in 0 to 255, so successive results tend to get
				// different outline colours.
				style.lineColor = new Color(107, 105, randomInt(256));
				style.lineWidth = 0.3;
				style.fillForeColor = new Color(207, 213, 244);
				style.fillBackOpaque = false;
				style.fillOpaqueRate = 100;
				vector.style = style;
				vector.displayFilter = null;
				vector.completeLineSymbolDisplayed = false;
				vector.opaqueRate = 100;
				vector.queryable = true;
				vector.visible = true;

				int layerHashcode = 0;
				// If the session parameter has no layers, a new parameter is built from the
				// default one, so there is a parent layer to add to.
				if (mapParameter == null || mapParameter.layers == null
						|| mapParameter.layers.size() <= 0) {
					mapParameter = new MapParameter(
							map.getDefaultMapParameter(mapName));
				}
				if (mapParameter != null && mapParameter.layers != null
						&& mapParameter.layers.size() > 0) {
					// containsSubLayer throws unless the parent is a UGCMapLayer, and it matches
					// sub-layers by name against the full result name.
					if (containsSubLayer(mapParameter.layers.get(0),
							analystResult.dataset)) {
						// 如果地图参数包含叠加分析结果，则移除之，用新结果替换之
						UGCMapLayer ugcParentLayer = (UGCMapLayer) mapParameter.layers
								.get(0);
						for (int index = 0; index < ugcParentLayer.subLayers
								.size(); index++) {
							if (ugcParentLayer.subLayers.get(index) != null
									&& analystResult.dataset
											.equals(ugcParentLayer.subLayers
													.get(index).name)) {
								// An existing layer with the result name is removed by index and
								// the new vector layer is added through add(true, vector).
								// Otherwise the new layer is inserted at position 0, the top of
								// the list.
								if (ugcParentLayer.subLayers.remove(index) != null) {
									ugcParentLayer.subLayers.add(true, vector);
								}
								break;
							}
						}
					} else {
						// 1.添加进地图参数中
						mapParameter.layers.get(0).subLayers.add(0, vector);
					}
					// 2.将图层集合存放服务器端
					layerHashcode = mapParameter.layers.get(0).hashCode();
					// The parent layer's hashCode keys the saved collection in the repository, and
					// the same number is returned in message. It stays 0 when no parent layer was
					// available.
					HandlerServlet.repository.save(
							String.valueOf(layerHashcode), mapParameter.layers);
					// 3.保存到session中
					saveMapParameter(mapName, mapParameter, session);
				}
				analystResult.message = String.valueOf(layerHashcode);
			} else if(!analystResult.succeed) {
				// Failures, including the same-dataset case, surface as IllegalArgumentException
				// with the analyst's message. A successful result with showResult not true is
				// returned unchanged.
				throw new IllegalArgumentException(analystResult.message);
			}
		}
		return Business.getDatasetSpatialAnalystResultJson(analystResult);
	}

	/**
	 * Returns a value from 0 to bound - 1, so bound 256 gives 0 to 255. A new Random is created on
	 * each call and reseeded from its own first draw.
	 */
	private static int randomInt(int bound) {
		int random = 0;
		Random rand = new Random();
		rand.setSeed(rand.nextInt());
		random = rand.nextInt(bound);
		return random;
	}

	/**
	 * 判断地图中是否包含某一图层
	 * <p>
	 * 
	 * @param layer
	 *            图层参数
	 * @param ugcLayerName
	 *            图层名称
	 * @return 判断结果
	 */
	private boolean containsSubLayer(Layer layer, String ugcLayerName) {
		// Null arguments, or a parent other than UGCMapLayer, raise IllegalArgumentException.
		// Otherwise the result is true when any sub-layer's name equals ugcLayerName.
		boolean contained = false;
		if (layer == null || ugcLayerName == null) {
			throw new IllegalArgumentException(
					"UGCMapLayer or ugcLayerName is null.");
		}
		if (layer instanceof UGCMapLayer) {
			LayerCollection subLayers = layer.subLayers;
			for (int index = 0; index < subLayers.size(); index++) {
				if (subLayers.get(index) != null
						&& ugcLayerName.equals(subLayers.get(index).name)) {
					contained = true;
					break;
				}
			}
		} else {
			throw new IllegalArgumentException(
					"Incorrect LayerType:except UGCMapLayer but get "
							+ layer.type.toString());
		}
		return contained;
	}

	/**
	 * 获取数据集所在的数据源
	 * <p>
	 * 
	 * @param datasetName
	 *            数据集名称
	 * @return 数据源名称
	 */
	private String getDatasourceName(String datasetName) {
		// Keeps the text after the first @ and before the next #: Roads@World#1 and Roads@World
		// both give World, while a name without @, or an empty name, gives null.
		String datasourceName = null;
		if (datasetName != null && datasetName.length() > 0) {
			int index = datasetName.indexOf('@');
			if (index != -1) {
				datasetName = datasetName.substring(index + 1, datasetName
						.length());
				index = datasetName.indexOf('#');
				if (index != -1) {
					datasetName = datasetName.substring(0, index);
				}
				datasourceName = datasetName;
			}
		}
		return datasourceName;
	}

	/**
	 * 几何对象叠加分析
	 * 
	 * @param mapName
	 *            地图名称
	 * @param parameter
	 *            请求参数
	 * @return 几何对象叠加分析结果的json串
	 * @throws MapException
	 *             地图异常
	 */
	private String spatialOperate(String mapName, String parameter)
			throws MapException {

		// Source and operator geometries come from the request as text. The operation name is
		// lowercased and mapped by Business, and an empty mapping is rejected.
		String sourceGeometryStr = XMLTool.getNodeText(parameter,
				"sourceGeometry");
		Geometry geometry1 = Business.getGeometry(sourceGeometryStr);

		String operatorGeometryStr = XMLTool.getNodeText(parameter,
				"operatorGeometry");
		Geometry geometry2 = Business.getGeometry(operatorGeometryStr);

		String operateTypeStr = XMLTool.getNodeText(parameter,
				"spatialOperationType");
		operateTypeStr = operateTypeStr.toLowerCase();
		String operateType = Business.getOverlayTypeByEnumValue(operateTypeStr);
		if (operateType == null || operateType.length() < 1) {
			throw new IllegalArgumentException("SpatialOperationType is null.");
		}

		// Only the result geometry is wanted, so image output and image parameters are cleared.
		GeometrySpatialAnalystResultSetting resultSetting = new GeometrySpatialAnalystResultSetting();
		resultSetting.imageOutputOption = null;
		resultSetting.imageParameter = null;
		resultSetting.returnGeometry = true;

		GeometrySpatialAnalystResult aResult = null;
		SpatialAnalyst analyst = getSpatialAnalyst(null);
		if (analyst != null) {
			// The geometry form expects the name intersection where overlayAnalyst expects
			// intersect; any other name throws.
			if (operateType.equals("clip")) {
				aResult = analyst.clip(geometry1, geometry2, resultSetting);
			} else if (operateType.equals("erase")) {
				aResult = analyst.erase(geometry1, geometry2, resultSetting);
			} else if (operateType.equals("identity")) {
				aResult = analyst.identity(geometry1, geometry2, resultSetting);
			} else if (operateType.equals("intersection")) {
				aResult = analyst.intersect(geometry1, geometry2, resultSetting);
			} else if (operateType.equals("union")) {
				aResult = analyst.union(geometry1, geometry2, resultSetting);
			} else if (operateType.equals("xor")) {
				aResult = analyst.xor(geometry1, geometry2, resultSetting);
			} else {
				throw new IllegalArgumentException("SpatialOperationType "
						+ operateType + "is incorrect.");
			}
		}

		// 这里直接处理高亮和获取json
		String needHighlight = XMLTool.getNodeText(parameter,
				NEED_HIGHLIGHT_PARAM);

		// A missing analyst result gives a null return and an empty response; a failed result
		// throws its message.
		if (aResult == null) {
			return null;
		}
		Geometry analystGeometry = aResult.resultGeometry;
		if (aResult.succeed) {
			// 对aResult中地物进行高亮显示
			List<Geometry> geoList = null;
			// Highlighting needs needHighlight true plus a result geometry with an id above -1 and
			// at least one point.
			if (analystGeometry != null
					&& analystGeometry.id > -1
					&& analystGeometry.points.length > 0
					&& BOOL_TRUE
							.equalsIgnoreCase(needHighlight)) {
				geoList = new ArrayList<Geometry>();
				geoList.add(aResult.resultGeometry);
				highlightGeometries(mapName, geoList, null);
			}
		} else {
			throw new IllegalArgumentException(aResult.message);
		}
		// The JSON is built from the result geometry, which may be null even on a successful
		// result.
		return Business.getGeometryJson(analystGeometry);
	}

	/**
	 * Maps the one projection type PCS_ADINDAN_UTM_37N to 54004 and every other type to 1; the
	 * value becomes pJCoordSysType in the status JSON.
	 */
	private int getEpsgCode(PrjCoordSysType type) {
		int code = 1;
		if (type.equals(PrjCoordSysType.PCS_ADINDAN_UTM_37N)) {
			code = 54004;
		}
		return code;
	}

	/**
	 * 点查询
	 * 
	 * @param mapName
	 *            地图名称
	 * @param parameter
	 *            请求参数
	 * @return 查询结果json
	 * @throws MapException
	 *             地图异常
	 */
	private String queryByPoint(String mapName, String parameter)
			throws MapException {
		// Point queries search within a distance of the point. Unlike the line, polygon, rect and
		// circle queries, they neither page the result nor set customResponse.
		String pointStr = XMLTool.getNodeText(parameter,
				"point");
		String queryParams = XMLTool.getNodeText(parameter,
				QUERY_PARAM);
		Point2D point2D = Business.getPoint2D(pointStr);
		if (point2D == null) {
			throw new IllegalArgumentException("Parameter point('" + pointStr
					+ "')is illegal in queryByPoint.");
		}
		// 查询
		QueryParameterSet queryParamsBean = Business
				.getQueryParameterSet(queryParams);
		if (queryParamsBean == null) {
			throw new IllegalArgumentException(QUERY_PARAM_PREFIX
					+ queryParams + "')is illegal in queryByPoint.");
		}
		// 容限
		String toleranceStr = XMLTool.getNodeText(parameter,
				"tolerance");
		// tolerance defaults to 5 when absent. A value that is present must be a plain number, or
		// Double.parseDouble throws NumberFormatException.
		double tolerance = 5d;
		if (toleranceStr != null && toleranceStr.length() > 0) {
			tolerance = Double.parseDouble(toleranceStr);
		}
		Geometry geo = new Geometry();
		geo.type = GeometryType.POINT;
		geo.points = new Point2D[] { point2D };
		// The point geometry carries a single part of one point.
		geo.parts = new int[] { 1 };
		QueryResult feature = queryByDistance(mapName, geo, tolerance,
				queryParamsBean);
		// 查询结果高亮
		String isNeedHighLight = XMLTool.getNodeText(parameter,
				NEED_HIGHLIGHT_PARAM);
		boolean isHighlightNeed = BOOL_TRUE
				.equalsIgnoreCase(isNeedHighLight);
		if (isHighlightNeed) {
			highlightResult(mapName, feature);
		}
		return Business.getQueryResultJson(feature);
	}

	/**
	 * This follows the shared pattern of the line, polygon, rect and circle queries: parse the
	 * shape and queryParam, remember paging, fetch all records when highlighting, highlight, cut
	 * back to the requested page and echo pageNo.
	 */
	private String queryByLine(String mapName, String parameter)
			throws MapException {
		// JSON格式的线段路径点坐标字符串,用于线段查询图层
		String pointsStr = XMLTool.getNodeText(parameter,
				POINTS);
		// JSON格式的线段路径点坐标字符串转为2D坐标数组
		Point2D[] points = Business.getPoint2Ds(pointsStr);
		if (points == null) {
			throw new IllegalArgumentException(POINTS_PARAM_PREFIX + pointsStr
					+ "')is illegal in queryByLine.");
		}
		// JSON格式的地图查询参数字符串
		String queryParams = XMLTool.getNodeText(parameter,
				QUERY_PARAM);
		// 将地图查询参数字符串转为对象,用于查询
		QueryParameterSet queryParamsBean = Business
				.getQueryParameterSet(queryParams);
		if (queryParamsBean == null) {
			throw new IllegalArgumentException(QUERY_PARAM_PREFIX
					+ queryParams + "')is illegal in queryByLine.");
		}

		Geometry geo = new Geometry();
		// The path points form a LINE queried with INTERSECT, so features the line touches are
		// returned.
		geo.type = GeometryType.LINE;
		geo.points = points;
		QueryResult feature = null;
		

		int pageNo = getPageNo(parameter);
		// 判断是否高亮显示查询结果
		String isNeedHighLight = XMLTool.getNodeText(parameter,
				NEED_HIGHLIGHT_PARAM);
		boolean isHighlightNeed = BOOL_TRUE
				.equalsIgnoreCase(isNeedHighLight);

		// The client's paging is kept aside here, because highlighting resets it to fetch every
		// record.
		int startRecord = queryParamsBean.startRecord;
		int expectCount = queryParamsBean.expectCount;
		if (isHighlightNeed) {
			// 高亮要将返回条数变成全部
			queryParamsBean.startRecord = 0;
			queryParamsBean.expectCount = 0;
		}
		com.torrerio.services.components.commontypes.SpatialQueryMode mode = com.torrerio.services.components.commontypes.SpatialQueryMode.INTERSECT;
		feature = queryByGeometry(mapName, geo, mode, queryParamsBean);

		if (isHighlightNeed) {
			highlightResult(mapName, feature);
			feature = paginateResult(feature, startRecord, expectCount);
		}

		if (feature != null) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(PAGE_NO_PREFIX + pageNo + ";");
			feature.customResponse = buffer.toString();
		}

		return Business.getQueryResultJson(feature);

	}

	private String queryByPolygon(String mapName, String parameter)
			throws MapException {
		// JSON格式的多边形数组Point2Ds
		String pointsStr = XMLTool.getNodeText(parameter,
				POINTS);
		// 2D坐标数组
		Point2D[] points = Business.getPoint2Ds(pointsStr);
		if (points == null) {
			throw new IllegalArgumentException(POINTS_PARAM_PREFIX + pointsStr
					+ "')is illegal in queryByPolygon.");
		}
		// JSON格式的查询参数字符串
		String queryParams = XMLTool.getNodeText(parameter,
				QUERY_PARAM);
		// 查询参数对象
		QueryParameterSet queryParamsBean = Business
				.getQueryParameterSet(queryParams);
		if (queryParamsBean == null) {
			throw new IllegalArgumentException(QUERY_PARAM_PREFIX
					+ queryParams + "')is illegal in queryByPolygon.");
		}
		Geometry geo = new Geometry();
		// The points form a REGION queried with INTERSECT, so features inside or touching it are
		// returned.
		geo.type = GeometryType.REGION;
		geo.points = points;
		QueryResult feature = null;

		int pageNo = getPageNo(parameter);
		// 判断是否高亮显示查询结果
		String isNeedHighLight = XMLTool.getNodeText(parameter,
				NEED_HIGHLIGHT_PARAM);
		boolean isHighlightNeed = BOOL_TRUE
				.equalsIgnoreCase(isNeedHighLight);

		int startRecord = queryParamsBean.startRecord;
		int expectCount = queryParamsBean.expectCount;

		if (isHighlightNeed) {
			// 高亮要将返回条数变成全部
			queryParamsBean.startRecord = 0;
			queryParamsBean.expectCount = 0;
		}
		com.torrerio.services.components.commontypes.SpatialQueryMode mode = com.torrerio.services.components.commontypes.SpatialQueryMode.INTERSECT;

		feature = queryByGeometry(mapName, geo, mode, queryParamsBean);

		if (isHighlightNeed) {
			highlightResult(mapName, feature);
			feature = paginateResult(feature, startRecord, expectCount);
		}

		if (feature != null) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(PAGE_NO_PREFIX + pageNo + ";");
			feature.customResponse = buffer.toString();
		}

		return Business.getQueryResultJson(feature);
	}

	private String queryByRect(String mapName, String parameter)
			throws MapException {
		String mapRectStr = XMLTool.getNodeText(parameter,
				"mapRect");
		// 地图参数对象,用于获取地图范围
		Rectangle2D mapRect = Business.getRectangle2D(mapRectStr);
		if (mapRect == null) {
			throw new IllegalArgumentException("Parameter mapRect('"
					+ mapRectStr + "')is illegal in queryByRect.");
		}
		// JSON格式的查询参数目字符串
		String queryParams = XMLTool.getNodeText(parameter,
				QUERY_PARAM);
		// 查询参数对象
		QueryParameterSet queryParamsBean = Business
				.getQueryParameterSet(queryParams);
		if (queryParamsBean == null) {
			throw new IllegalArgumentException(QUERY_PARAM_PREFIX
					+ queryParams + "')is illegal in queryByRect.");
		}
		Geometry geo = new Geometry();
		// The rectangle is expanded into the same closed five-point ring as in queryByBuffer and
		// queried with INTERSECT.
		geo.type = GeometryType.RECTANGLE;
		geo.points = new Point2D[5];
		geo.points[0] = new Point2D(mapRect.leftBottom);
		geo.points[1] = new Point2D(mapRect.leftBottom.x, mapRect.rightTop.y);
		geo.points[2] = new Point2D(mapRect.rightTop);
		geo.points[3] = new Point2D(mapRect.rightTop.x, mapRect.leftBottom.y);
		geo.points[4] = new Point2D(mapRect.leftBottom);
		QueryResult feature = null;
		

		int pageNo = getPageNo(parameter);
		// 判断是否高亮显示查询结果
		String isNeedHighLight = XMLTool.getNodeText(parameter,
				NEED_HIGHLIGHT_PARAM);
		boolean isHighlightNeed = BOOL_TRUE
				.equalsIgnoreCase(isNeedHighLight);

		int startRecord = queryParamsBean.startRecord;
		int expectCount = queryParamsBean.expectCount;

		if (isHighlightNeed) {
			// 高亮要将返回条数变成全部
			queryParamsBean.startRecord = 0;
			queryParamsBean.expectCount = 0;
		}
		com.torrerio.services.components.commontypes.SpatialQueryMode mode = com.torrerio.services.components.commontypes.SpatialQueryMode.INTERSECT;
		feature = queryByGeometry(mapName, geo, mode, queryParamsBean);

		if (isHighlightNeed) {
			highlightResult(mapName, feature);
			feature = paginateResult(feature, startRecord, expectCount);
		}

		if (feature != null) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(PAGE_NO_PREFIX + pageNo + ";");
			feature.customResponse = buffer.toString();
		}

		return Business.getQueryResultJson(feature);

	}

	/**
	 * A circle is run as a distance query around a copy of its centre, with the radius as the
	 * distance, rather than through a buffer.
	 */
	private String queryByCircle(String mapName, String parameter)
			throws MapException {
		String centerStr = XMLTool.getNodeText(parameter,
				"center");
		Point2D center = Business.getPoint2D(centerStr);
		if (center == null) {
			throw new IllegalArgumentException("Parameter center('" + centerStr
					+ ILLEGAL_IN_SUFFIX + "queryByCircle.");
		}
		String radiusStr = XMLTool.getNodeText(parameter,
				"radius");
		if (radiusStr == null || radiusStr.length() == 0) {
			throw new IllegalArgumentException("Parameter radius('" + radiusStr
					+ "') is illegal in queryByCircle.");
		}
		String queryParams = XMLTool.getNodeText(parameter,
				QUERY_PARAM);
		QueryParameterSet queryParamsBean = Business
				.getQueryParameterSet(queryParams);
		if (queryParamsBean == null) {
			throw new IllegalArgumentException(QUERY_PARAM_PREFIX
					+ queryParams + ILLEGAL_IN_SUFFIX + "queryByCircle.");
		}
		// radius was checked for presence above; Tool.parseDouble converts it here.
		double radiusValue = Tool.parseDouble(radiusStr);

		Geometry geo = new Geometry();
		geo.type = GeometryType.POINT;
		geo.points = new Point2D[1];
		geo.points[0] = new Point2D(center);

		QueryResult feature = null;

		int pageNo = getPageNo(parameter);
		// 判断是否高亮显示查询结果
		String isNeedHighLight = XMLTool.getNodeText(parameter,
				NEED_HIGHLIGHT_PARAM);
		boolean isHighlightNeed = BOOL_TRUE
				.equalsIgnoreCase(isNeedHighLight);

		int startRecord = queryParamsBean.startRecord;
		int expectCount = queryParamsBean.expectCount;

		if (isHighlightNeed) {
			// 高亮要将返回条数变成全部
			queryParamsBean.startRecord = 0;
			queryParamsBean.expectCount = 0;
		}

		feature = queryByDistance(mapName, geo, radiusValue, queryParamsBean);

		if (isHighlightNeed) {
			highlightResult(mapName, feature);
			feature = paginateResult(feature, startRecord, expectCount);
		}

		if (feature != null) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(PAGE_NO_PREFIX + pageNo + ";");
			feature.customResponse = buffer.toString();
		}

		return Business.getQueryResultJson(feature);
	}

	private String queryBySql(String mapName, String parameter)
			throws MapException {
		String queryParams = XMLTool.getNodeText(parameter,
				QUERY_PARAM);
		QueryParameterSet queryParamsBean = Business
				.getQueryParameterSet(queryParams);
		if (queryParamsBean == null) {
			throw new IllegalArgumentException(QUERY_PARAM_PREFIX
					+ queryParams + "')is illegal in queryBySql.");
		}
		String joinItemsStr = XMLTool.getNodeText(parameter,
				"joinItems");
		// When a joinItems node is present, the same parsed joins are attached to every query
		// parameter in the set.
		if (joinItemsStr != null) {
			JoinItem[] joinItems = Business.getJoinItems(joinItemsStr);
			for (int i = 0; i < queryParamsBean.queryParams.length; i++) {
				queryParamsBean.queryParams[i].joinItems = joinItems;
			}
		}

		QueryResult feature = null;

		int pageNo = getPageNo(parameter);

		int startRecord = queryParamsBean.startRecord;
		int expectCount = queryParamsBean.expectCount;

		// 判断是否高亮显示查询结果
		String isNeedHighLight = XMLTool.getNodeText(parameter,
				NEED_HIGHLIGHT_PARAM);
		boolean isHighlightNeed = BOOL_TRUE
				.equalsIgnoreCase(isNeedHighLight);

		if (isHighlightNeed) {
			// 高亮要将返回条数变成全部
			queryParamsBean.startRecord = 0;
			queryParamsBean.expectCount = 0;
		}

		// Executed through queryMapBySql, which resolves the Map component by name.
		feature = queryMapBySql(mapName, queryParamsBean);

		if (isHighlightNeed) {
			highlightResult(mapName, feature);
			feature = paginateResult(feature, startRecord, expectCount);
		}

		if (feature != null) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(PAGE_NO_PREFIX + pageNo + ";");
			feature.customResponse = buffer.toString();
		}

		return Business.getQueryResultJson(feature);

	}

	/**
	 * 根据sql查询地图
	 * <p>
	 * 
	 * @param mapName
	 *            地图名称
	 * @param queryParam
	 *            sql查询参数
	 * @return 查询结果
	 * @throws MapException
	 *             地图异常
	 */
	private QueryResult queryMapBySql(String mapName,
			QueryParameterSet queryParam) throws MapException {
		// Rejects a null map name with MapException; an unknown map gives null instead of an
		// error.
		QueryResult queryResult = null;
		if (mapName == null) {
			logger.warn("mapName is null.");
			throw new MapException("mapName is null.");
		}

		com.torrerio.services.components.Map iMapEngine = this.getMap(mapName);
		if (iMapEngine != null) {
			queryResult = iMapEngine.queryBySQL(mapName, queryParam);
		}
		return queryResult;
	}

	/**
	 * 用于在指定幅度范围内进行属性查询
	 * <p>
	 * 
	 * @param mapName
	 *            查询的地图名称
	 * @param geometry
	 *            查询的几何对象
	 * @param distance
	 *            指定的范围
	 * @param queryParam
	 *            查询参数
	 * @return 查询结果
	 * @throws MapException
	 *             地图异常
	 */
	private QueryResult queryByDistance(String mapName, Geometry geometry,
			double distance, QueryParameterSet queryParam) throws MapException {
		// Same null checks as queryMapBySql; the distance is passed through unchanged to the map
		// engine.
		QueryResult queryResult = null;
		if (mapName == null) {
			logger.warn("mapName is null.");
			throw new MapException("mapName is null.");
		}

		com.torrerio.services.components.Map iMapEngine = this.getMap(mapName);
		if (iMapEngine != null) {
			queryResult = iMapEngine.queryByDistance(mapName, geometry,
					distance, queryParam);
		}
		return queryResult;
	}

	/**
	 * 几何要素获取
	 * 
	 * @param mapName
	 *            地图名称
	 * @param geo
	 *            几何对象
	 * @param mode
	 *            空间查询模式
	 * @param queryParam
	 *            查询参数
	 * @return 查询结果
	 * @throws MapException
	 *             地图异常
	 */
	private QueryResult queryByGeometry(String mapName, Geometry geo,
			SpatialQueryMode mode, QueryParameterSet queryParam)
			throws MapException {
		// Same null checks as the other query wrappers; mode is passed through as given.
		if (mapName == null) {
			logger.warn("mapName is null.");
			throw new MapException("mapName is null.");
		}
		com.torrerio.services.components.Map iMapEngine = this.getMap(mapName);
		QueryResult queryResult = null;
		if (iMapEngine != null) {
			queryResult = iMapEngine.queryByGeometry(mapName, geo,
					mode, queryParam);
		}
		return queryResult;
	}

	/**
	 * 获取分页所需的查询结果
	 * 
	 * @param result
	 *            查询的结果集合
	 * @param startRecordIndex
	 *            起始记录编号
	 * @param expectRecordCount
	 *            期望记录数目
	 * @return 分页的查询结果
	 */
	private QueryResult paginateResult(QueryResult result,
			int startRecordIndex, int expectRecordCount) {
		// Cuts a full result down to expectRecordCount features, starting at startRecordIndex,
		// across consecutive recordsets. For recordsets of 3 and 4 features with start 2 and count
		// 3, the first gives its last feature and the second its first two, three in total.
		QueryResult queryResult = null;
		// A null result, or an expected count of 0 or less, returns the input unchanged, so
		// requests that asked for all records are not paged.
		if (result == null || expectRecordCount <= 0) {
			return result;
		}
		queryResult = new QueryResult();
		int currentCount = 0;
		List<Recordset> list = new ArrayList<Recordset>();
		// 获取所需要的Recordset
		for (int i = 0; i < result.recordsets.length; i++) {
			Recordset temp = result.recordsets[i];
			if (temp == null || temp.features == null
					|| (result.recordsets[i].features.length <= 0)) {
				// 空的Recordset处于所需位置范围内时也加入结果
				if (currentCount >= startRecordIndex
						&& currentCount < startRecordIndex + expectRecordCount
						&& (result.recordsets[i].features == null || (result.recordsets[i].features.length == 0))) {
					list.add(result.recordsets[i]);
				}
				continue;
			}

			int featuresLen = temp.features.length;
			// Recordsets that end before the start position are skipped whole, and their size is
			// added to the running count.
			if (currentCount + featuresLen <= startRecordIndex) {
				currentCount += featuresLen;
				if (currentCount >= startRecordIndex
						&& currentCount < startRecordIndex + expectRecordCount
						&& (result.recordsets[i].features == null || (result.recordsets[i].features.length == 0))) {
					list.add(result.recordsets[i]);
				}
				continue;
			}

			// The copy shares dataset name and field metadata with the source recordset; only the
			// features array is new.
			Recordset tempRs = new Recordset();
			tempRs.datasetName = temp.datasetName;
			tempRs.fieldCaptions = temp.fieldCaptions;
			tempRs.fields = temp.fields;
			tempRs.fieldTypes = temp.fieldTypes;

			// Once past the start, the whole recordset is taken unless the window ends inside it.
			// In that case only its first start + count - currentCount features are taken and the
			// loop stops.
			if (currentCount > startRecordIndex) {
				if (currentCount + featuresLen - startRecordIndex > expectRecordCount) {
					// 结尾在当前Recordset中
					tempRs.features = new Feature[(-currentCount + expectRecordCount + startRecordIndex)];
					System.arraycopy(temp.features, 0, tempRs.features, 0,
							-currentCount + expectRecordCount + startRecordIndex);
					list.add(tempRs);
					break;
				}

				// 整个Recordset都在所需范围内
				tempRs.features = new Feature[featuresLen];
				System.arraycopy(temp.features, 0, tempRs.features, 0,
						featuresLen);
				list.add(tempRs);
				currentCount += featuresLen;
				continue;
			}

			// 1. currentCount <= startRecordIndex
			// 2. and currentCount + featuresLen > startRecordIndex
			if (currentCount + featuresLen - startRecordIndex > expectRecordCount) {
				// 起始和结尾都在当前Recordset中
				tempRs.features = new Feature[expectRecordCount];
				// The window lies entirely in this recordset, so expectRecordCount features are
				// copied from offset startRecordIndex - currentCount.
				System.arraycopy(temp.features, startRecordIndex - currentCount,
						tempRs.features, 0, expectRecordCount);
				list.add(tempRs);
				break;
			}
			// 起始在当前Recordset中间，结尾为当前Recordset的末尾
			tempRs.features = new Feature[(featuresLen - startRecordIndex + currentCount)];
			// The window starts inside this recordset and runs past its end, so everything from
			// the offset to its last feature is copied; 3 features with start 2 and currentCount 0
			// copy one.
			System.arraycopy(temp.features, startRecordIndex - currentCount,
					tempRs.features, 0, featuresLen - startRecordIndex
							+ currentCount);
			list.add(tempRs);
			currentCount += featuresLen;
		}
		// currentCount is reported as expectRecordCount even when fewer features remained, and
		// totalCount keeps the unpaged total.
		queryResult.currentCount = expectRecordCount;
		queryResult.totalCount = result.totalCount;
		queryResult.recordsets = list.toArray(new Recordset[list.size()]);
		return queryResult;
	}

	/**
	 * 从请求中获取pageNo
	 * 
	 * @param parameter
	 *            参数字符串
	 * @return pageNo，未指定时为0
	 */
	private int getPageNo(String parameter) {
		// Reads a number wrapped as [pageNo]n[/pageNo] anywhere in customParam, so
		// a[pageNo]3[/pageNo] gives 3. A missing node or missing tags give 0, and non-numeric text
		// throws NumberFormatException.
		String customParam = XMLTool.getNodeText(parameter,
				"customParam");

		int pageNo = 0;
		if (customParam != null) {
			int pageNoBeginIndex = customParam.indexOf("[pageNo]");
			int pageNoEndIndex = customParam.lastIndexOf("[/pageNo]");
			if (pageNoBeginIndex != -1 && pageNoEndIndex != -1) {
				String pageIndexStr = customParam.substring(
						pageNoBeginIndex + "[pageNo]".length(), pageNoEndIndex);
				if (pageIndexStr != null) {
					pageNo = Integer.parseInt(pageIndexStr);
				}
			}
		}

		return pageNo;
	}

	/**
	 * 添加地物实体
	 * 
	 * @param mapName
	 *            添加地图的名称
	 * @param parameter
	 *            参数字符串
	 * @return 编辑结果的JSON串
	 * @throws DataException
	 * @throws MapException
	 */
	private String addEntity(String mapName, String parameter)
			throws DataException, MapException {
		// layerName is expected as dataset@datasource, optionally followed by #suffix, so
		// Roads@World#2 gives dataset Roads and datasource World. Bad names and missing entities
		// return an empty string instead of throwing.
		String result = "";
		String datasetName = null;
		String datasourceName = null;
		// 提取图层名称
		String layerName = XMLTool.getNodeText(parameter,
				LAYER_NAME);
		if (layerName != null && layerName.length() > 0) {
			int atPos = layerName.indexOf('@');
			if (atPos != -1) {
				datasetName = layerName.substring(0, atPos);
				datasourceName = layerName.substring(atPos + 1);
				// 去掉数据源名称中#之后的部分
				if (datasourceName.indexOf('#') != -1) {
					datasourceName = datasourceName.substring(0, datasourceName
							.indexOf('#'));
				}
			} else {
				logger.warn("Parameter layerName is not the correct format.");
			}
		}
		if (datasourceName == null || datasourceName.length() <= 0
				|| datasetName == null || datasetName.length() <= 0) {
			// 不抛异常
			return result;
		}
		String entitiesStr = XMLTool.getNodeText(parameter,
				"entities");
		if (entitiesStr == null || entitiesStr.length() == 0) {
			logger.warn("Parameter entities can not be empty.");
			return result;
		}
		List<Feature> features = Business.getFeatures(entitiesStr);
		// Entities that cannot be parsed, or are empty, are reported as a failed EditResult JSON
		// rather than an exception.
		if (features == null || features.size() == 0) {
			// 参数entities为null
			EditResult editResult = new EditResult();
			editResult.succeed = false;
			editResult.message = "Parameter features is null or length is 0.";
			result = Business.getEditResultJson(editResult);
			return result;
		}
		EditResult editResult = null;
		// The Data component is chosen by datasource name; when none matches, the empty result is
		// returned.
		Data data = getData(datasourceName);
		if (data != null) {
			editResult = data.addFeatures(datasourceName, datasetName, features);
			result = Business.getEditResultJson(editResult);
			com.torrerio.services.components.Map map = getMap(mapName);
			// 高亮结果
			// 提取是否高亮显示查询结果参数
			String isNeedHighlight = XMLTool.getNodeText(parameter,
					NEED_HIGHLIGHT_PARAM);
			boolean isHighlightNeed = BOOL_TRUE
					.equalsIgnoreCase(isNeedHighlight);
			if (isHighlightNeed) {
				if (result != null) {
					// 如果编辑完成且需要高亮显示
					HighlightTarget target = new HighlightTarget();
					// Highlight targets for added features are stored under the fixed key
					// systrackinglayer, shared across maps and sessions, unlike the session-scoped
					// key used by highlightIds.
					target.geometryIDs = editResult.ids;
					TrackingLayer trackingLayer = (TrackingLayer) HandlerServlet.repository
							.get(TRACKING_LAYER_KEY);
					if (trackingLayer == null) {
						trackingLayer = map.getDefaultMapParameter(mapName).trackingLayer;
					}
					if (trackingLayer.highlightTargets == null) {
						trackingLayer.highlightTargets = new ArrayList<HighlightTarget>();
					}
					trackingLayer.highlightTargets.add(target);
					HandlerServlet.repository.save(TRACKING_LAYER_KEY,
							trackingLayer);
				}
			}
			if (editResult != null) {
				logger.debug("edit sucess");
				// The map cache is cleared over the changed bounds. padding is 0, so a box of
				// (0,0)-(10,5) is passed unchanged as (0,0)-(10,5).
				if (editResult.bounds != null) {
					// 清除地图缓存
					Rectangle2D b = editResult.bounds;
					double w, h;
					double padding = 0.0d;
					w = b.width();
					h = b.height();
					map.clearCache(new Rectangle2D(b.leftBottom.x - w * padding,
							b.leftBottom.y - h * padding, b.rightTop.x + w
									* padding, b.rightTop.y + h * padding));
					logger.debug("clear over");
				}
			}
		}
		return result;
	}

	/**
	 * 修改地物实体
	 * 
	 * @param mapName
	 *            修改地物实体的地图名称
	 * @param parameter
	 *            参数字符串
	 * @return 编辑结果的JSON串
	 */
	private String updateEntity(String mapName, String parameter) {
		// Same name parsing and quiet returns as addEntity, but exceptions from the Data lookup,
		// the update, the map lookup and cache clearing are all logged rather than thrown.
		String result = "";
		String datasetName = null;
		String datasourceName = null;
		// 提取图层名称
		String layerName = XMLTool.getNodeText(parameter,
				LAYER_NAME);
		if (layerName != null && layerName.length() > 0) {
			int atPos = layerName.indexOf('@');
			if (atPos != -1) {
				datasetName = layerName.substring(0, atPos);
				datasourceName = layerName.substring(atPos + 1);
				// 去掉数据源名称中#之后的部分
				if (datasourceName.indexOf('#') != -1) {
					datasourceName = datasourceName.substring(0, datasourceName
							.indexOf('#'));
				}
			} else {
				logger.warn("Parameter layerName is not the correct format.");
			}
		}
		if (datasourceName == null || datasourceName.length() <= 0
				|| datasetName == null || datasetName.length() <= 0) {
			// 不抛异常
			return result;
		}
		String entitiesStr = XMLTool.getNodeText(parameter,
				"entities");
		if (entitiesStr == null || entitiesStr.length() == 0) {
			logger.warn("Parameter entities can not be empty.");
			return result;
		}
		List<Feature> features = Business.getFeatures(entitiesStr);
		EditResult editResult = null;
		Data data = null;
		try {
			data = getData(datasourceName);
		} catch (Exception e) {
			logger.warn("Exception occurs when updateEntity:" + e.getMessage());
		}
		com.torrerio.services.components.Map map = null;
		MapParameter mapParameter = null;
		if (data != null) {
			try {
				editResult = data.updateFeatures(datasourceName, datasetName,
						features);
				result = Business.getEditResultJson(editResult);
				map = getMap(mapName);
				// The default map parameter supplies the tracking layer when the repository holds
				// none under the shared key.
				mapParameter = map.getDefaultMapParameter(mapName);
			} catch (Exception e) {
				logger.warn("Exception occurs when updateEntity:"
						+ e.getMessage());
			}
			// 提取是否高亮显示查询结果参数
			String isNeedHighlight = XMLTool.getNodeText(parameter,
					NEED_HIGHLIGHT_PARAM);
			boolean isHighlightNeed = BOOL_TRUE
					.equalsIgnoreCase(isNeedHighlight);
			if (isHighlightNeed) {
				if (result != null) {
					// 如果编辑完成且需要高亮显示
					HighlightTarget target = new HighlightTarget();
					target.geometryIDs = editResult.ids;
					TrackingLayer trackingLayer = (TrackingLayer) HandlerServlet.repository
							.get(TRACKING_LAYER_KEY);
					if (trackingLayer == null) {
						trackingLayer = mapParameter.trackingLayer;
					}
					if (trackingLayer.highlightTargets == null) {
						trackingLayer.highlightTargets = new ArrayList<HighlightTarget>();
					}
					trackingLayer.highlightTargets.add(target);
					
					HandlerServlet.repository.save(TRACKING_LAYER_KEY,
							trackingLayer);
				}
			}
			if (editResult != null) {
				logger.debug("edit sucess");
				if (editResult.bounds != null) {
					// 清除地图缓存
					try {
						// Here the cache is cleared with the edit bounds directly, without the
						// padded copy that addEntity and deleteEntity build.
						map.clearCache(editResult.bounds);
					} catch (Exception e) {
						logger.warn("Exception occurs when updateEntity:"
								+ e.getMessage());
					}
					logger.debug("clear over");
				}
			}
		}
		return result;
	}

	/**
	 * 删除地物实体
	 * <p>
	 * 
	 * @param mapName
	 *            删除地物实体的地图名称
	 * @param parameter
	 *            参数字符串
	 * @return 编辑结果的JSON串
	 */
	private String deleteEntity(String mapName, String parameter) {
		// Same name parsing as addEntity. A missing ids node is only logged, and the text is still
		// handed to Business.getIntArray; MapException and DataException are logged, and the
		// result built so far is returned.
		String result = "";
		String datasetName = null;
		String datasourceName = null;
		// 提取图层名称
		String layerName = XMLTool.getNodeText(parameter,
				LAYER_NAME);
		if (layerName != null && layerName.length() > 0) {
			int atPos = layerName.indexOf('@');
			if (atPos != -1) {
				datasetName = layerName.substring(0, atPos);
				datasourceName = layerName.substring(atPos + 1);
				// 去掉数据源名称中#之后的部分
				if (datasourceName.indexOf('#') != -1) {
					datasourceName = datasourceName.substring(0, datasourceName
							.indexOf('#'));
				}
			} else {
				logger.warn("Parameter layerName is not the correct format.");
			}
		}
		if (datasourceName == null || datasourceName.length() <= 0
				|| datasetName == null || datasetName.length() <= 0) {
			// 不抛异常
			return result;
		}
		String idsStr = XMLTool.getNodeText(parameter, "ids");
		if (idsStr == null || idsStr.length() == 0) {
			logger.warn("Parameter ids can not be empty.");
		}
		int[] idsInt = Business.getIntArray(idsStr);
		EditResult editResult = null;
		Data data = null;
		try {
			data = getData(datasourceName);
			if (data != null) {
				editResult = data.deleteFeatures(datasourceName, datasetName,
						idsInt);
				result = Business.getEditResultJson(editResult);
				com.torrerio.services.components.Map map = getMap(mapName);
				if (editResult != null) {
					logger.debug("edit sucess");
					if (editResult.bounds != null) {
						// 清除地图缓存
						Rectangle2D b = editResult.bounds;
						double w, h;
						double padding = 0.0d;
						w = b.width();
						h = b.height();
						map.clearCache(new Rectangle2D(b.leftBottom.x - w
								* padding, b.leftBottom.y - h * padding,
								b.rightTop.x + w * padding, b.rightTop.y + h
										* padding));
						logger.debug("clear over");
					}
				}
			}
		} catch (MapException e) {
			logger.warn("Exception occurs when deleteEntity:" + e.getMessage());
		} catch (DataException e) {
			logger.warn("Exception occurs when deleteEntity:" + e.getMessage());
		}
		return result;
	}

	/**
	 * 获取地物实体
	 * 
	 * @param parameter
	 *            参数字符串
	 * @return 地物实体的JSON串
	 * @throws MapException
	 */
	private String getEntity(String mapName, String parameter)
			throws MapException {
		Feature feature = null;

		// layerName
		String layerNameStr = XMLTool.getNodeText(parameter,
				LAYER_NAME);
		// layerName is required, and id must parse with Integer.parseInt; -1 is rejected
		// explicitly.
		if (layerNameStr == null || layerNameStr.length() == 0) {
			throw new IllegalArgumentException("Parameter layerName('"
					+ layerNameStr + ILLEGAL_IN_SUFFIX + "getEntity.");
		} // id
		String idStr = XMLTool.getNodeText(parameter, "id");
		int id = Integer.parseInt(idStr);
		if (id == -1) {
			throw new IllegalArgumentException("Parameter id('" + idStr
					+ "') is illegal in getEntity.");
		}

		// getFeatures
		Feature[] features = getFeatures(mapName, layerNameStr,
				new int[] { id });

		// parse Feature
		if (features != null && features.length > 0) {
			// Only the first returned feature is used; when none is found, feature stays null for
			// getEntityJson.
			feature = features[0];
		}
		String isNeedHighlight = XMLTool.getNodeText(parameter,
				NEED_HIGHLIGHT_PARAM);
		boolean isHighlightNeed = BOOL_TRUE
				.equalsIgnoreCase(isNeedHighlight);
		if (isHighlightNeed) {
			// The feature's geometry is highlighted only when it exists and needHighlight is true.
			if (feature != null && feature.geometry != null) {
				// 高亮几何对象
				List<Geometry> geoList = new ArrayList<Geometry>();
				geoList.add(feature.geometry);
				highlightGeometries(mapName, geoList, null);
			}
		}
		return Business.getEntityJson(feature);
	}

	/**
	 * 获取要素
	 * <p>
	 * 
	 * @param mapName
	 *            地图名称
	 * @param layerName
	 *            获取要素所在的图层名称
	 * @param ids
	 *            要素的id标识
	 * @return 要素数组
	 */
	private Feature[] getFeatures(String mapName, String layerName, int[] ids) {
		// Query errors are logged and give null. Otherwise the features of the first recordset are
		// copied into a new array, and an empty result gives null.
		Feature[] features = null;
		QueryResult eResult = null;
		try {
			eResult = queryByIds(mapName, ids, layerName);
		} catch (Exception e) {
			logger.warn("Exception occurs when getEntities:" + e.getMessage());
		}
		// get entities
		if (null == eResult || eResult.recordsets == null
				|| eResult.recordsets.length <= 0) {
			return features;
		}
		Recordset rs = eResult.recordsets[0];
		if (rs.features == null || rs.features.length <= 0) {
			return features;
		}
		features = new Feature[rs.features.length];
		System.arraycopy(rs.features, 0, features, 0, rs.features.length);
		return features;
	}

	/**
	 * 根据id标识查询图层
	 * 
	 * @param mapName
	 *            查询地图的名称
	 * @param ids
	 *            查询参数选项的id标识
	 * @param layerName
	 *            图层名称
	 * @return 查询结果集合
	 * @throws MapException
	 *             地图异常
	 */
	private QueryResult queryByIds(String mapName, int[] ids, String layerName)
			throws MapException {
		// Empty ids or an empty layerName throw first, so ids[i] below is always valid.
		if (ids == null || ids.length == 0) {
			throw new IllegalArgumentException(
					"Argument ids can not be empty.");
		}
		if (layerName == null || layerName.length() == 0) {
			throw new IllegalArgumentException(
					"Argument layerName can not be empty.");
		}
		QueryResult result = null;
		QueryParameterSet queryParams = new QueryParameterSet();
		queryParams.queryParams = new QueryParameter[1];
		QueryParameter tempQueryParam = new QueryParameter();
		tempQueryParam.name = layerName;
		StringBuffer temp = new StringBuffer("smid in(");

		int i = 0;
		// Builds a filter such as smid in(1,2,3): every id except the last is followed by a comma,
		// then the last id and the closing bracket are added.
		while (i < ids.length - 1) {
			temp.append(ids[i++]);
			temp.append(",");
		}
		temp.append(ids[i]);
		temp.append(")");
		tempQueryParam.attributeFilter = temp.toString();
		queryParams.queryParams[0] = tempQueryParam;
		queryParams.queryOption = QueryOption.ATTRIBUTEANDGEOMETRY;
		result = queryMapBySql(mapName, queryParams);
		return result;
	}

	/**
	 * 添加专题图层
	 * 
	 * @param mapName
	 *            添加地图的名称
	 * @param parameter
	 *            参数字符串
	 * @return 图层标题与图层集合hashcode的组合字符串
	 * @throws MapException
	 *             地图异常
	 */
	private String addTheme(String mapName, String parameter)
			throws MapException {
		// Returns the encoded text caption,key, such as Roads@World#4,12345678, or an encoded
		// empty string when the map is unknown or the add fails.
		String resultName = "";

		// layerName
		String layerName = XMLTool.getNodeText(parameter,
				LAYER_NAME);
		if (layerName == null || layerName.length() == 0) {
			throw new IllegalArgumentException(
					"Argument layerName must be specified.");
		}

		// themeType
		String themeTypeStr = XMLTool.getNodeText(parameter,
				"themeType");
		if (themeTypeStr == null || themeTypeStr.length() == 0) {
			throw new IllegalArgumentException(
					"Argument themeType must be specified.");
		}

		// theme
		String theme = XMLTool.getNodeText(parameter,
				"theme");
		if (theme == null || theme.length() == 0) {
			throw new IllegalArgumentException(
					"Argument theme must be specified.");
		}

		// joinItems
		String joinItemsStr = XMLTool.getNodeText(parameter,
				"joinItems");
		JoinItem[] joinItems = null;
		if (joinItemsStr != null) {
			joinItems = Business.getJoinItems(joinItemsStr);
		}

		// themeType is parsed with Integer.parseInt and mapped to a theme class name, which
		// Business uses to build the Theme from its text.
		Theme themeObj = Business.getTheme(theme, Business
				.getThemeClassName(Integer.parseInt(themeTypeStr)));
		// layerName is expected as dataset@datasource; the two parts fill the theme layer's
		// dataset info.
		String[] names = layerName.split("@");
		String datasetName = names[0];
		String datasourceName = names[1];
		DatasetVectorInfo dataset = new DatasetVectorInfo();
		dataset.dataSourceName = datasourceName;
		dataset.name = datasetName;
		UGCThemeLayer themeLayer = new UGCThemeLayer();
		themeLayer.datasetInfo = dataset;
		themeLayer.theme = themeObj;
		// 显示在地图图层列表中
		themeLayer.visible = true;
		com.torrerio.services.components.Map map = getMap(mapName);
		if (map == null) {
			return Business.encode(resultName);
		}

		// The session copy is extended, so theme layers added earlier in the session stay in
		// place.
		MapParameter mapParameter = getMapParameter(mapName, map, session);
		// 添加进mapParameter中
		Layer parentLayer = mapParameter.layers.get(0);
		// index -1 puts the layer at the top, position 0. An index beyond the sub-layer count is
		// clamped to that count, which appends the layer at the end.
		int index = Tool.parseInt(XMLTool.getNodeText(parameter,
				"index"));
		if (index == -1) {
			// 默认放在地图图层列表的最上层
			index = 0;
		} else if (index > parentLayer.subLayers.size()) {
			index = parentLayer.subLayers.size();
		}

		boolean isAdded = false;
		if (parentLayer != null) {
			LayerCollection layers = parentLayer.subLayers;
			// If the top sub-layer is a theme layer captioned, for example, Roads@World#3, the new
			// caption is the new layerName followed by #4. Non-numeric text after the first #
			// restarts the count at 1, and without such a top layer the caption becomes
			// layerName#1.
			if (layers.get(0) instanceof UGCThemeLayer
					&& layers.get(0).caption.contains("#")) {
				// 标题序号在最上层专题图层序号的基础上加1
				int hashPos = layers.get(0).caption.indexOf('#');
				int captionIndex;
				try {
					captionIndex = Integer.parseInt(layers.get(0).caption
							.substring(hashPos + 1)) + 1;
				} catch (Exception e) {
					captionIndex = 1;
				}
				themeLayer.caption = layerName + "#" + captionIndex;
			}
			if (themeLayer.caption == null || "".equals(themeLayer.caption)) {
				themeLayer.caption = layerName + "#1";
			}
			if (joinItems != null) {
				themeLayer.joinItems = joinItems;
			}
			// LayerCollection.add reports whether the layer went in; only then are the repository,
			// the refreshed parameter and the session updated.
			isAdded = parentLayer.subLayers.add(index, themeLayer);
		}
		if (isAdded) {
			// 1.将图层集合存放服务器端，以便更新图层时使用。
			String layerHashcode = String.valueOf(parentLayer.hashCode());
			HandlerServlet.repository.save(layerHashcode, mapParameter.layers);
			// 2.保存到session中
			boolean acqImg = mapParameter.returnImage;

			mapParameter.returnImage = false;
			ImageOutputOption option = new ImageOutputOption();
			mapParameter.viewBounds = mapParameter.bounds;
			mapParameter.rectifyType = RectifyType.BYVIEWBOUNDS;
			MapImage mapImg = map.getMapImage(mapParameter, option);
			mapParameter = mapImg.mapParam;
			mapParameter.returnImage = acqImg;
			// The caption is read back from the returned parameter at the insertion index.
			resultName = mapParameter.layers.get(0).subLayers.get(index).caption
					+ ",";
			resultName += layerHashcode;
			saveMapParameter(mapName, mapParameter, session);
		}
		return Business.encode(resultName);
	}

	/**
	 * 移除地图图层
	 * 
	 * @param mapName
	 *            移除地图的名称
	 * @param parameter
	 *            参数字符串
	 * @return 图层集合的hashcode
	 * @throws MapException
	 *             地图异常
	 */
	private String removeSuperMapLayer(String mapName, String parameter)
			throws MapException {
		// Removes one sub-layer and returns the encoded repository key of the updated layer
		// collection; an unknown map returns an encoded empty string.
		String resultKey = "";
		UGCLayer ugcLayer = null;
		Layer layer = null;
		String caption = XMLTool.getNodeText(parameter,
				LAYER_NAME);
		if (caption == null || caption.equals("")) {
			throw new IllegalArgumentException("caption cannot empty!");
		}

		com.torrerio.services.components.Map map = getMap(mapName);
		if (map == null) {
			return Business.encode(resultKey);
		}

		MapParameter mapParameter = getMapParameter(mapName, map, session);
		// 已添加到图层中，可以删除
		LayerCollection layers = mapParameter.layers.get(0).subLayers;
		// When both the requested text and a layer's caption contain #, captions are compared;
		// otherwise the request is compared with layer names. No match throws.
		for (int i = 0; i < layers.size(); i++) {
			if (caption.indexOf('#') != -1
					&& layers.get(i).caption.indexOf('#') != -1) {
				if (layers.get(i).caption.equals(caption)) {
					ugcLayer = (UGCLayer) layers.get(i);
					break;
				}
			} else {
				if (layers.get(i).name.equals(caption)) {
					ugcLayer = (UGCLayer) layers.get(i);
					break;
				}
			}
		}
		if (ugcLayer == null) {
			throw new IllegalArgumentException("layerName error!");
		}

		layer = layers.get(ugcLayer.name);

		if (layer != null) {
			// The key here is the hashCode of the whole layers collection, not of the parent layer
			// as in addTheme and overlayAnalyst.
			if (layers.remove(layer.name)) {
				resultKey = String.valueOf(mapParameter.layers.hashCode());
				HandlerServlet.repository.save(resultKey, mapParameter.layers);
				boolean acqImg = mapParameter.returnImage;
				mapParameter.returnImage = false;
				// As in addTheme, a map image call with image output off refreshes the
				// MapParameter before it is saved to the session.
				MapImage mapImg = map.getMapImage(mapParameter,
						new ImageOutputOption());
				mapParameter = mapImg.mapParam;
				mapParameter.returnImage = acqImg;
				saveMapParameter(mapName, mapParameter, session);
			}
		} else {
			throw new IllegalArgumentException("layerName error!");
		}

		return Business.encode(resultKey);
	}

	/**
	 * 移除多个单图层
	 * 
	 * @param mapName
	 *            地图名
	 * @param parameter
	 *            参数
	 * @return 图层集合的hashcode
	 * @throws MapException
	 *             地图异常
	 */
	private String removeSuperMapLayers(String mapName, String parameter)
			throws MapException {
		String resultKey = "";
		String captions = XMLTool.getNodeText(parameter,
				"layerNames");
		// Names come from Business.getLayerNames; when there are none, nothing is removed and an
		// encoded empty string is returned.
		String[] captionArray = Business.getLayerNames(captions);
		if (captionArray == null || captionArray.length <= 0) {
			return Business.encode(resultKey);
		}
		com.torrerio.services.components.Map map = getMap(mapName);
		if (map == null) {
			return Business.encode(resultKey);
		}
		Layer layer = null;
		MapParameter mapParameter = getMapParameter(mapName, map, session);
		// 已添加到图层中，可以删除
		LayerCollection layers = mapParameter.layers.get(0).subLayers;
		// Each name is matched as in removeSuperMapLayer and removed in turn. An unmatched name
		// throws before the repository and session saves below, though earlier removals have
		// already changed this MapParameter's collection.
		for (int j = 0; j < captionArray.length; j++) {
			UGCLayer ugcLayer = null;
			for (int i = 0; i < layers.size(); i++) {
				if (captionArray[j].indexOf('#') != -1
						&& layers.get(i).caption.indexOf('#') != -1) {
					if (layers.get(i).caption.equals(captionArray[j])) {
						ugcLayer = (UGCLayer) layers.get(i);
						break;
					}
				} else {
					if (layers.get(i).name.equals(captionArray[j])) {
						ugcLayer = (UGCLayer) layers.get(i);
						break;
					}
				}
			}
			if (ugcLayer == null) {
				throw new IllegalArgumentException("layerName error!");
			}
			layer = layers.get(ugcLayer.name);

			if (layer != null) {
				layers.remove(layer.name);
			} else {
				throw new IllegalArgumentException("layer does not exist!");
			}
		}
		// One repository key and one image refresh cover all the removals.
		resultKey = String.valueOf(mapParameter.layers.hashCode());
		HandlerServlet.repository.save(resultKey, mapParameter.layers);
		boolean acqImg = mapParameter.returnImage;
		mapParameter.returnImage = false;
		MapImage mapImg = map.getMapImage(mapParameter,
				new ImageOutputOption());
		mapParameter = mapImg.mapParam;
		mapParameter.returnImage = acqImg;
		saveMapParameter(mapName, mapParameter, session);
		return Business.encode(resultKey);
	}

	/**
	 * 最佳路径分析
	 * 
	 * @param mapName
	 *            地图名称
	 * @param parameter
	 *            请求参数
	 * @return 最佳路径json字符串
	 * @throws MapException
	 *             地图异常
	 */
	private String findPath(String mapName, String parameter)
			throws MapException {
		// Finds the best path through a network. A missing networkSetting or pathParam throws,
		// while an unresolved network name or analyst returns null and an empty response.
		String jsonStr = null;
		Paths paths = null;
		// 1.获取路径分析的网络数据名称
		String networkSetting = XMLTool.getNodeText(parameter,
				NETWORK_SETTING);
		if (networkSetting == null || (networkSetting.length() == 0)) {
			throw new IllegalArgumentException("parameter networkSetting is null");
		}
		// The network data name inside networkSetting also selects the TransportationAnalyst that
		// serves it.
		String networkDataName = Business.getNetworkDataName(networkSetting);
		if (networkDataName == null || (networkDataName.length() <= 0)) {
			return jsonStr;
		}
		// 获取TransportationAnalyst
		TransportationAnalyst analyst = getTransportationAnalyst(networkDataName);
		if (analyst == null) {
			return jsonStr;
		}
		// 2.获取路径分析参数
		String pathParam = XMLTool.getNodeText(parameter,
				"pathParam");
		if ((pathParam == null) || (pathParam.length() <= 0)) {
			throw new IllegalArgumentException("parameter pathParam is null");
		}
		// 获取TransportationAnalystParameter对象
		TransportationAnalystParameter param = Business
				.getPathParameter(networkSetting, pathParam);
		// 获取是否按最少弧段数分析参数
		boolean hasLeastEdgeCount = Business.getHasLeastEdgeCount(pathParam);
		// 是否需要高亮
		String needHighlight = XMLTool.getNodeText(parameter,
				NEED_HIGHLIGHT_PARAM);
		boolean isHighlight = needHighlight != null && BOOL_TRUE.equalsIgnoreCase(needHighlight.trim());
		if (isHighlight) {
			// Highlighting needs the route geometry, so returnRoutes is forced on for the
			// analysis. The routes are removed again afterwards when the client had not asked for
			// them.
			boolean isReturnRoutes = param.resultSetting.returnRoutes;
			if (!isReturnRoutes) {
				// 为了高亮设置改为true
				param.resultSetting.returnRoutes = true;
			}
			// 判断查询方式
			Point2D[] points = Business.getFindPathPoints(pathParam);
			// Points take precedence; without them, the path is found between node IDs taken from
			// pathParam.
			if (points != null && points.length > 0) {
				paths = analyst.findPath(points,
						hasLeastEdgeCount, networkDataName, param);
			} else {
				paths = analyst.findPath(Business
						.getFindPathNodeIDs(pathParam), hasLeastEdgeCount,
						networkDataName, param);
			}
			// 高亮线几何
			if (paths != null && paths.size() > 0) {
				List<Geometry> geoList = new ArrayList<Geometry>();
				for (int index = 0; index < paths.size(); index++) {
					Geometry temp = new Geometry();
					// Each route is wrapped as a LINEM geometry carrying its id, parts, points and
					// style.
					temp.id = paths.get(index).route.id;
					temp.parts = paths.get(index).route.parts;
					temp.points = paths.get(index).route.points;
					temp.type = GeometryType.LINEM;
					temp.style = paths.get(index).route.style;
					geoList.add(temp);
				}
				highlightGeometries(mapName, geoList, null);
			}
			// 恢复原有返回线几何状态
			if (!isReturnRoutes) {
				for (int index = 0; index < paths.size(); index++) {
					paths.get(index).route = null;
				}
			}
		} else {
			// 不需要高亮
			// 判断查询方式
			Point2D[] points = Business.getFindPathPoints(pathParam);
			if (points != null && points.length > 0) {
				// 通过点进行查询
				paths = analyst.findPath(points, hasLeastEdgeCount,
						networkDataName, param);
			} else {
				// 通过点id进行查询
				paths = analyst.findPath(Business
						.getFindPathNodeIDs(pathParam), hasLeastEdgeCount,
						networkDataName, param);
			}
		}
		// 3.返回查询结果
		if (paths == null || paths.size() <= 0) {
			// A null or empty path list is an error.
			throw new IllegalArgumentException(ANALYST_RESULT_NULL_MESSAGE);
		}
		jsonStr = Business.getPathResultJson(paths);
		return jsonStr;
	}

	/**
	 * 旅行商分析
	 * 
	 * @param mapName
	 *            地图名称
	 * @param parameter
	 *            请求参数
	 * @return 旅行商json串
	 * @throws MapException
	 *             地图异常
	 */
	private String findTSPPath(String mapName, String parameter)
			throws MapException {
		// Travelling-salesman path. Unlike findPath, a missing network name throws, pathParam is
		// not checked, and routes without points are not highlighted; an empty result is still
		// returned as JSON, and only null throws.
		String jsonStr = null;
		TSPPaths paths = null;
		// 1.获取路径分析的网络数据名称
		String networkSetting = XMLTool.getNodeText(parameter,
				NETWORK_SETTING);
		if (networkSetting == null || (networkSetting.length() <= 0)) {
			throw new IllegalArgumentException(
					"parameter networkModelSetting is null");
		}
		String networkDataName = Business.getNetworkDataName(networkSetting);
		if (networkDataName == null || (networkDataName.length() <= 0)) {
			throw new IllegalArgumentException(
					"parameter networkDataName is null");
		}
		// 获取TransportationAnalyst
		TransportationAnalyst analyst = getTransportationAnalyst(networkDataName);
		if (analyst == null) {
			return jsonStr;
		}
		// 2.获取路径分析参数
		String pathParam = XMLTool.getNodeText(parameter,
				"tspPathParam");
		// 获取TransportationAnalystParameter对象
		TransportationAnalystParameter param = Business.getTSPParameter(
				networkSetting, pathParam);
		// 获取是否指定终点
		boolean isEndNodeAssigned = Business.getEndNodeAssigned(pathParam);
		// 是否需要高亮
		String needHighlight = XMLTool.getNodeText(parameter,
				NEED_HIGHLIGHT_PARAM);
		boolean isHighlight = needHighlight != null && BOOL_TRUE.equalsIgnoreCase(needHighlight.trim());
		if (isHighlight) {
			boolean isReturnRoutes = param.resultSetting.returnRoutes;
			if (!isReturnRoutes) {
				// 为了高亮设置改为true
				param.resultSetting.returnRoutes = true;
			}
			Point2D[] points = Business.getFindTSPPathPoints(pathParam);
			if (points != null && points.length > 0) {
				// 判断查询方式
				paths = analyst.findTSPPath(points,
						isEndNodeAssigned, networkDataName, param);
			} else {
				paths = analyst.findTSPPath(Business
						.getFindTSPPathNodeIDs(pathParam), isEndNodeAssigned,
						networkDataName, param);
			}
			// 高亮线几何
			if (paths != null && paths.size() > 0) {
				List<Geometry> geoList = new ArrayList<Geometry>();
				for (int index = 0; index < paths.size(); index++) {
					if (paths.get(index).route != null
							&& paths.get(index).route.points.length > 0) {
						Geometry temp = new Geometry();
						temp.id = paths.get(index).route.id;
						temp.parts = paths.get(index).route.parts;
						temp.points = paths.get(index).route.points;
						temp.type = GeometryType.LINEM;
						temp.style = paths.get(index).route.style;
						geoList.add(temp);
					}
				}
				highlightGeometries(mapName, geoList, null);
			}
			// 恢复原有返回线几何状态
			if (!isReturnRoutes) {
				for (int index = 0; index < paths.size(); index++) {
					paths.get(index).route = null;
				}
			}
		} else {
			// 不需要高亮
			Point2D[] points = Business.getFindTSPPathPoints(pathParam);
			if (points != null && points.length > 0) {
				paths = analyst.findTSPPath(points, isEndNodeAssigned,
						networkDataName, param);
			} else {
				paths = analyst.findTSPPath(Business
						.getFindTSPPathNodeIDs(pathParam), isEndNodeAssigned,
						networkDataName, param);
			}
		}

		// 3.返回结果
		if (paths == null) {
			throw new IllegalArgumentException(ANALYST_RESULT_NULL_MESSAGE);
		}
		jsonStr = Business.getTSPResultJson(paths);
		return jsonStr;
	}

	/**
	 * 最近设施查询
	 * 
	 * @param mapName
	 *            地图名称
	 * @param parameter
	 *            请求参数
	 * @return 最近设施的json串
	 * @throws MapException
	 */
	private String closestFacility(String mapName, String parameter)
			throws MapException {
		// Closest facility: a missing networkSetting quietly returns null, while a missing network
		// name or proximityParam throws.
		String jsonStr = null;
		ClosestFacilityPaths<?> paths = null;
		// 1.获取路径分析的网络数据名称
		String networkSetting = XMLTool.getNodeText(parameter,
				NETWORK_SETTING);
		if (networkSetting == null || networkSetting.length() <= 0) {
			return jsonStr;
		}
		String networkDataName = Business.getNetworkDataName(networkSetting);
		if (networkDataName == null || (networkDataName.length() <= 0)) {
			throw new IllegalArgumentException("networkDataName is null");
		}
		// 获取TransportationAnalyst
		TransportationAnalyst analyst = getTransportationAnalyst(networkDataName);
		if (analyst == null) {
			return jsonStr;
		}
		// 2.获取最近设施分析参数
		String proximityParam = XMLTool.getNodeText(parameter,
				"proximityParam");
		if ((proximityParam == null) || (proximityParam.length() <= 0)) {
			throw new IllegalArgumentException("parameter proximityParam is null");
		}
		// 获取TransportationAnalystParameter对象
		TransportationAnalystParameter param = Business.getClosestfacilityParameter(
				networkSetting, proximityParam);
		// 获取返回的最近设施的个数
		int expectFacilityCount = Business
				.getexpectFacilityCount(proximityParam);
		// 获取是否从事件点到设施点
		boolean fromEvent = Business.getFromEvent(proximityParam);
		// 获取最大设施权值
		double maxWeight = Business.getMaxWeight(proximityParam);
		// 是否高亮完整线几何
		String needHighlight = XMLTool.getNodeText(parameter,
				NEED_HIGHLIGHT_PARAM);
		boolean isHighlight = needHighlight != null && BOOL_TRUE.equalsIgnoreCase(needHighlight.trim());
		if (isHighlight) {
			// 要返回的完整的线几何来进行高亮显示
			boolean isReturnRoutes = param.resultSetting.returnRoutes;
			if (!isReturnRoutes) {
				// 为了高亮设置改为true
				param.resultSetting.returnRoutes = true;
			}

			// With facility points, an eventPoint is needed: in highlight mode its absence is only
			// logged and leaves paths null, so the final check throws, while in plain mode it
			// throws at once. With node IDs, a missing eventID also leaves paths null.
			Point2D[] points = Business.getFacilityPoints(proximityParam);
			// 判断查询方式
			if (points != null && points.length > 0) {
				// 判断是否指定了事件点
				String point = XMLTool.getNodeText(parameter,
						"eventPoint");
				Point2D eventPoint = Business.getPoint2D(point);
				if (point == null || point.length() <= 0) {
					logger.warn("parameter eventPoint is null");
				} else {
					paths = analyst.findClosestFacility(points,
							eventPoint, expectFacilityCount, fromEvent,
							maxWeight, networkDataName, param);
				}

			} else {
				int[] facilityIDs = Business.getFacilityNodeIDs(proximityParam);
				String id = XMLTool.getNodeText(parameter,
						"eventID");
				if (id != null && id.length() > 0) {
					paths = analyst.findClosestFacility(facilityIDs,
							Integer.parseInt(id), expectFacilityCount,
							fromEvent, maxWeight, networkDataName, param);
				}
			}
			// Routes are stripped again only inside this branch, that is, only when the analysis
			// returned paths.
			if (paths != null && paths.size() > 0) {
				// 高亮线几何
				List<Geometry> geoList = new ArrayList<Geometry>();
				for (int index = 0; index < paths.size(); index++) {
					if (paths.get(index).route != null
							&& paths.get(index).route.points.length > 0) {
						Geometry temp = new Geometry();
						temp.id = paths.get(index).route.id;
						temp.parts = paths.get(index).route.parts;
						temp.points = paths.get(index).route.points;
						temp.type = GeometryType.LINEM;
						temp.style = paths.get(index).route.style;
						geoList.add(temp);
					}
				}
				highlightGeometries(mapName, geoList, null);
				// 恢复路径分析的状态
				if (!isReturnRoutes) {
					for (int index = 0; index < paths.size(); index++) {
						paths.get(index).route = null;
					}
				}
			}
		} else {
			// 不要求突出显示地物
			// 判断查询方式
			Point2D[] points = Business.getFacilityPoints(proximityParam);
			if (points != null && points.length > 0) {
				// 判断是否指定了事件点
				String point = XMLTool.getNodeText(parameter,
						"eventPoint");
				Point2D eventPoint = Business.getPoint2D(point);
				if (point == null || point.length() <= 0) {
					throw new IllegalArgumentException("parameter eventPoint is null");
				}
				paths = analyst.findClosestFacility(points, eventPoint,
						expectFacilityCount, fromEvent, maxWeight,
						networkDataName, param);
			} else {
				int[] facilityIDs = Business.getFacilityNodeIDs(proximityParam);
				String id = XMLTool.getNodeText(parameter,
						"eventID");
				if (id != null && id.length() > 0) {
					paths = analyst.findClosestFacility(facilityIDs, Integer
							.parseInt(id), expectFacilityCount, fromEvent,
							maxWeight, networkDataName, param);
				}
			}
		}
		// 3.封装查询结果
		if (paths == null) {
			// Every earlier path that left paths null ends in this exception.
			throw new IllegalArgumentException(ANALYST_RESULT_NULL_MESSAGE);
		}
		jsonStr = Business.getClosestFacilityPathsJson(paths);
		return jsonStr;
	}

	/**
	 * 查询服务区
	 * <p>
	 * 
	 * @param mapName
	 *            地图名称
	 * @param parameter
	 *            参数字符串
	 * @return 服务区的json串
	 * @throws MapException
	 */
	private String serviceArea(String mapName, String parameter)
			throws MapException {
		// Service areas come in two shapes: areaResult for centre points and pointResultArray for
		// centre node IDs. Only the point form is highlighted.
		String jsonStr = null;
		ServiceAreaResults<?> areaResult = null;
		ServiceAreaResults<?> pointResultArray = null;
		// 1.获取路径分析的网络数据名称
		String networkSetting = XMLTool.getNodeText(parameter,
				NETWORK_SETTING);
		if (networkSetting == null || networkSetting.length() == 0) {
			throw new IllegalArgumentException("parameter networkSetting is null");
		}
		String networkDataName = Business.getNetworkDataName(networkSetting);
		if (networkDataName == null || networkDataName.length() <= 0) {
			return jsonStr;
		}
		// 获取TransportationAnalyst
		TransportationAnalyst analyst = getTransportationAnalyst(networkDataName);
		if (analyst == null) {
			return jsonStr;
		}

		// 2.获取查询服务区参数
		String serviceParam = XMLTool.getNodeText(parameter,
				"serviceAreaParam");
		if ((serviceParam == null) || (serviceParam.length() <= 0)) {
			throw new IllegalArgumentException("parameter pathParam is null");
		}
		// 获取TransportationAnalystParameter对象
		TransportationAnalystParameter param = Business.getServiceAreaParameter(
				networkSetting, serviceParam);
		// 获取权值
		double[] weights = Business.getServiceAreaWeights(serviceParam);
		// 是否由中心点向外查找
		boolean fromCenter = Business.getServiceAreaFromCenter(serviceParam);
		// 是否相互排斥
		boolean isMutuallyExclusive = Business
				.getServiceAreaCenterMutuallyExclusive(serviceParam);
		// 是否需要高亮线几何
		String needHighlight = XMLTool.getNodeText(parameter,
				NEED_HIGHLIGHT_PARAM);
		boolean isHighlight = needHighlight != null && BOOL_TRUE.equalsIgnoreCase(needHighlight.trim());
		if (isHighlight) {
			// 要返回的完整的线几何来进行高亮显示
			boolean isReturnRoutes = param.resultSetting.returnRoutes;
			if (!isReturnRoutes) {
				// 为了高亮设置改为true
				param.resultSetting.returnRoutes = true;
			}
			// Centre points take precedence over centre IDs.
			Point2D[] points = Business.getCenterPoints(serviceParam);
			if (points != null && points.length > 0) {
				areaResult = analyst.findServiceArea(points,
						weights, fromCenter, isMutuallyExclusive, networkDataName, param);
			} else {
				pointResultArray = analyst.findServiceArea(
						Business.getServiceAreaCenterIDs(serviceParam),
						weights, fromCenter, isMutuallyExclusive,
						networkDataName, param);
			}
			// 高亮线几何
			if (areaResult != null && areaResult.size() > 0) {
				// 高亮显示返回的地物
				List<Geometry> geoList = new ArrayList<Geometry>();
				// Every route of every area is highlighted as LINEM, and the routes are nulled
				// afterwards when the client had not asked for them.
				for (int index = 0; index < areaResult.size(); index++) {
					if (areaResult.get(index).routes != null
							&& areaResult.get(index).routes.length > 0) {
						for (int index2 = 0; index2 < areaResult.get(index).routes.length; index2++) {
							Geometry temp = new Geometry();
							temp.id = areaResult.get(index).routes[index2].id;
							temp.parts = areaResult.get(index).routes[index2].parts;
							temp.points = areaResult.get(index).routes[index2].points;
							temp.type = GeometryType.LINEM;
							temp.style = areaResult.get(index).routes[index2].style;
							geoList.add(temp);
						}
					}
				}
				highlightGeometries(mapName, geoList, null);
				if (!isReturnRoutes) {
					// 恢复原有返回线几何状态
					for (int index = 0; index < areaResult.size(); index++) {
						areaResult.get(index).routes = null;
					}
				}
			}
		} else {
			Point2D[] points = Business.getCenterPoints(serviceParam);
			if (points != null && points.length > 0) {
				areaResult = analyst.findServiceArea(points, weights,
						fromCenter, isMutuallyExclusive, networkDataName, param);
			} else {
				pointResultArray = analyst.findServiceArea(Business
						.getServiceAreaCenterIDs(serviceParam), weights,
						fromCenter, isMutuallyExclusive, networkDataName, param);
			}
		}

		// 封装返回数据
		if (areaResult != null && areaResult.size() > 0) {
			// Point results are preferred, then ID results. When neither has entries, the last
			// branch always throws, since jsonStr is still null there.
			jsonStr = Business.getServiceAreaResultsPointsJson(areaResult);
		} else if (pointResultArray != null && pointResultArray.size() > 0) {
			jsonStr = Business.getServiceAreaResultsIDsJson(pointResultArray);
		} else if (jsonStr == null || (jsonStr.length() <= 0)) {
			throw new IllegalArgumentException(ANALYST_RESULT_NULL_MESSAGE);
		}

		return jsonStr;
	}

	/**
	 * 空间分析提取等值面和等值线
	 * 
	 * @param mapName
	 *            加载地图名称
	 * @param interfaceName
	 *            接口名称
	 * @param parameter
	 *            参数字符串
	 * @param isIsoline
	 *            判别接口方法是否为提取等值线
	 * @return 提取结果信息的json结构
	 * @throws MapException
	 */
	public String extract(String mapName, String interfaceName,
			String parameter, boolean isIsoline) throws MapException {
		// Extracts isolines or isoregions into a result dataset and adds it to the session's map
		// as a vector layer. Returns the encoded text name@source,key, JSON with message 0 when
		// the map is unknown, or the analyst's raw failure message.
		String resultKey = "";
		String surfaceExtractParameter = XMLTool.getNodeText(parameter,
				"surfaceExtractParameter");
		ExtractParameter extractParameter = Business
				.getExtractParameter(surfaceExtractParameter);
		String dataSourceName = XMLTool.getNodeText(parameter,
				"dataSourceName");
		// dataSourceName selects the SpatialAnalyst and is appended to both dataset names, so dem
		// and World give dem@World.
		SpatialAnalyst analyst = getSpatialAnalyst(dataSourceName);
		if (analyst == null) {
			throw new IllegalArgumentException("SpatialAnalystImpl is null.");
		}

		String datasetName = XMLTool.getNodeText(parameter,
				"datasetName");
		String ugcDatasetName = XMLTool.getNodeText(parameter,
				"resultDatasetName");

		if (datasetName == null || datasetName.length() == 0) {
			throw new IllegalArgumentException("datasetName is incorrect.");
		}

		// 若不为空就将'@**'附加到其后面。
		if (ugcDatasetName != null && ugcDatasetName.length() > 0) {
			// The result dataset name is suffixed only when it is given; an empty one goes to
			// DataReturnOption as is.
			ugcDatasetName += "@" + dataSourceName;
		}

		datasetName += "@" + dataSourceName;

		// 分析结果返回
		DatasetSpatialAnalystResult result = null;
		// 结果数据返回设置
		DataReturnOption dataReturn = new DataReturnOption();
		// Results are written as a dataset only, replacing any existing dataset of the same name.
		dataReturn.dataReturnMode = DataReturnMode.DATASET_ONLY;
		dataReturn.dataset = ugcDatasetName;
		dataReturn.deleteExistResultDataset = true;
		if (isIsoline) {
			// extractisoline and extractisoregion take isoFieldName and resolution, the latter
			// parsed with Double.parseDouble; the grid variants use only the dataset and the
			// extract parameter.
			if (interfaceName.equalsIgnoreCase("extractisoline")) {
				result = analyst.extractIsoline(datasetName, null, XMLTool
						.getNodeText(parameter, "isoFieldName"), Double
						.parseDouble(XMLTool.getNodeText(parameter,
								"resolution")), extractParameter, dataReturn);
			} else {
				result = analyst.extractIsoline(datasetName, extractParameter,
						dataReturn);
			}

		} else {
			if (interfaceName.equalsIgnoreCase("extractisoregion")) {
				result = analyst.extractIsoregion(datasetName, null, XMLTool
						.getNodeText(parameter, "isoFieldName"), Double
						.parseDouble(XMLTool.getNodeText(parameter,
								"resolution")), extractParameter, dataReturn);
			} else {
				result = analyst.extractIsoregion(datasetName,
						extractParameter, dataReturn);
			}
		}

		// 添加图层
		com.torrerio.services.components.Map map = null;
		// Layer handling mirrors overlayAnalyst, except that the random blue component goes into
		// the fill colour instead of the line colour.
		if (result.succeed) {
			map = getMap(mapName);
			if (map == null) {
				result.message = "0";
				return Business.getDatasetSpatialAnalystResultJson(result);
			}
			MapParameter mapParameter = getMapParameter(mapName, map, session);
			// 若图层已经存在，则替换；否则，自动添加
			UGCVectorLayer vector = new UGCVectorLayer();
			DatasetVectorInfo datasetVector = new DatasetVectorInfo();
			// 解析分析后生成的新图层名
			String name = result.dataset;
			String _datasetName = null;
			String _dataSourceName = null;
			if (name != null && name.length() > 0) {
				int index = name.indexOf('@');
				if (index != -1) {
					_datasetName = name.substring(0, index);
					_dataSourceName = name.substring(index + 1, name.length());
				}
			}
			datasetVector.name = _datasetName;
			datasetVector.dataSourceName = _dataSourceName;
			vector.caption = name;
			vector.name = name;
			vector.ugcLayerType = UGCLayerType.VECTOR;
			vector.datasetInfo = datasetVector;
			Style style = new Style();
			style.markerSize = 2.4;
			style.lineColor = new Color(107, 105, 107);
			style.lineWidth = 0.3;
			style.fillForeColor = new Color(207, 213,
					randomInt(256));
			style.fillBackOpaque = false;
			style.fillOpaqueRate = 100;
			vector.style = style;
			vector.displayFilter = null;
			vector.completeLineSymbolDisplayed = false;
			vector.opaqueRate = 100;
			// 设置保存层的是否可查询
			vector.queryable = true;
			// 设置保存层的是否可见
			vector.visible = true;

			// layerKey combines the parsed result dataset name with the request's dataSourceName,
			// so iso with World gives iso@World, and the repository key follows it.
			String layerKey = _datasetName + "@" + dataSourceName + ",";
			int layerHashcode = 0;
			if (mapParameter == null || mapParameter.layers == null
					|| mapParameter.layers.size() <= 0) {
				mapParameter = new MapParameter(map
						.getDefaultMapParameter(mapName));
			}
			if (mapParameter != null && mapParameter.layers != null
					&& mapParameter.layers.size() > 0) {
				if (containsSubLayer(mapParameter.layers.get(0), result.dataset)) {
					// 如果地图参数包含分析结果，则移除之，用新结果替换之
					UGCMapLayer ugcParentLayer = (UGCMapLayer) mapParameter.layers
							.get(0);
					for (int index = 0; index < ugcParentLayer.subLayers.size(); index++) {
						if (ugcParentLayer.subLayers.get(index) != null
								&& result.dataset
										.equals(ugcParentLayer.subLayers.get(
												index).name)) {
							if (ugcParentLayer.subLayers.remove(index) != null) {
								ugcParentLayer.subLayers.add(true, vector);
							}
							break;
						}
					}
				} else {
					// 1.添加进地图参数中
					mapParameter.layers.get(0).subLayers.add(0, vector);
				}
				// 2.将图层集合存放服务器端
				layerHashcode = mapParameter.layers.get(0).hashCode();
				HandlerServlet.repository.save(String.valueOf(layerHashcode),
						mapParameter.layers);
				// 3.保存到session中
				saveMapParameter(mapName, mapParameter, session);
			}
			resultKey = layerKey + layerHashcode;
		} else {
			// 分析失败
			resultKey = result.message;
			// Failure messages are returned raw, without Business.encode.
			return resultKey;
		}

		return Business.encode(resultKey);
	}

	/**
	 * 通过网络数据名称获取分析组件
	 * <p>
	 * 
	 * @param networkDataName
	 *            网络数据名称
	 * @return 分析组件
	 */
	protected TransportationAnalyst getTransportationAnalyst(String networkDataName) {
		// Matches networkDataName against each analyst's getNetworkDataNames. A null name returns
		// the first analyst, and no match returns null, which the network handlers answer with
		// null.
		List<TransportationAnalyst> ta = getTransportationAnalysts();
		if (ta == null || ta.size() < 1) {
			throw new IllegalArgumentException(
					"can't find TransportationAnalyst conmponents.");
		}
		// 如果networkDataName为空则返回第一个TransportationAnalyst
		if (networkDataName == null) {
			return ta.get(0);
		}
		TransportationAnalyst result = null;
		String[] analystsNames = null;
		for (TransportationAnalyst temp : ta) {
			analystsNames = temp.getNetworkDataNames();
			// 如果与当前名称符合则返回该TransportationAnalyst
			for (String name : analystsNames) {
				if (networkDataName.equals(name)) {
					result = temp;
					return result;
				}
			}
		}

		return result;
	}

	/**
	 * 获取所有分析组件
	 * <p>
	 * 
	 * @return 分析组件列表
	 */
	@SuppressWarnings("unchecked")
	protected List<TransportationAnalyst> getTransportationAnalysts()
			throws IllegalArgumentException{
		// Returns null without a context, and throws IllegalArgumentException when the context has
		// no TransportationAnalyst components.
		List<TransportationAnalyst> result = null;
		if (interfaceContext != null) {
			result = interfaceContext
					.getComponents(TransportationAnalyst.class);
			if (result.size() < 1) {
				throw new IllegalArgumentException(
						"can't find TransportationAnalyst components.");
			}
		}
		return result;
	}
}
