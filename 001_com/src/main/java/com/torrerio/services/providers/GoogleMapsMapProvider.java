/*
 * Fetches map tiles from the Google static map service for four map types in Web Mercator. For
 * each tile, getTileImageUrl clips the view bounds to the map bounds and shrinks the pixel size to
 * match. It then converts the clipped center to WGS 1984, maps the resolution to a zoom index and
 * signs the URL with HMAC-SHA1 through UrlSigner. getImageBySendURL downloads the image,
 * optionally through an HTTP proxy, with up to three attempts, and re-draws it onto a canvas of
 * the configured tile size when the requested size differs. Key, client ID, language, proxy and
 * tile size are copied from GoogleMapsMapProviderSetting into fields by loadSettings, which runs
 * inside initSupportedMapNames.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.spi.ServiceRuntimeException;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.Proxy;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @brief Google 瓦片地图提供者实现
 * 
 */

public class GoogleMapsMapProvider extends RemoteTileProviderBase {
	/**
	 * 用户代理字符串
	 */
	private static final String userAgent = "Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.36 (KHTML, like Gecko)"
			+ " Chrome/35.0.1916.114 Safari/537.36";
	/**
	 * 默认图片格式
	 */
	private static final String defaultImageFormat = "PNG";

	/**
	 * Largest difference at which a requested resolution still matches an entry of
	 * getSupportResolutions in findResolutionIndex.
	 */
	private static final double coordTolerance = 0.000001;
	/**
	 * Holds the array last returned by getSupportResolutions; it is refreshed on every
	 * findResolutionIndex call.
	 */
	private double[] resolutions;

	/**
	 * URL 查询参数名称：地图大小
	 */
	private static final String sizeParamName = "size";

	/**
	 * URL 查询参数名称：地图类型
	 */
	private static final String mapTypeParamName = "maptype";

	/**
	 * URL 查询参数名称：客户端参数名称
	 */
	private static final String clientParamName = "client";

	/**
	 * URL 查询参数名称：语言参数名称
	 */
	private static final String languageParamName = "language";

	/**
	 * URL 查询参数分隔符：等号
	 */
	private static final String equalsSign = "=";

	/**
	 * URL 参数（宽，高）分隔符： x
	 */
	private static final String sizeSeparator = "x";

	/**
	 * Query prefix whose two %f placeholders take latitude then longitude and whose %d takes the
	 * zoom index; getTileImageUrl appends the other parameters before String.format fills these
	 * in.
	 */
	private String urlTemplate = "https://maps.googleapis.com/maps/api/staticmap?center=%f,%f&zoom=%d";

	/**
	 * google地图PI格式的密钥
	 */
	private String cryptoKey;

	/**
	 * 地图格式语言
	 */
	private String language;

	/**
	 * 客户端 ID
	 */
	private String clientId;

	/**
	 * 代理地址
	 */
	private String proxyAddress;

	/**
	 * 代理端口
	 */
	private int proxyPort;

	/**
	 * 支持的地图类型
	 */
	private String[] mapTypes = new String[] { "satellite", "roadmap",
			"hybrid", "terrain" };

	public GoogleMapsMapProvider() {
		super();
	}

	public GoogleMapsMapProvider(GoogleMapsMapProviderSetting setting) {
		super(setting);
	}

	String getCryptoKey() {
		return cryptoKey;
	}

	String getLanguage() {
		return language;
	}

	String getClientId() {
		return clientId;
	}

	String getProxyAddress() {
		return proxyAddress;
	}

	int getProxyPort() {
		return proxyPort;
	}

