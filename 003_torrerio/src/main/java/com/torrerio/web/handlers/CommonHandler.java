/*
 * Handles map requests that arrive over HTTP. service reads a method name and an XML params
 * string, either from the request or, in JSONP mode, from a thread-local parameter map. It routes
 * the call to a local handler or to Map.execute and writes the encoded result, wrapped in a
 * callback when one is given. Maps are built per session by getMap, from the parsed MapConfig.xml
 * or from the map service at the inherited hostAddress and port, and kept as session attributes.
 * init loads the static mapConfigInfo that getMap, getMapNames and isConfiguredService read, and
 * the static cachedMapStatus is shared by every request.
 */
package com.torrerio.web.handlers;

import com.torrerio.server.components.Map;
import com.torrerio.server.components.ResultList;
import com.torrerio.server.components.utility.Decoder;
import com.torrerio.services.commontypes.Encoder;
import com.torrerio.server.components.utility.MapConfigInfo;
import com.torrerio.server.components.utility.MapFactory;
import com.torrerio.services.commontypes.EditResult;
import com.torrerio.services.commontypes.LayerCollection;
import com.torrerio.services.commontypes.MapImage;
import com.torrerio.services.commontypes.MapParam;
import com.torrerio.services.commontypes.Point2D;
import com.torrerio.services.commontypes.Rect;
import com.torrerio.services.commontypes.Rect2D;
import com.torrerio.services.commontypes.SuperMapCollectionLayerSetting;
import com.torrerio.services.utility.Tool;
import com.torrerio.services.utility.XMLTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.web.handlers.utility.RequestManeger;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class CommonHandler extends BaseHandler {
	public static MapConfigInfo mapConfigInfo;
	/**
	 * Keyed by mapName plus "defaultMapStatus" and holding JSON status strings; entries are never
	 * removed here, so once a status is built it is reused by later sessions that have no
	 * sys_layersKey.
	 */
	public static HashMap cachedMapStatus = new HashMap();
	/**
	 * Stays false unless the enableEdit context init parameter equals "true" ignoring case; while
	 * false, addentity, deleteentity and updateentity return a failed EditResult instead of
	 * running.
	 */
	private boolean enableEdit = false;
	/**
	 * Read by service only when isJSONP holds TRUE, using the keys method, params and jsonp;
	 * withInitial gives each thread its own empty map.
	 */
	public static final ThreadLocal<HashMap> parameterMap = ThreadLocal.withInitial(HashMap::new);
	/**
	 * Has no initial value, so get returns null, which service treats the same as false.
	 */
	public static final ThreadLocal<Boolean> isJSONP = new ThreadLocal<Boolean>();
	private ResourceManager resource = new ResourceManager("com.torrerio.web.handlers.handler");

	@Override
	public void init() {
		super.init();
		try {
			// If parsing throws, the exception is printed and both mapConfigInfo and enableEdit
			// keep their previous values, because enableEdit is assigned after the parse.
			mapConfigInfo = MapConfigInfo.parse(getServletContext().getResourceAsStream("/WEB-INF/MapConfig.xml"));
			String str = getServletContext().getInitParameter("enableEdit");
			enableEdit = "true".equalsIgnoreCase(str);
		} catch (Exception exception) {
			System.out.println(resource.getMessage("CommonHandler.init.error"));
			exception.printStackTrace();
		}
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// A null return skips all processing, and the response body is left empty.
		HttpServletRequest receivedRequest = RequestManeger.receive(request);
		if (receivedRequest != null) {
			String result = null;
			String method;
			String params;
			String callback;
			if (Boolean.TRUE.equals(isJSONP.get())) {
				method = (String) parameterMap.get().get("method");
				params = (String) parameterMap.get().get("params");
				callback = (String) parameterMap.get().get("jsonp");
			} else {
				method = receivedRequest.getParameter("method");
				params = receivedRequest.getParameter("params");
				callback = receivedRequest.getParameter("jsonp");
			}

			// When the request is not declared as utf-8, params are taken to have been decoded as
			// ISO-8859-1, so their bytes are recovered and decoded again as UTF-8; for example
			// "Ã©" becomes "é".
			if (!"utf-8".equalsIgnoreCase(receivedRequest.getCharacterEncoding())) {
				if (params != null && params.length() > 0) {
					params = new String(params.getBytes("ISO8859-1"), "utf-8");
				}
			}

			if (method != null && method.length() > 0) {
				String lowerMethod = method.toLowerCase();
				String batchMapName = null;
				// A comma marks a batch: the method list is decoded into a string array and each
				// method is paired by index with a command element in params, so there must be at
				// least as many commands as methods.
				if (lowerMethod.indexOf(",") != -1) {
					String methods[] = (String[]) Decoder.decode(lowerMethod, "string-array");
					String commands[] = getValuesFromParams(params, "command");
					String commandParams[] = new String[commands.length];

					for (int i = 0; i < methods.length; i++) {
						commandParams[i] = getValue(commands[i], "parameter");
						// The first mapName found picks the single map on which all batch commands
						// run.
						if (batchMapName == null)
							batchMapName = XMLTool.getNodeText(commandParams[i], "mapName");
					}

					Map map = getMap(batchMapName, receivedRequest.getSession());
					map.execute(methods, commandParams);
					ResultList resultList = map.commandResultsList;
					if (resultList != null && resultList.getCount() > 0) {
						// Results are joined in order into a JSON array, so two results give
						// "[r0,r1]"; with no results, result stays null and nothing is written.
						String json = "[";

						for (int j = 0; j < resultList.getCount(); j++) {
							json = json + Encoder.encode(resultList.getCommandResult(j));
							if (j != resultList.getCount() - 1)
								json = json + ",";
						}

						result = json + "]";
					}

					// The map is cached in the session, so clearing its results keeps them out of
					// the next request.
					map.commandResultsList.clear();
				} else {
					try {
						// params must wrap a command element whose parameter child is the XML
						// passed on to the handlers, and mapName is read from that child.
						String command = getValue(params, "command");
						if (command == null || command.length() == 0)
							throw new IllegalArgumentException("argument params is illegal in commonhandler. (method=" + lowerMethod
									+ ") (params=" + params + ")");

						String parameter = getValue(command, "parameter");

						String mapName = XMLTool.getNodeText(parameter, "mapName");
						if ("getmapstatus".equals(lowerMethod))
							result = getDefaultMapStatus(mapName, parameter, receivedRequest);
						else if ("getlayerparams".equals(lowerMethod))
							result = getLayerParams(mapName, receivedRequest);
						else if ("getresource".equals(lowerMethod)) {
							// no output for resource requests
						} else if ("getmapnames".equals(lowerMethod))
							result = Encoder.encode(getMapNames());
						else if ("updatelayers".equals(lowerMethod))
							result = updateLayers(mapName, parameter, receivedRequest);
						else if (!enableEdit && (lowerMethod.equals("addentity") || lowerMethod.equals("deleteentity")
								|| lowerMethod.equals("updateentity") || lowerMethod.equals(""))) {
							EditResult editResult = new EditResult();
							editResult.succeed = false;
							editResult.message = resource.getMessage("CommonHandler.edit.disableEdit", lowerMethod);
							result = Encoder.encode(editResult);
						} else {
							Map map = getMap(mapName, receivedRequest.getSession());
							map.execute(lowerMethod, parameter);
							ResultList resultList = map.commandResultsList;
							if (resultList != null && resultList.getCount() > 0)
								result = Encoder.encode(resultList.getCommandResult(0));
							map.commandResultsList.clear();
						}
					} catch (Exception exception) {
						// Any exception from a single-method call is only logged, and the response
						// then carries whatever result was set before, usually nothing.
						String message = Tool.getExceptionMsg(
								resource.getMessage("CommonHandler.service.exception"), exception);
						System.out.println(message);
					}
				}
			} else
				throw new IllegalArgumentException("method can not be empty.");

			response.setCharacterEncoding("utf-8");
			PrintWriter writer = response.getWriter();
			// The callback is used only when it looks like a JavaScript identifier or dotted path:
			// "cb.done" gives "cb.done(result)", while anything else writes the raw result.
			if (result != null)
				if (callback != null && callback.matches("[A-Za-z_$][\\w$.]*"))
					writer.write(new StringBuffer().append(callback).append("(").append(result).append(")").toString());
				else
					writer.write(result);
			writer.close();
		} else {
			PrintWriter writer = response.getWriter();
			writer.write("");
			writer.close();
		}
	}

	/**
	 * Lists service map names first and then configured map ids, keeping duplicates, and returns
	 * the encoded list; on failure it logs and returns null.
	 */
	private String getMapNames() {
		String result = null;
		ArrayList names = new ArrayList();

		try {
			ArrayList configMapIds = (ArrayList) MapFactory.getAllMapIdsInMapConfigInfo(mapConfigInfo);

			ArrayList serviceMapNames = (ArrayList) MapFactory.getAllMapNames(hostAddress, port);
			if (serviceMapNames != null && serviceMapNames.size() > 0)
				names.addAll(serviceMapNames);
			if (configMapIds != null && configMapIds.size() > 0)
				names.addAll(configMapIds);
			result = Encoder.encode(names);
		} catch (Exception exception) {
			String message = Tool
					.getExceptionMsg(resource.getMessage("CommonHandler.getMapNames.exception"), exception);
			System.out.println(message);
		}
		return result;
	}

	/**
	 * The cache is consulted only when the session has no sys_layersKey. On a miss, the JSON is
	 * built and stored even if it ends up empty after a failure, and an empty entry counts as a
	 * miss next time, so it is rebuilt.
	 */
	protected String getDefaultMapStatus(String mapName, String params, HttpServletRequest request) {
		HttpSession session = request.getSession();
		String layersKey = (String) session.getAttribute("sys_layersKey");
		String status = null;
		if (layersKey == null) {
			status = (String) cachedMapStatus.get(new StringBuffer(mapName).append("defaultMapStatus").toString());
		}
		if (status == null || status.length() == 0) {
			StringBuffer buffer = new StringBuffer();

			String mapServiceAddress = XMLTool.getNodeText(params, "mapServicesAddress");
			String mapServicePort = XMLTool.getNodeText(params, "mapServicesPort");

			// The address and port from params replace the shared hostAddress and port only when
			// isConfiguredService accepts the pair, and the new values apply to later requests on
			// this handler.
			boolean allowedService = isConfiguredService(mapServiceAddress, mapServicePort);
			if (allowedService && mapServiceAddress != null && mapServiceAddress.length() > 0) {
				hostAddress = mapServiceAddress;
			}
			if (allowedService && mapServicePort != null && mapServicePort.length() > 0) {
				port = Integer.parseInt(mapServicePort);
			}

			// A global value of "1" selects the branch that renders the whole map into a 256 by
			// 256 viewer to obtain its scale and view bounds.
			boolean global = "1".equals(XMLTool.getNodeText(params, "global"));

			Map map = getMap(mapName, request.getSession());
			if (map != null) {
				try {
					MapParam mapParam = map.getDefaultMapParam();
					if (mapParam == null) {
						mapParam = map.getDefaultMapParam();
					}
					if (mapParam != null) {
						buffer.append("{\"mapName\":");
						buffer.append("\"" + mapName + "\"");
						if (mapParam.coordsSys != null) {
							buffer.append(",\"coordsSys\":{");
							buffer.append("\"coordUnits\":");
							buffer.append(mapParam.coordsSys.coordUnits.value());
							buffer.append(",\"pJCoordSysType\":");
							buffer.append(mapParam.coordsSys.pJCoordSysType.value());
							buffer.append("}");
						}
						if (!global) {
							buffer.append(",\"referScale\":");
							buffer.append(mapParam.mapScale);
							buffer.append(",\"mapBounds\":{");
							buffer.append("\"leftBottom\":{\"x\":" + mapParam.mapBounds.leftBottom.x + ",");
							buffer.append("\"y\":" + mapParam.mapBounds.leftBottom.y + "},");
							buffer.append("\"rightTop\":{\"x\":" + mapParam.mapBounds.rightTop.x + ",");
							buffer.append("\"y\":" + mapParam.mapBounds.rightTop.y + "}}");

							buffer.append(",\"referViewBounds\":{");
							buffer.append("\"leftBottom\":{\"x\":" + mapParam.viewBounds.leftBottom.x + ",");
							buffer.append("\"y\":" + mapParam.viewBounds.leftBottom.y + "},");
							buffer.append("\"rightTop\":{\"x\":" + mapParam.viewBounds.rightTop.x + ",");
							buffer.append("\"y\":" + mapParam.viewBounds.rightTop.y + "}}");
						} else {
							mapParam.viewer = new Rect(0, 0, 256, 256);
							// The image is switched off only while viewEntire runs and is turned
							// back on afterwards.
							map.getMapParam().returnImage = false;
							MapImage mapImage = map.viewEntire();

							buffer.append(",\"referScale\":");
							buffer.append(mapImage.returnMapParam.mapScale);

							map.getMapParam().returnImage = true;
							Rect2D viewRect = new Rect2D(mapImage.returnMapParam.viewBounds);
							Point2D viewPoints[] = { viewRect.leftBottom, viewRect.rightTop };
							Point2D boundsPoints[] = { mapParam.mapBounds.leftBottom, mapParam.mapBounds.rightTop };

							buffer.append(",\"mapBounds\":{");
							buffer.append("\"leftBottom\":{\"x\":" + viewPoints[0].x + ",");
							buffer.append("\"y\":" + viewPoints[0].y + "},");
							buffer.append("\"rightTop\":{\"x\":" + viewPoints[1].x + ",");
							buffer.append("\"y\":" + viewPoints[1].y + "}}");

							buffer.append(",\"referViewBounds\":{");
							buffer.append("\"leftBottom\":{\"x\":" + boundsPoints[0].x + ",");
							buffer.append("\"y\":" + boundsPoints[0].y + "},");
							buffer.append("\"rightTop\":{\"x\":" + boundsPoints[1].x + ",");
							buffer.append("\"y\":" + boundsPoints[1].y + "}}");
						}

						// referViewer spans the viewer's width and height from a fixed origin;
						// with the 256 by 256 viewer of the global branch, rightBottom is
						// (-31984+256, -31976+256), which is (-31728, -31720).
						buffer.append(",\"referViewer\":{");
						buffer.append("\"leftTop\":{\"x\":" + (-31984) + ",");
						buffer.append("\"y\":" + (-31976) + "},");
						buffer.append("\"rightBottom\":{\"x\":"
								+ ((-31984) + mapParam.viewer.getWidth()) + ",");
						buffer.append("\"y\":" + ((-31976) + mapParam.viewer.getHeight()) + "}}");

						buffer.append(",\"layers\":[");
						LayerCollection layerCollection = mapParam.layerCollection;
						// With a session layersKey, the layers come from the session attribute
						// mapName_layersKey, and that collection's hashCode is returned as
						// layersKey.
						if (layersKey != null && layersKey.length() > 0) {
							layerCollection = (LayerCollection) session.getAttribute(mapName + "_" + layersKey);
						}
						int count = layerCollection.getCount();
						for (int i = 0; i < count; i++) {
							buffer.append(Encoder.encode(layerCollection.get(i)));
							if (i != count - 1)
								buffer.append(",");
						}
						buffer.append("]");
						if (layersKey != null && layersKey.length() > 0) {
							buffer.append(",\"layersKey\":");
							buffer.append(layerCollection.hashCode());
						}
						buffer.append("}");
					}
				} catch (Exception exception) {
					String message = Tool
							.getExceptionMsg(resource.getMessage("CommonHandler.getDefaultMapstatus"), exception);
					System.out.println(message);
				}
			}
			cachedMapStatus.put(new StringBuffer(mapName).append("defaultMapStatus").toString(), buffer.toString());
			status = buffer.toString();
		}
		return status;
	}

	/**
	 * A blank address or port falls back to the current hostAddress or port, so that pair is
	 * accepted whenever hostAddress is set. Any other pair is accepted only if some configured
	 * layer has a SuperMapCollectionLayerSetting with the same address and port, and any
	 * exception, such as a non-numeric port, yields false.
	 */
	private boolean isConfiguredService(String address, String portText) {
		String targetAddress = (address != null && address.length() > 0) ? address : hostAddress;
		if (targetAddress == null)
			return false;
		try {
			int targetPort = (portText != null && portText.length() > 0) ? Integer.parseInt(portText) : port;
			if (targetAddress.equals(hostAddress) && targetPort == port)
				return true;
			ArrayList mapIds = (ArrayList) MapFactory.getAllMapIdsInMapConfigInfo(mapConfigInfo);
			for (int i = 0; mapIds != null && i < mapIds.size(); i++) {
				MapConfigInfo.MapInfo mapInfo = mapConfigInfo.getMapInfo((String) mapIds.get(i));
				if (mapInfo == null || mapInfo.layersInfo == null || mapInfo.layersInfo.layers == null)
					continue;
				for (int j = 0; j < mapInfo.layersInfo.layers.length; j++) {
					if (mapInfo.layersInfo.layers[j] != null && (mapInfo.layersInfo.layers[j]
							.getLayerSetting() instanceof SuperMapCollectionLayerSetting)) {
						SuperMapCollectionLayerSetting setting = (SuperMapCollectionLayerSetting) mapInfo.layersInfo.layers[j]
								.getLayerSetting();
						if (targetAddress.equals(setting.serviceAddress) && targetPort == setting.servicePort)
							return true;
					}
				}
			}
		} catch (Exception exception) {
		}
		return false;
	}

	/**
	 * Returns the hashCode of the cached layer collection as a string, "" for a non-positive
	 * scale, and otherwise echoes layersKey back. Collections live in the session map
	 * CachedLayers_mapName, and on a miss only key 0 is filled, from the map's current layer
	 * collection.
	 */
	private String updateLayers(String mapName, String params, HttpServletRequest request) {
		HttpSession session = request.getSession();
		StringBuffer buffer = new StringBuffer();
		String layers = XMLTool.getNodeText(params, "layers");
		String layersKey = XMLTool.getNodeText(params, "layersKey");
		String modifiedByServer = XMLTool.getNodeText(params, "bModifiedByServer");
		String mapScale = XMLTool.getNodeText(params, "mapScale");

		Map map = getMap(mapName, session);

		// parseDouble throws on a null or non-numeric mapScale, and service's catch logs the
		// exception.
		double scale = Double.parseDouble(mapScale);
		if (scale <= 0)
			return "";
		if (layers != null && layers.length() > 0) {
			if (layersKey != null && layersKey.length() > 0) {
				// A layersKey that is not an integer throws here and ends in service's catch.
				int key = Integer.parseInt(layersKey);
				if (key == -1 && !layersKey.equals("-1")) {
					System.out.println("Parameter layersKey is illegal, must be an integer.");
					return layersKey;
				}
				HashMap cachedLayers = (HashMap) session.getAttribute("CachedLayers_" + mapName);
				if (cachedLayers == null) {
					cachedLayers = new HashMap();
					session.setAttribute("CachedLayers_" + mapName, cachedLayers);
				}
				// A bModifiedByServer value of "true" drops every cached collection for this map,
				// so only key 0 can then be rebuilt.
				if ("true".equals(modifiedByServer))
					cachedLayers.clear();
				LayerCollection collection = (LayerCollection) cachedLayers.get(layersKey);
				if (collection == null) {
					if (key != 0)
						return layersKey;

					try {
						MapParam mapParam = map.getMapParam();
						if (mapParam == null)
							return layersKey;
						collection = mapParam.layerCollection;
						cachedLayers.put("0", collection);
					} catch (Exception exception) {
					}
				}
				buffer.append(collection.hashCode());
				return buffer.toString();
			} else {
				return layersKey;
			}
		} else {
			return layersKey;
		}
	}

	/**
	 * Encodes null when the map is missing or reading its parameters fails.
	 */
	private String getLayerParams(String mapName, HttpServletRequest request) {
		HttpSession session = request.getSession();
		LayerCollection collection = null;

		Map map = getMap(mapName, session);

		if (map != null) {
			try {
				MapParam mapParam = map.getMapParam();
				if (mapParam != null)
					collection = mapParam.layerCollection;
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		return Encoder.encode(collection);
	}

	/**
	 * Looks up the map under the session id plus mapName, so id "ab" and map "world" give
	 * "abworld". A name found neither among the config ids nor among the service names makes the
	 * exception get logged, and null is returned.
	 */
	private Map getMap(String mapName, HttpSession session) {
		Map map = null;

		try {
			String sessionKey = session.getId() + mapName;
			Object cached = session.getAttribute(sessionKey);
			if (cached != null) {
				map = (Map) cached;
			} else {
				HashMap options = new HashMap();
				com.torrerio.server.components.utility.HttpSession componentSession = new com.torrerio.server.components.utility.HttpSession(
						session);
				options.put("session", componentSession);

				ArrayList configMapIds = (ArrayList) MapFactory.getAllMapIdsInMapConfigInfo(mapConfigInfo);

				ArrayList serviceMapNames = (ArrayList) MapFactory.getAllMapNames(hostAddress, port);

				if (!configMapIds.contains(mapName) && !serviceMapNames.contains(mapName)) {
					throw new Exception(resource.getMessage("CommonHandler.getMap.nomapName", mapName));
				} else {
					// A map not built from the config is created against the current hostAddress
					// and port.
					map = MapFactory.getMapFromMapConfigInfo(mapConfigInfo, mapName, componentSession);

					if (map == null) {
						map = new Map(mapName, hostAddress, port, options);
					} else {
						com.torrerio.server.components.utility.MapConfigInfo.MapInfo mapInfo = mapConfigInfo
								.getMapInfo(mapName);
						if (mapInfo.layersInfo != null && mapInfo.layersInfo.layers != null) {
							// A config-built map points the shared hostAddress and port at the
							// service of its first SuperMapCollectionLayerSetting layer, which
							// later getMapNames and isConfiguredService calls then use.
							for (int i = 0; i < mapInfo.layersInfo.layers.length; i++) {
								if (mapInfo.layersInfo.layers[i] != null && (mapInfo.layersInfo.layers[i]
										.getLayerSetting() instanceof SuperMapCollectionLayerSetting)) {
									SuperMapCollectionLayerSetting layerSetting = (SuperMapCollectionLayerSetting) mapInfo.layersInfo.layers[i]
											.getLayerSetting();
									hostAddress = layerSetting.serviceAddress;
									port = layerSetting.servicePort;
									break;
								}
							}
						}
					}
					// Caching the map in the session makes later requests reuse its state,
					// including its commandResultsList.
					session.setAttribute(sessionKey, map);
				}
			}
		} catch (Exception exception) {
			String message = Tool.getExceptionMsg(resource.getMessage("CommonHandler.getMap.exception"), exception);
			System.out.println(message);
		}

		return map;
	}
}
