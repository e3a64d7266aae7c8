/*
 * Renders map images (full views, tiles, tracking-layer tiles and WMS tiles) and answers each
 * request with an HTTP redirect to the produced image URL rather than with the image bytes.
 * service checks the shared parameters (mapName, imageFormat, mapScale, width, height) and
 * dispatches on method to a private builder. Each builder turns tile indices or explicit bounds
 * into a Rect2D and asks a Map or WMSSAC for a MapImage. Before redirecting, service rewrites the
 * URL host: "localhost" becomes the machine name found in the static block, and other names are
 * resolved to an IP, with the results cached in the HTTP session. init must run before service,
 * because the cache settings come from context init parameters; Map instances reach the builders
 * through getMap, which may keep them in the session.
 */
package com.torrerio.web.handlers;

import com.torrerio.server.components.Map;
import com.torrerio.server.components.WMSSAC;
import com.torrerio.server.components.utility.MapFactory;
import com.torrerio.services.commontypes.LayerCollection;
import com.torrerio.services.commontypes.MapImage;
import com.torrerio.services.commontypes.MapParam;
import com.torrerio.services.commontypes.Point;
import com.torrerio.services.commontypes.Point2D;
import com.torrerio.services.commontypes.Rect;
import com.torrerio.services.commontypes.Rect2D;
import com.torrerio.services.commontypes.TrackingLayer;
import com.torrerio.services.commontypes.ogc.WmsMapParam;
import com.torrerio.services.utility.CacheManager;
import com.torrerio.services.utility.Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class MapHandler extends BaseHandler {
	/**
	 * Set once in init; only the text "true", in any letter case, turns it on, and getTiledImage
	 * consults cacheManager only while it is true.
	 */
	public boolean enableLocalCache = false; //是否开启本地缓存
	/**
	 * Directory from the localOutput context parameter. init appends "cache" to it for the cache
	 * manager, and the isEdit branch of service uses it as the root both for looking up tiles and
	 * for the localcache copies.
	 */
	public String localOutput = null; //应用程序输出目录
	/**
	 * Read only when local caching is on. It is joined directly to "cache" with no separator, so
	 * any trailing slash must already be part of the value.
	 */
	public String localWebSite = null; //应用程序发布环境
	/**
	 * Stays null unless local caching is enabled in init.
	 */
	public CacheManager cacheManager = null;

	/**
	 * Shared by all instances. It replaces "localhost" in outgoing URLs and marks URL hosts that
	 * already name this machine, so they are not resolved.
	 */
	public static String hostName;
	static {
		try {
			hostName = InetAddress.getLocalHost().getHostName();
			// Strips the suffix, so "gis01.localdomain" becomes "gis01".
			if (hostName.endsWith(".localdomain")) {
				hostName = hostName.substring(0, hostName.length()
						- ".localdomain".length());
			}
		} catch (Exception e) {
			// The failure is only logged, and hostName keeps its default null value.
			System.out.println("初始化MapHandler时获取本机计算机名称失败");
		}
	}

	@Override
	public void init() {
		super.init();

		ServletContext field = getServletContext();
		String enableCache = field.getInitParameter("enableLocalCache");
		this.enableLocalCache = "true".equalsIgnoreCase(enableCache) ? true
				: false;
		this.localOutput = field.getInitParameter("localOutput");
		if (enableLocalCache) {
			this.localWebSite = field.getInitParameter("localWebSite");
			cacheManager = CacheManager.getInstance(getServletContext()
					.getRealPath("/WEB-INF/ICache.xml"));
			// With localOutput "/data/out/", the cache output becomes "/data/out/cache".
			cacheManager.output = this.localOutput + "cache";
			cacheManager.webSite = this.localWebSite + "cache";
			if (localWebSite != null && localWebSite.length() > 0) {
				// A published site on localhost is switched to the machine name, so cache URLs
				// point at this host by name.
				if (localWebSite.indexOf("localhost") != -1) {
					cacheManager.webSite = cacheManager.webSite.replaceAll(
							"localhost", hostName);
				}
			}

		}
	}

	/**
	 * Any exception thrown inside the try becomes a 400 status when it is an
	 * IllegalArgumentException and a 500 otherwise, provided the response is not yet committed.
	 * Execution then continues below, where a non-null mapImage with a URL always ends in a
	 * redirect.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String method = null;
		String str = null;
		MapImage mapImage = null;

		try {
			// 1、方法
			method = request.getParameter("method");
			// A missing method ends the request with no error status and no body.
			if (method == null || method.length() <= 0) {
				System.out.println("method: is empty.");
				return;
			}
			// 字符编码转换
			str = request.getParameter("mapName");

			if (!str.matches(".*?[\\u4e00-\\u9fa5].*?")) {
				if (!"utf-8".equalsIgnoreCase(request.getCharacterEncoding())) {
					if (str != null && str.length() > 0) {
						str = new String(str.getBytes("ISO8859-1"), "utf-8");
					}
				}
			}

			// 2、地图名称
			if (str == null || str.length() == 0) {
				throw new Exception("Parameter mapName can not be empty.");
			}
			String mapName = str;
			// 3、地图需要输出的格式
			String imageFormat = request.getParameter("imageFormat");
			if (imageFormat == null || imageFormat.length() == 0) {
				throw new Exception("Parameter imageFormat can not be empty.");
			}
			// 4、地图比例尺
			str = request.getParameter("mapScale");
			if (str == null || str.length() == 0) {
				throw new Exception("Parameter mapScale can not be empty.");
			}
			double mapScale = Tool.parseDouble(str);
			// The threshold rejects zero and negative scales as well as vanishingly small positive
			// ones.
			if (mapScale <= 1E-99) {
				throw new Exception(
						"Parameter mapScale is illegal, must be positive number.");
			}
			// 5、视口高度
			str = request.getParameter("height");
			if (str == null || str.length() == 0) {
				throw new Exception("Parameter height can not be empty.");
			}
			int height = Tool.parseInt(str);
			if (height <= 0) {
				throw new Exception(
						"Parameter height is illegal must be positive integer.");
			}
			// 6、视口宽度
			str = request.getParameter("width");
			if (str == null || str.length() == 0) {
				throw new Exception("Parameter width can not be empty.");
			}
			int width = Tool.parseInt(str);
			if (width <= 0) {
				throw new Exception(
						"Parameter width is illegal must be positive integer.");
			}
			// Method names match case-insensitively. An unknown method leaves mapImage null, which
			// leads only to the "mapImage is null" log line.
			method = method.toLowerCase();
			if ("getimage".equals(method)) {

				mapImage = getImage(mapName, width, height, imageFormat,
						mapScale, request);
			} else if ("gettiledimage".equals(method)) {
				mapImage = getTiledImage(mapName, width, height, imageFormat,
						mapScale, request);
				// The "?t=<milliseconds>" suffix makes every redirect URL distinct.
				mapImage.mapUrl += "?t=" + new Date().getTime();
			} else if ("gettiledtrackinglayerimage".equals(method)) {
				mapImage = getTiledTrackingLayerImage(mapName, width, height,
						imageFormat, mapScale, request);
				mapImage.mapUrl += "?t=" + new Date().getTime();
			} else if ("gettiledtrackinglayerimagebybounds".equals(method)) {
				mapImage = getTiledTrackingLayerImageByBounds(mapName, width,
						height, imageFormat, mapScale, request);
				mapImage.mapUrl += "?t=" + new Date().getTime();
			} else if ("gettiledwmsimage".equals(method)) {
				mapImage = getTiledWmsImage(mapName, width, height, imageFormat,
						mapScale, request);
				// WMS URLs already carry a query string, so the timestamp is joined with "&" when
				// a "?" is present.
				mapImage.mapUrl += (mapImage.mapUrl.indexOf("?") != -1 ? "&" : "?")
						+ "t=" + new Date().getTime();
			}

		} catch (Exception e) {
			String msg = Tool.getExceptionMsg(
					"Exception happend in method(" + method + ") request handling",
					e);
			System.out.println(msg);
			if (!response.isCommitted()) {
				response.sendError(e instanceof IllegalArgumentException
						? HttpServletResponse.SC_BAD_REQUEST
						: HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}

		if (mapImage != null) {
			if (mapImage.mapUrl == null || mapImage.mapUrl.length() <= 0) {
				return;
			}

			// replaceAll takes a regex, but "localhost" contains no metacharacters, so it matches
			// literally.
			if (mapImage.mapUrl.indexOf("localhost") != -1) {
				mapImage.mapUrl = mapImage.mapUrl.replaceAll("localhost",
						hostName);
			}

			// 从mapUrl中取出主机名（域名或计算机名），解析成IP后替换回mapUrl
			String mapUrl = mapImage.mapUrl;
			if (mapUrl != null && mapUrl.indexOf("http://") != -1) {
				String tempStr = mapUrl.substring(mapUrl.indexOf("http://") + 7);// 去掉前面的http://
				String port = "";
				String ip = "";
				if (tempStr.indexOf("/") != -1) {
					// 先从ip+端口的字符串中，将ip和端口分开
					ip = tempStr.substring(0, tempStr.indexOf("/"));
					String leftPart = tempStr.substring(tempStr.indexOf("/"));
					if (ip.indexOf(":") != -1) {
						port = ip.substring(ip.indexOf(":"));
						ip = ip.substring(0, ip.indexOf(":"));
					}
					if (ip.length() > 0) {
						// Because find is used, any host containing four dot-separated digit
						// groups counts as an address already and is left alone.
						String regex = "[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+";
						Pattern p = Pattern.compile(regex);
						Matcher m = p.matcher(ip);
						boolean result = m.find();

						// 既不是IP也不是本机名称时，需要解析为IP
						if (!result && !hostName.equalsIgnoreCase(ip)) {
							HttpSession session = request.getSession();
							// Resolved addresses are cached in the session under the host name
							// itself, so each session resolves a given host once.
							Object obj = session.getAttribute(ip);
							String[] ipAddr = null;
							if (obj != null) {
								ipAddr = (String[]) obj;
							} else {
								// 获取host的所有IP地址
								InetAddress[] ias = InetAddress.getAllByName(ip);
								if (ias != null && ias.length > 0) {
									ipAddr = new String[ias.length];
									for (int i = 0; i < ias.length; i++) {
										ipAddr[i] = ias[i].getHostAddress();
									}
									// 存入缓存
									session.setAttribute(ip, ipAddr);
								}
							}

							if (ipAddr != null) {
								String serverIp = "";
								// With several addresses, the code picks the one that best fits
								// the address the client used to reach this servlet.
								if (ipAddr.length > 1) {
									// 有多个IP时，按请求地址中的IP逐段进行匹配
									String ts = request.getRequestURL().toString();
									String clientIPString = "";

									// Matching runs only when the request URL's host is a dotted
									// address. If the client used a name, serverIp stays empty and
									// the original host name is kept.
									if (ts.indexOf("http://") != -1) {
										ts = ts.substring(ts.indexOf("http://") + 7);
										if (ts.indexOf("/") != -1) {
											clientIPString = ts.substring(0, ts.indexOf("/"));
											if (clientIPString.indexOf(":") != -1) {
												clientIPString = clientIPString.substring(
														0, clientIPString.indexOf(":"));
											}
										}

										if (clientIPString.length() > 0
												&& p.matcher(clientIPString).find()) {
											String cachedServerIp = (String) session
													.getAttribute(clientIPString);
											if (cachedServerIp == null || cachedServerIp.length() <= 0) {
												String[] strFoo = clientIPString.split("\\.");
												for (int i = strFoo.length - 1; i > -1; i--) {
													for (int j = 0; j < ipAddr.length; j++) {
														String[] strTemp = ipAddr[j].split("\\.");
														if (i < strTemp.length && strFoo[i].equals(strTemp[i])) {
															serverIp = ipAddr[j];
															break;
														}
													}

													if (serverIp.length() > 0) {
														break;
													}
												}
												// An empty result is cached too. The empty-value
												// check above then treats it as a miss and
												// recomputes on the next request.
												session.setAttribute(clientIPString, serverIp);
											} else {
												serverIp = cachedServerIp;
											}
										}
									}
								} else if (ipAddr.length == 1) {
									// 如果只有一个，则直接获取
									serverIp = ipAddr[0];
								}

								mapImage.mapUrl = mapImage.mapUrl.substring(0,
										mapUrl.indexOf("http://") + 7)
										+ (serverIp.length() > 0 ? serverIp : ip) + port + leftPart;
							}
						}
					}
				}
			}

			// In edit mode the client sends t, its reference time in milliseconds. Long.parseLong
			// runs outside the try block, so a missing or non-numeric t escapes service as
			// NumberFormatException.
			if ("1".equalsIgnoreCase(request.getParameter("isEdit"))) {
				// 当前时间
				long clientTime = Long.parseLong(request.getParameter("t"));

				// 格式为http://127.0.0.1:8080/Supermap/cache/mte/lw/world/11/461/54.png
				// 找到cache，把左边的地址找出来
				String currentMapUrl = mapImage.mapUrl;
				int cacheIndex = currentMapUrl.indexOf("/cache/");
				// wsAddr is everything before "/cache/"; the localcache redirect below is built
				// from it.
				String wsAddr = currentMapUrl.substring(0, cacheIndex);

				FileInputStream input = null;
				FileOutputStream output = null;
				File localCacheFile = null;

				String localOutput = this.localOutput;
				if (localOutput != null && localOutput.length() > 0) {

					// The trailing separator is trimmed so that the joins below do not double it.
					if (localOutput.endsWith(File.separator)) {
						localOutput = localOutput.substring(0, localOutput
								.length()
								- File.separator.length());
					}
					String outputDir = localOutput;
					File dirFile = new File(outputDir + File.separator
							+ "localcache");

					// mkdir creates only the final localcache level under localOutput.
					if (!dirFile.exists()) {
						dirFile.mkdir();
					}

					// 得到文件名，并在图片名中加入随机数
					int index = mapImage.mapUrl.lastIndexOf("/");
					String fileName = mapImage.mapUrl.substring(index + 1);
					// A number from 0 to 100000 is inserted before the extension, e.g. "54.png"
					// becomes "5412345.png". Repeated edits of one tile therefore get distinct
					// file names and URLs.
					fileName = fileName.replaceAll(".png", Math.round(Math.random() * 100000) +".png");
					
					String filePath4Cache = outputDir
							+ File.separator + "localcache"
							+ File.separator + fileName;

					String tileUrl = mapImage.mapUrl;
					String[] strings = mapImage.mapUrl.split("/");
					// 以下是从localOutput目录的cache下获取一样的文件名
					// 再使用文件系统的最后修改日期与当前时间比较，实现should we update
					String baseMapPath = localOutput;
					for (int i = 4; i < strings.length; i++) {
						baseMapPath += File.separatorChar + strings[i];
					}
					File fileBaseBackMap = new File(baseMapPath);

					// The tile is copied only when its file changed after the client's time t. In
					// every other case the original URL is used.
					if (fileBaseBackMap != null && fileBaseBackMap.exists()
							&& fileBaseBackMap.lastModified() > clientTime) {

						// 将文件复制到localcache目录中
						localCacheFile = new File(filePath4Cache);
						output = new FileOutputStream(localCacheFile);

						input = new FileInputStream(fileBaseBackMap);

						// Copies in 64-byte chunks until read returns -1.
						byte[] buf = new byte[64];
						int bytesRead = input.read(buf, 0, buf.length);
						while (bytesRead != -1) {
							output.write(buf, 0, bytesRead);
							bytesRead = input.read(buf, 0, buf.length);
						}

						input.close();
						output.flush();
						output.close();
						// The client is sent to the fresh copy under wsAddr + "/localcache/" with
						// the randomised name, so it bypasses the URL it already holds.
						response.sendRedirect(wsAddr + "/localcache/"
								+ fileName);
						return;
					}

				}
				// 以上不满足,直接使用原来的url
				response.sendRedirect(mapImage.mapUrl);
			} else {
				// Redirect failures outside edit mode are silently dropped.
				try {
					response.sendRedirect(mapImage.mapUrl);
				} catch (Exception e) {
				}
			}
		} else {
			System.out.println("mapImage is null");
		}
	}

	private MapImage getImage(String mapName, int width, int height,
			String imageFormat, double scale, HttpServletRequest request)
			throws Exception {
		// Renders a whole view centred on mapCenterX/mapCenterY at the requested scale. It uses
		// the session's Map (bNew true), so changes to its MapParam carry over to later getImage
		// calls in the same session.
		HttpSession session = request.getSession();
		Map map = null;
		MapParam mapParam = null;
		Point2D center = null;

		MapImage mapImage = null;

		String str = request.getParameter("mapCenterX");
		// Only a present-but-empty value is rejected; an absent parameter is passed to
		// Tool.parseDouble as null.
		if (str != null && str.length() == 0) {
			throw new Exception("Parameter mapCenterX can not be empty.");
		}
		double mapCenterX = Tool.parseDouble(str);

		str = request.getParameter("mapCenterY");
		if (str != null && str.length() == 0) {
			throw new Exception("Parameter mapCenterY can not be empty.");
		}
		double mapCenterY = Tool.parseDouble(str);

		String layerskey = request.getParameter("layersKey");
		if (layerskey == null || layerskey.length() == 0) {
			throw new Exception("Parameter layerskey can not be empty.");
		}

		map = getMap(mapName, session, true);
		if (map != null) {
			mapParam = map.getMapParam();

			mapParam.viewer.leftTop = new Point(0, 0);
			mapParam.viewer.rightBottom = new Point(width, height);
			mapParam.returnImage = true;
			mapParam.option.format = getImageFormat(imageFormat);
			
			// 是否进行透明处理
			String binary = request.getParameter("transparent");
			boolean transparent = false;
			if(binary != null && binary.length() > 0){
				transparent = Boolean.parseBoolean(binary);
			}
			mapParam.option.transparent = transparent;

			String compressionStr = request.getParameter("compression");
			int compression = 100;
			// Non-numeric values or values outside 1..100 fall back to 100. Only 1..99 is applied
			// below, so 100 leaves the Map's existing compression unchanged.
			if (compressionStr != null && compressionStr.length() > 0)
				try {
					compression = Integer.parseInt(compressionStr);
					if (compression < 1 || compression > 100)
						compression = 100;
				} catch (NumberFormatException e) {
					compression = 100;
				}
			if ((compression > 0) && (compression < 100)) {
				mapParam.option.compression = compression;
			}
			center = new Point2D(mapCenterX, mapCenterY);
			// 图层过滤
			LayerCollection lc = (LayerCollection) session
					.getAttribute(mapName + "_" + layerskey);
			if (lc != null)
				mapParam.layerCollection = lc;

			mapImage = map.viewByScale(center, scale);

		}

		return mapImage;
	}

	private MapImage getTiledImage(String mapName, int width, int height,
			String imageFormat, double scale, HttpServletRequest request)
			throws Exception {
		// Builds one tile's bounds from column x and row y, counted rightward and downward from
		// the map's left-top corner. It uses a non-session Map (bNew false) and may answer from
		// the local cache.
		HttpSession session = request.getSession();
		Map map = null;
		MapParam defaultMapParam = null;
		MapParam mapParam = null;
		MapImage mapImage = null;
		Rect2D rect2D = null;

		String str = request.getParameter("x");
		if (str == null || str.length() == 0) {
			throw new Exception("Parameter x can not be empty.");
		}

		String strY = request.getParameter("y");
		if (strY == null || strY.length() == 0) {
			throw new Exception("Parameter y can not be empty.");
		}

		String tilemethod = request.getParameter("tilemethod");
		if (tilemethod == null || tilemethod.length() == 0) {
			tilemethod = "";
		}

		String cachetype = request.getParameter("cachetype");
		if (cachetype == null || cachetype.length() == 0) {
			cachetype = "";
		}

		int x = Tool.parseInt(str);
		// A result of -1 is taken as a parse failure unless the text really is "-1".
		if (x == -1 && !str.equals("-1")) {
			throw new Exception("Parameter x is illegal, must be an integer.");
		}
		int y = Tool.parseInt(strY);
		if (y == -1 && !strY.equals("-1")) {
			throw new Exception("Parameter y is illegal, must be an integer.");
		}

		String temp = request.getParameter("global");
		boolean isGlobal = false;
		// Global mode applies only when global is exactly "1".
		if (temp != null && "1".equals(temp)) {
			isGlobal = true;
		}

		String layerskey = request.getParameter("layersKey");
		if (layerskey == null || layerskey.length() == 0) {
			throw new Exception("Parameter layerskey can not be empty.");
		}

		// 获取压缩比例
		String compressionStr = request.getParameter("compression");
		int compression = 100;
		if (compressionStr != null && compressionStr.length() > 0)
			try {
				compression = Integer.parseInt(compressionStr);
				if (compression < 1 || compression > 100)
					compression = 100;
			} catch (NumberFormatException e) {
				compression = 100;
			}

		// 是否进行透明处理
		String binary = request.getParameter("transparent");
		boolean transparent = false;
		if(binary != null && binary.length() > 0){
			transparent = Boolean.parseBoolean(binary);
		}
		String scaleRadix = request.getParameter("scaleradix");

		map = getMap(mapName, session, false);
		if (map != null) {

			defaultMapParam = map.getDefaultMapParam();
			MapParam mp = new MapParam(defaultMapParam);
			Rect2D mapBounds = mp.mapBounds;
			Rect2D defaultViewBounds = mp.viewBounds;
			Rect defaultView = mp.viewer;
			double defaultMapScale = mp.mapScale;

			double subSize = 0;
			double subSizeY = 0;
			rect2D = new Rect2D();
			if (!isGlobal) {
				// subSize is the tile width in map units: default view width × default scale ×
				// tile pixels ÷ (requested scale × default viewer pixels). A 360-unit default view
				// over 720 px, with 256-px tiles at twice the default scale, gives 360·256 /
				// (2·720) = 64 units.
				subSize = (defaultViewBounds.getWidth() * defaultMapScale
						* width / (scale * defaultView.getWidth()));
				subSizeY = subSize;
				// With "sp3", tile height is derived from pixel height. Otherwise tiles are square
				// in map units.
				if ("sp3".equalsIgnoreCase(tilemethod)) {
					subSizeY = (defaultViewBounds.getHeight()
							* defaultMapScale * height / (scale * defaultView
							.getHeight()));
				}
				// With the map's left edge at -180 and top at 90, subSize 64, x=2 and y=1, the
				// tile spans x from -52 to 12 and y from -38 to 26.
				rect2D.leftBottom = new Point2D(mapBounds.leftBottom);
				rect2D.leftBottom.x = mapBounds.leftBottom.x + x * subSize;

				rect2D.rightTop = new Point2D();
				rect2D.rightTop.x = rect2D.leftBottom.x + subSize;
				rect2D.rightTop.y = mapBounds.rightTop.y - y * subSizeY;

				rect2D.leftBottom.y = rect2D.rightTop.y - subSizeY;
			} else {
				subSize = (defaultViewBounds.getWidth() * defaultMapScale
						* width / (scale * defaultView.getWidth()));
				subSizeY = subSize;
				if ("sp3".equalsIgnoreCase(tilemethod)) {
					subSizeY = (defaultViewBounds.getHeight()
							* defaultMapScale * height / (scale * defaultView
							.getHeight()));
				}
				double ratio = 0;
				String ratioText = request.getParameter("ratio");
				if (ratioText != null && ratioText.length() > 0) {
					ratio = Double.parseDouble(request.getParameter("ratio"));
				}

				// In global mode the vertical step is scaled by ratio. A missing or non-positive
				// ratio becomes 0, which gives a zero-height tile along the map's top edge.
				if (ratio <= 0) {
					ratio = 0.0;
				}

				rect2D.leftBottom = new Point2D(mapBounds.leftBottom);
				rect2D.leftBottom.x = mapBounds.leftBottom.x + x * subSize;
				rect2D.rightTop = new Point2D();
				rect2D.rightTop.x = rect2D.leftBottom.x + subSize;
				rect2D.rightTop.y = mapBounds.rightTop.y - y * subSizeY * ratio;
				rect2D.leftBottom.y = rect2D.rightTop.y - subSizeY * ratio;
			}

			mapParam = map.getMapParam();
			mapParam.option.transparent = transparent;
			mapParam.returnImage = true;
			mapParam.option.format = getImageFormat(imageFormat);
			mapParam.option.cacheTpye = cachetype;
			if ((compression > 0) && (compression < 100)) {
				mapParam.option.compression = compression;
			}

			mapParam.viewer.leftTop = new Point(0, 0);
			mapParam.viewer.rightBottom = new Point(width, height);

			// The collection is read and then written back under the same key. The first request
			// therefore stores the Map's current collection, and later getImage and getTiledImage
			// calls reuse it.
			LayerCollection lc = (LayerCollection) session
					.getAttribute(mapName + "_" + layerskey);
			if (lc != null)
				mapParam.layerCollection = lc;

			// 将当前图层集合保存到会话中
			session.setAttribute(mapName + "_" + layerskey,
					mapParam.layerCollection);

			mapParam.viewBounds = new Rect2D(rect2D);
			// Rectification is done against mp, the copy of the default parameters, and not
			// against the live MapParam.
			mapParam.rectify(mp, MapParam.RectifyType.BYVIEWBOUNDS);
			mapParam.rectifyType = MapParam.RectifyType.BYVIEWBOUNDS;
			
			mapParam.option.indexX = x;
			mapParam.option.indexY = y;

			mapParam.option.scaleRadix = scaleRadix;

			// A cache hit skips rendering entirely; only a miss renders through viewByBounds.
			if (enableLocalCache && cacheManager != null) {
				mapImage = cacheManager.mapExisted(mapParam, mp);
				if (mapImage == null) {
					mapImage = map.viewByBounds(rect2D);
				}
			} else {
				mapImage = map.viewByBounds(rect2D);
			}
		}
		return mapImage;
	}

	private MapImage getTiledTrackingLayerImage(String mapName, int width,
			int height, String imageFormat, double scale,
			HttpServletRequest request) throws Exception {
		// Draws only the tracking layer for one tile. The highlight targets come from the
		// session's Map, while the drawing is done by a non-session Map that is handed that
		// tracking layer. Returns null when the session Map has no tracking layer or no highlight
		// targets.
		HttpSession session = request.getSession();
		Map map = null;
		MapParam defaultMapParam = null;
		MapParam mapParam = null;

		MapImage mapImage = null;

		String str = request.getParameter("x");
		if (str == null || str.length() == 0) {
			throw new Exception("Parameter x can not be empty.");
		}
		String strY = request.getParameter("y");
		if (strY == null || strY.length() == 0) {
			throw new Exception("Parameter y can not be empty.");
		}

		int x = Tool.parseInt(str);
		if (x == -1 && !str.equals("-1")) {
			throw new Exception("Parameter x is illegal, must be an integer.");
		}
		int y = Tool.parseInt(strY);
		if (y == -1 && !strY.equals("-1")) {
			throw new Exception("Parameter y is illegal, must be an integer.");
		}

		map = getMap(mapName, session, true);
		if (map != null) {

			mapParam = map.getMapParam();

			TrackingLayer trackingLayer = mapParam.trackingLayer;
			if (trackingLayer == null || trackingLayer.highlightTargets == null) {
				return mapImage;
			}
			defaultMapParam = map.getDefaultMapParam();
			MapParam mp = new MapParam(defaultMapParam);
			Rect2D mapBounds = mp.mapBounds;
			Rect2D defaultViewBounds = mp.viewBounds;
			Rect defaultView = mp.viewer;
			double defaultMapScale = mp.mapScale;

			double subSize = 0;
			// Tiles here are always square in map units and follow the same x/y layout as
			// getTiledImage.
			subSize = (defaultViewBounds.getWidth() * defaultMapScale * width / (scale * defaultView
					.getWidth()));
			Rect2D rect2D = new Rect2D();
			rect2D.leftBottom = new Point2D(mapBounds.leftBottom);
			rect2D.leftBottom.x = mapBounds.leftBottom.x + x * subSize;

			rect2D.rightTop = new Point2D();
			rect2D.rightTop.x = rect2D.leftBottom.x + subSize;
			rect2D.rightTop.y = mapBounds.rightTop.y - y * subSize;

			rect2D.leftBottom.y = rect2D.rightTop.y - subSize;

			Map tileMap = getMap(mapName, session, false);
			MapParam tileMapParam = tileMap.getMapParam();

			tileMapParam.returnImage = true;
			tileMapParam.option.format = getImageFormat(imageFormat);

			tileMapParam.viewer.leftTop = new Point(0, 0);
			tileMapParam.viewer.rightBottom = new Point(width, height);
			tileMapParam.viewBounds = rect2D;
			tileMapParam.center = new Point2D(rect2D.leftBottom.x + rect2D.getWidth() / 2, rect2D.leftBottom.y + rect2D.getHeight() / 2);
			// The scale parameter only sizes the tile. The drawing scale is copied from the
			// session Map's current MapParam.
			tileMapParam.mapScale = mapParam.mapScale;
			tileMapParam.trackingLayer = trackingLayer;
			tileMapParam.rectify(mp, MapParam.RectifyType.BYVIEWBOUNDS);
			mapImage = tileMap.getTrackingLayerImage();

		}
		return mapImage;
	}

	private MapImage getTiledTrackingLayerImageByBounds(String mapName,
			int width, int height, String imageFormat, double scale,
			HttpServletRequest request) throws Exception {
		// Same rendering as getTiledTrackingLayerImage, except the tile bounds come directly from
		// minx, miny, maxx and maxy, not from tile indices.
		HttpSession session = request.getSession();
		Map map = null;
		MapParam defaultMapParam = null;
		MapParam mapParam = null;
		MapImage mapImage = null;

		String str = request.getParameter("x");
		String strY = request.getParameter("y");

		String minxstr = request.getParameter("minx");
		String maxxstr = request.getParameter("maxx");

		String minystr = request.getParameter("miny");
		String maxystr = request.getParameter("maxy");

		map = getMap(mapName, session, true);
		if (map != null) {

			mapParam = map.getMapParam();

			TrackingLayer trackingLayer = mapParam.trackingLayer;
			if (trackingLayer == null || trackingLayer.highlightTargets == null) {
				return mapImage;
			}
			defaultMapParam = map.getDefaultMapParam();
			MapParam mp = new MapParam(defaultMapParam);
			Rect2D mapBounds = mp.mapBounds;
			Rect2D defaultViewBounds = mp.viewBounds;
			Rect defaultView = mp.viewer;
			double defaultMapScale = mp.mapScale;

			double subSize = 0;
			subSize = (defaultViewBounds.getWidth() * defaultMapScale * width / (scale * defaultView
					.getWidth()));
			Rect2D rect2D = new Rect2D();
			rect2D.leftBottom = new Point2D(mapBounds.leftBottom);
			// The leftBottom copied from mapBounds is fully overwritten by the minx and miny
			// values.
			rect2D.leftBottom.x = Tool.parseDouble(minxstr);

			rect2D.rightTop = new Point2D();
			rect2D.rightTop.x = Tool.parseDouble(maxxstr);
			rect2D.rightTop.y = Tool.parseDouble(maxystr);

			rect2D.leftBottom.y = Tool.parseDouble(minystr);

			Map tileMap = getMap(mapName, session, false);
			MapParam tileMapParam = tileMap.getMapParam();

			tileMapParam.returnImage = true;
			tileMapParam.option.format = getImageFormat(imageFormat);

			tileMapParam.viewer.leftTop = new Point(0, 0);
			tileMapParam.viewer.rightBottom = new Point(width, height);
			tileMapParam.viewBounds = rect2D;
			tileMapParam.center = new Point2D(rect2D.leftBottom.x + rect2D.getWidth() / 2, rect2D.leftBottom.y + rect2D.getHeight() / 2);
			tileMapParam.mapScale = mapParam.mapScale;
			tileMapParam.trackingLayer = trackingLayer;
			tileMapParam.rectify(mp, MapParam.RectifyType.BYVIEWBOUNDS);
			mapImage = tileMap.getTrackingLayerImage();

		}
		return mapImage;
	}

	// 按照tile的先后顺序来，先向右，再向下
	private MapImage getTiledWmsImage(String mapName, int width, int height,
			String imageFormat, double scale, HttpServletRequest request)
			throws Exception {
		// Produces a WMS request URL for tile x,y instead of a rendered image. Tile bounds follow
		// the square-tile layout of getTiledTrackingLayerImage, and service later redirects the
		// client to that URL.
		HttpSession session = request.getSession();
		Map map = null;
		MapParam defaultMapParam = null;
		MapImage mapImage = null;

		String str = request.getParameter("x");
		if (str == null || str.length() == 0) {
			throw new Exception("Parameter x can not be empty.");
		}
		String strY = request.getParameter("y");
		if (strY == null || strY.length() == 0) {
			throw new Exception("Parameter y can not be empty.");
		}

		int x = Tool.parseInt(str);
		if (x == -1 && !str.equals("-1")) {
			throw new Exception("Parameter x is illegal, must be an integer.");
		}
		int y = Tool.parseInt(strY);
		if (y == -1 && !strY.equals("-1")) {
			throw new Exception("Parameter y is illegal, must be an integer.");
		}

		String temp = null;
		String mWMSUrl = request.getParameter("url");
		if (mWMSUrl != null) {
			// 对URL进行解码
			temp = request.getCharacterEncoding();
			if (temp == null) {
				temp = "utf-8";
			}
			// The url value is decoded once more with the request encoding, or utf-8 when none is
			// set.
			mWMSUrl = URLDecoder.decode(mWMSUrl, temp);
		}
		String mWMSVersion = request.getParameter("VERSION");
		boolean mWMSTransparent = "true".equalsIgnoreCase(request
				.getParameter("transparent"));

		map = getMap(mapName, session, true);
		// getWms reads the session but never stores the WMSSAC it creates. Without a stored
		// instance, each request builds one from url and VERSION.
		WMSSAC wms = getWms(mapName, session, mWMSUrl, mWMSVersion);
		if (wms != null && map != null) {
			defaultMapParam = map.getDefaultMapParam();
			MapParam mp = new MapParam(defaultMapParam);

			Rect2D mapBounds = mp.mapBounds;
			Rect2D defaultViewBounds = mp.viewBounds;
			Rect defaultView = mp.viewer;
			double defaultMapScale = mp.mapScale;

			double subSize = 0;
			subSize = (defaultViewBounds.getWidth() * defaultMapScale * width / (scale * defaultView
					.getWidth()));
			Rect2D rect2D = new Rect2D();
			rect2D.leftBottom = new Point2D(mapBounds.leftBottom);
			rect2D.leftBottom.x = mapBounds.leftBottom.x + x * subSize;

			rect2D.rightTop = new Point2D();
			rect2D.rightTop.x = rect2D.leftBottom.x + subSize;
			rect2D.rightTop.y = mapBounds.rightTop.y - y * subSize;

			rect2D.leftBottom.y = rect2D.rightTop.y - subSize;

			WmsMapParam wmsMapParam = wms.getWmsMapParam();
			wmsMapParam.imageHeight = height;
			wmsMapParam.imageWidth = width;
			wmsMapParam.transparent = mWMSTransparent;

			// The WMSSAC turns the tile bounds into a URL; width, height and transparency are set
			// on its WmsMapParam just before.
			String wmsUrl = wms.viewByBounds(rect2D);
			mapImage = new MapImage();
			mapImage.mapUrl = wmsUrl;
		}
		return mapImage;

	}

	/**
	 * With bNew false, a Map is built from the configuration, or constructed from the handler's
	 * host address and port, on every call. With bNew true it is cached in the session under
	 * session id + map name. Exceptions are only logged and yield null, which every caller treats
	 * as "no image".
	 */
	protected Map getMap(String mapName, HttpSession session, boolean bNew) {
		Map map = null;
		try {
			if (!bNew) {
				HashMap param = new HashMap();
				com.torrerio.server.components.utility.HttpSession httpSession = new com.torrerio.server.components.utility.HttpSession(
						session);
				param.put("session", httpSession);
				map = MapFactory.getMapFromMapConfigInfo(CommonHandler.mapConfigInfo,
						mapName, httpSession);
				if (map == null) {
					map = new Map(mapName, hostAddress, port, param);
				}
			} else {
				// For session id "ABC" and map "world", the key is "ABCworld".
				String key = session.getId() + mapName;
				Object o = session.getAttribute(key);

				if (o != null) {
					map = (Map) o;
				} else {
					HashMap param = new HashMap();
					com.torrerio.server.components.utility.HttpSession httpSession = new com.torrerio.server.components.utility.HttpSession(
							session);
					param.put("session", httpSession);
					map = MapFactory.getMapFromMapConfigInfo(CommonHandler.mapConfigInfo,
							mapName, httpSession);
					if (map == null) {
						map = new Map(mapName, hostAddress, port, param);
					}
					session.setAttribute(key, map);
				}
			}
		} catch (Exception e) {
			String str = Tool.getExceptionMsg("getMap发生异常", e);
			System.out.println(str);
		}
		return map;
	}

	/**
	 * The key is session id + map name + "WMS". url and version are used only when the session
	 * holds no instance; a stored instance keeps its own settings.
	 */
	private WMSSAC getWms(String mapName, HttpSession session, String url,
			String version) {
		WMSSAC wms = null;

		try {
			String key = session.getId() + mapName + "WMS";
			Object o = session.getAttribute(key);

			if (o != null) {
				wms = (WMSSAC) o;
			} else {
				wms = new WMSSAC(url, version);
			}
		} catch (Exception e) {
			String str = Tool.getExceptionMsg("getWms发生异常", e);
			System.out.println(str);
		}
		return wms;
	}

}