	/**
	 * Builds the signed request for one tile. A tile that overhangs the map edge asks for a
	 * smaller image covering only the part inside the map bounds, centered on that part. The zoom
	 * is the index of the request resolution in getSupportResolutions, or -1 when none matches.
	 */
	@Override
	protected String getTileImageUrl(TileImageParameter tileImagePrameter) {
		int resolutionIndex = findResolutionIndex(tileImagePrameter.resolution,
				tileImagePrameter.mapName);
		// URL 拼接
		StringBuilder builder = new StringBuilder(urlTemplate);

		/* 
		 * 预处理边界
		 */
		Rectangle2D intersectBounds = intersectBounds(tileImagePrameter.viewBounds(),
				tileImagePrameter.mapParameter.bounds);
		Rectangle rectangle = new Rectangle(0, 0,
				tileImagePrameter.tileImageWidth,
				tileImagePrameter.tileImageHeight);
		Rectangle sacleRectangle = scaleRectangle(intersectBounds,
				tileImagePrameter.viewBounds(), rectangle);
		
		// Side effect: the request's map parameter now carries the reduced pixel size in place of
		// its previous viewer rectangle.
		tileImagePrameter.mapParameter.viewer = sacleRectangle;
		//经纬度为(北纬, 东经)
		
		Point2D center = CoordinateConversionTool
				.convert(Geometry.fromPoint2D(intersectBounds.center()),
						PrjCoordSysConversionTool.getWebMercator(),
						PrjCoordSysConversionTool.getWGS1984()).points[0];

			// Parameters follow zoom in the order language, size (width x height), maptype,
			// client; a null language or client ID is appended as the text null.
			final String urlBuilder = builder
					.append("&")
					.append(languageParamName)
					.append(equalsSign)
					.append(language)
					.append("&")
					.append(sizeParamName)
					.append(equalsSign)
					.append(sacleRectangle.getWidth())
					.append(sizeSeparator)
					.append(sacleRectangle.getHeight())
					.append("&")
					.append(mapTypeParamName)
					.append(equalsSign)
					.append(tileImagePrameter.mapName)
					.append("&")
					.append(clientParamName)
					.append(equalsSign)
					.append(clientId).toString();

			// Locale.ROOT keeps the decimal separator a period whatever the default locale; y goes
			// before x because the template expects latitude first, and %f prints six decimal
			// places.
			String url = String.format(Locale.ROOT, urlBuilder, center.y,
					center.x, resolutionIndex);
			
			// Signing must come last because the signature covers the complete path and query.
			String signedUrl = signUrl(url, cryptoKey);
			logger.debug("GoogleMap URL : " + signedUrl);
			return signedUrl;
	}

	/**
	 * Scales standardRect by the ratio of srcItem to descItem on each axis and rounds up. Each
	 * quotient keeps the scale of the BigDecimal built from the srcItem side and is rounded
	 * half-down at that precision before the multiply. Example: width 150.5 over 301.0 gives 0.5,
	 * and 0.5 times a 256-pixel tile gives 128.
	 */
	Rectangle scaleRectangle(Rectangle2D srcItem, Rectangle2D descItem,
			Rectangle standardRect) {
		// 创建精确计算的类
		BigDecimal svImageWidth = new BigDecimal(srcItem.width());
		BigDecimal svImageHeight = new BigDecimal(srcItem.height());
		BigDecimal descImageViewBoundsWidth = new BigDecimal(descItem.width());
		BigDecimal descImageViewBoundsHeight = new BigDecimal(descItem.height());

		int outWidth = (int) Math.ceil(svImageWidth.divide(
				descImageViewBoundsWidth, RoundingMode.HALF_DOWN)
				.multiply(new BigDecimal(standardRect.getWidth()))
				.doubleValue());
		int outHeight = (int) Math.ceil(svImageHeight.divide(
				descImageViewBoundsHeight, RoundingMode.HALF_DOWN)
				.multiply(new BigDecimal(standardRect.getHeight()))
				.doubleValue());
		return new Rectangle(0, 0, outWidth, outHeight);
	}
	
	/**
	 * Overlap of two rectangles: per axis, the larger of the two lower-left values and the smaller
	 * of the two upper-right values. No overlap test is made, so disjoint inputs give a rectangle
	 * whose right or top lies below its left or bottom.
	 */
	Rectangle2D intersectBounds(Rectangle2D rctangle01,
			Rectangle2D rectangle02) {
		Rectangle2D rectangle = new Rectangle2D();
		rectangle.leftBottom.x = Math.max(rctangle01.leftBottom.x,
				rectangle02.leftBottom.x);
		rectangle.leftBottom.y = Math.max(rctangle01.leftBottom.y,
				rectangle02.leftBottom.y);
		rectangle.rightTop.x = Math.min(rctangle01.rightTop.x,
				rectangle02.rightTop.x);
		rectangle.rightTop.y = Math.min(rctangle01.rightTop.y,
				rectangle02.rightTop.y);
		return rectangle;
	}

	@Override
	protected boolean cacheEnabled() {
		return false;
	}

	/**
	 * Upper-left corner of the bounds set up in initDefaultMapParameter, the same for every map
	 * name.
	 */
	@Override
	protected Point2D getOrigin(String mapName) {
		return new Point2D(-20037508.3427892, 20037508.3427892);
	}

	@Override
	public OutputFormat[] getSupportImageFormat(String mapName) {
		return new OutputFormat[0];
	}

	/**
	 * No resampling happens: the source is drawn at its own size at the upper-left of a
	 * tilePixWidth by tilePixHeight canvas. A larger source is cropped at the right and bottom,
	 * and a smaller one leaves the rest at the new image's initial pixels. Matching sizes return
	 * the source object itself, and a new image keeps the source image type.
	 */
	BufferedImage scaleToTileSize(BufferedImage sourceImage) {
		// 横坐标
		int x = 0;
		// 纵坐标
		int y = 0;
		// 源图象宽度
		int sourceWidth = sourceImage.getWidth();
		// 源图象长度
		int sourceHeight = sourceImage.getHeight();
	
		if (tilePixWidth != sourceWidth || tilePixHeight != sourceHeight) {
	
			BufferedImage destBufferedImage = new BufferedImage(tilePixWidth,
					tilePixHeight, sourceImage.getType());
			// 将源图粘贴到新图上
			Graphics graphic = destBufferedImage.getGraphics();
			graphic.drawImage(sourceImage, x, y, sourceWidth, sourceHeight,
					null);
			graphic.dispose();
			return destBufferedImage;
		}
		return sourceImage;
	}
	

	/**
	 * These overloads pass null for the missing arguments; with no tile parameter the format falls
	 * back to PNG and the expected size is read from the URL.
	 */
	@Override
	protected byte[] getImageBySendURL(String url) {
		return getImageBySendURL(url, null);
	}

	/**
	 * Passing the tile parameter lets the download take its format, expected size and transparency
	 * from the request.
	 */
	@Override
	protected byte[] getTileImage(TileImageParameter tileImageParamter) {
		return getImageBySendURL(getTileImageUrl(tileImageParamter), null,tileImageParamter);
	}

	@Override
	protected byte[] getImageBySendURL(String url,
			GetDefaultImageWhenException operator) {
		return getImageBySendURL(url, operator, null);
	}

	/**
	 * 发送URL
	 * 
	 * @param url
	 *            地图的URL
	 * @param operator
	 *            出现异常时获取默认图片的处理者
	 * @param tileImageParamter
	 *            瓦片参数
	 * @return 返回字节图片
	 */
	protected byte[] getImageBySendURL(String url,
			GetDefaultImageWhenException operator, TileImageParameter tileImageParamter) {
		// At most three attempts, because the post-increment check passes only for counts 0, 1 and
		// 2; the loop also ends as soon as bytes is set.
		int errorCount = 0;
		byte[] bytes = null;
		Proxy proxy = null;
		// The proxy is used only when the address is non-blank and the port is positive; otherwise
		// connections go direct.
		if (!StringUtils.isBlank(proxyAddress) && proxyPort > 0) {
			InetSocketAddress address = new InetSocketAddress(proxyAddress,
					proxyPort);
			proxy = new Proxy(Proxy.Type.HTTP, address);
		}
		final String imageFormat;
		// Format name of the requested output option, else PNG; it is used only when the image is
		// re-encoded after re-drawing.
		if (tileImageParamter != null && tileImageParamter.outputOption != null
				&& tileImageParamter.outputOption.format != null) {
			imageFormat = tileImageParamter.outputOption.format.name();
		} else {
			imageFormat = defaultImageFormat;
		}
		while (bytes == null && (errorCount++ < 3)) {
			URLConnection connection = null;
			try {
				connection = (proxy != null) ? new URL(
						Tool.setProxyRequestParameter(url))
						.openConnection(proxy) : new URL(
						Tool.setProxyRequestParameter(url)).openConnection();
				// Connect and read each time out after 30 seconds, which surfaces as an
				// IOException handled below.
				connection.setConnectTimeout(30 * 1000);
				connection.setReadTimeout(30 * 1000);
				connection.setRequestProperty("User-Agent", userAgent);
				boolean scaleNeeded = false;
				try {
					// Example: for ...&size=300x200&maptype=... the split yields 300 and 200, and
					// with 256 by 256 tiles scaling is needed. A URL without a size parameter
					// gives an empty array, and indexing it throws, so that case ends up scaled
					// too.
					if (tileImageParamter == null) {
						String[] sizeStrings = StringUtils.split(StringUtils
								.substringBefore(StringUtils.substringAfter(
										url, StringUtils.join(new String[] {
												"&", sizeParamName,
												equalsSign })), "&"),
								GoogleMapsMapProvider.sizeSeparator);
						scaleNeeded = ArrayUtils.isNotEmpty(sizeStrings)
								|| sizeStrings.length != 2
								? !(tilePixWidth == Integer
										.valueOf(sizeStrings[0])
										&& tilePixHeight == Integer
												.valueOf(sizeStrings[1]))
								: false;
					} else {
						scaleNeeded = !(tilePixWidth == tileImageParamter.tileImageWidth && tilePixHeight == tileImageParamter.tileImageHeight);
					}
				} catch (Exception e) {
					// Any parse failure, such as non-numeric size text, falls back to re-drawing
					// the image.
					scaleNeeded = true;
				}
				if (scaleNeeded) {
					BufferedImage image = ImageIO.read(connection
							.getInputStream());
					image = scaleToTileSize(image);
					bytes = TileTool.getBytesFromBufferedImage(image, imageFormat);
				} else {
					// Sizes already match, so the response bytes are returned as received, in
					// whatever format the server sent.
					bytes = IOUtils.toByteArray(connection.getInputStream());
				}
			} catch (MalformedURLException e) {
				// Malformed URL, unknown host and no route to host end the loop at once and return
				// null, with no further attempts.
				logger.warn(e.getMessage(), e);
				break;
			} catch (UnknownHostException e) {
				logger.warn(e.getMessage(), e);
				break;
			} catch (NoRouteToHostException e1) {
				logger.warn(e1.getMessage(), e1);
				break;
			} catch (IOException ex) {
				// 如果有异常图片出现就进行处理
				if (operator != null) {
					// A non-null fallback image from the operator is returned directly, skipping
					// logging and any further attempts.
					byte[] defaultImage = operator.doGet(ex);
					if (defaultImage != null) {
						return defaultImage;
					}
				}
				logger.warn(ex.getMessage(), ex);
				// A refused connection falls through to the next attempt, while other I/O failures
				// stop the loop.
				if (!(ex instanceof ConnectException)) {

					// A missing resource, such as an HTTP 404 response, becomes a blank tile of
					// the configured size; it is transparent unless the tile's output option says
					// otherwise.
					if (ex instanceof FileNotFoundException) {
						bytes = TileTool
								.getBlankImageByte(
										null,
										tilePixWidth,
										tilePixHeight,
										tileImageParamter != null
												&& tileImageParamter.outputOption != null ? tileImageParamter.outputOption.transparent
												: true);
					}
					break;
				}
			}
		}
		// Null when every attempt failed and neither a fallback nor a blank tile was produced.
		return bytes;
	}

	/**
	 * Each entry is half the previous, and an entry's index is the zoom level placed in the URL,
	 * so the order matters.
	 */
	@Override
	public double[] getSupportResolutions(String mapName) {
		return new double[] { 156543.03392804097, 78271.51696402048,
				39135.75848201024, 19567.87924100512, 9783.93962050256,
				4891.96981025128, 2445.98490512564, 1222.99245256282,
				611.49622628141, 305.748113140705, 152.8740565703525,
				76.43702828517625, 38.21851414258813, 19.109257071294063,
				9.554628535647032, 4.777314267823516, 2.388657133911758,
				1.194328566955879 };
	}

	/**
	 * Builds one MapParameter per supported map type with the full EPSG 3857 extent, a 256 by 256
	 * viewer, the smallest visible scale and a single layer of the same name. mapTypes[j] lines up
	 * with names.get(j) because names is a list view of mapTypes.
	 */
	@Override
	protected Map<String, MapParameter> initDefaultMapParameter() {
		Map<String, MapParameter> result = new HashMap<String, MapParameter>();
		// This call also runs loadSettings, so language is set before it is copied into each
		// layer.
		List<String> names = initSupportedMapNames();
		for (int j = 0; j < names.size(); j++) {
			String mapName = names.get(j);
			MapParameter param = new MapParameter();
			param.name = mapName;
			param.coordUnit = Unit.METER;
			param.distanceUnit = Unit.METER;
			param.viewer = new Rectangle(0, 0, 256, 256);
			param.bounds = new Rectangle2D(-20037508.3427892, -20037508.3427892,
					20037508.3427892, 20037508.3427892);
			param.prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(3857);
			param.viewBounds = new Rectangle2D(param.bounds);
			param.center = param.viewBounds.center();
			param.customEntireBoundsEnabled = false;
			param.description = StringUtils.EMPTY;
			param.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
			param.visibleScalesEnabled = true;
			param.visibleScales = getVisibleScales();
			param.scale = param.visibleScales[0];
			param.layers = new ArrayList<>();
			GoogleMapLayer layerInMap = new GoogleMapLayer();
			layerInMap.name = param.name;
			layerInMap.caption = param.name;
			layerInMap.bounds = new Rectangle2D(param.bounds);
			layerInMap.description = "Google Maps Layer -" + mapTypes[j];
			layerInMap.visible = true;
			layerInMap.googleMapLanguage = language;
			param.layers.add(layerInMap);
			result.put(mapName, param);
		}

		return result;

	}

	/**
	 * Fills the key, client, language, proxy and tile size fields read by URL building and
	 * downloads, then returns a fixed-size view of mapTypes; it throws when the key or client ID
	 * is missing.
	 */
	@Override
	protected List<String> initSupportedMapNames() {
		loadSettings();
		return Arrays.asList(mapTypes);
	}

	/**
	 * Linear search using coordTolerance; returns -1 when no entry is that close.
	 */
	private int findResolutionIndex(double resolution, String mapName) {
		resolutions = getSupportResolutions(mapName);
		for (int i = 0; i < resolutions.length; i++) {
			if (Tool.equal(resolution, resolutions[i], coordTolerance)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Listed in increasing order, each value double the previous, one per entry of
	 * getSupportResolutions.
	 */
	private double[] getVisibleScales() {

		return new double[] { 1.6901635716026553e-09,
				3.3803271432053105e-09, 6.760654286410621e-09,
				1.3521308572821242e-08, 2.7042617145642484e-08,
				5.408523429128497e-08, 1.0817046858256994e-07,
				2.1634093716513987e-07, 4.3268187433027975e-07,
				8.653637486605595e-07, 1.730727497321119e-06,
				3.461454994642238e-06, 6.922909989284476e-06,
				1.3845819978568952e-05, 2.7691639957137904e-05,
				5.538327991427581e-05, 0.00011076655982855162,
				0.00022153311965710323 };
	}

	/**
	 * Fields are assigned before the null checks, so a throw leaves them already set. The custom
	 * tile size applies only when width and height are both non-blank and positive, and
	 * non-numeric text throws NumberFormatException. Only a null key or client ID throws; blank
	 * strings pass.
	 */
	private void loadSettings() {
		GoogleMapsMapProviderSetting setting = (GoogleMapsMapProviderSetting) getMapProviderSetting();
		cryptoKey = setting.googleMapCryptoKey;
		language = setting.googleMapLanguage;
		proxyAddress = setting.googleProxyAddress;
		proxyPort = setting.googleProxyPort;
		clientId = setting.googleMapClientID;
		if (!StringUtils.isBlank(setting.googleMapHeight)
				&& !StringUtils.isBlank(setting.googleMapWidth)) {
			int width = Integer.valueOf(setting.googleMapWidth);
			int height = Integer.valueOf(setting.googleMapHeight);
			if (width > 0 && height > 0) {
				tilePixWidth = Integer.valueOf(setting.googleMapWidth);
				tilePixHeight = Integer.valueOf(setting.googleMapHeight);
			}
		}

		if (setting.googleMapCryptoKey == null) {
			throw new ServiceRuntimeException(
					message.getMessage("GoogleMapsMapProvider.loadMetaData.googleMapApiKey.null"));
		} else if (setting.googleMapClientID == null) {
			throw new ServiceRuntimeException(
					message.getMessage("GoogleMapsMapProvider.loadMetaData.googleMapClientID.null"));
		}

	}

	/**
	 * Holds the decoded key for signing; signature keeps the value from the latest signRequest
	 * call.
	 */
	private class UrlSigner {

		private byte[] keyBytes;
		private String signature;

		/**
		 * The key is URL-safe Base64, and mapping - and _ back to + and / lets the standard
		 * decoder read it.
		 */
		public UrlSigner(String key) throws IOException {
			// 将 URL 安全的 Base64 密钥转换为标准 Base64 后解码
			key = key.replace('-', '+');
			key = key.replace('_', '/');
			this.keyBytes = Base64.decodeBase64(key);
		}

		public String signRequest(String path, String query)
				throws NoSuchAlgorithmException, InvalidKeyException,
				UnsupportedEncodingException, URISyntaxException {

			// 检索路径和请求链接字符串并且连接
			String resource = path + '?' + query;

			// HMAC-SHA1 runs over path?query with the raw key bytes; the request text is encoded
			// with the platform default charset.
			SecretKeySpec sha1Key = new SecretKeySpec(keyBytes, "HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(sha1Key);

			// 对请求字符串计算 HMAC-SHA1 签名
			byte[] sigBytes = mac.doFinal(resource.getBytes());
			String signature = Base64.encodeBase64String(sigBytes);

			// 将签名转换为 URL 安全的形式并附加到请求链接
			signature = signature.replace('+', '-');
			signature = signature.replace('/', '_');
			this.signature = signature;

			return resource + "&signature=" + signature;
		}

		public String getSignature() {
			return this.signature;
		}
	}

	/**
	 * google 请求 URL 生成签名
	 * 
	 * @param myURL
	 *            请求的 URL
	 * @param signKey
	 *            密钥
	 * @return 返回签名后的 URL
	 */
	String signUrl(String myURL, String signKey) {
		String request = null;
		URL myURLs = null;
		try {
			UrlSigner signer = new UrlSigner(signKey);
			myURLs = new URL(myURL);

			try {
				request = signer.signRequest(myURLs.getPath(),
						myURLs.getQuery());
			} catch (InvalidKeyException e) {
				logger.error(e.getMessage());
			} catch (NoSuchAlgorithmException e) {
				logger.error(e.getMessage());
			} catch (URISyntaxException e) {
				logger.error(e.getMessage());
			}

			request = myURLs.getProtocol() + "://" + myURLs.getHost() + request;
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
		return request;
	}
}
