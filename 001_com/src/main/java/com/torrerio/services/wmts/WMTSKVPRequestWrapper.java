/*
 * Rewrites a key-value-pair WMTS request so it looks like a RESTful one. The query string is
 * parsed, checked and completed, then turned into a resource path that is appended to the request
 * URI and URL. All of this happens in the constructor, in a fixed order. parseParameters builds
 * the map; verifyParameters validates it and, in lenient mode, fills in defaults;
 * buildResourcePath then reads keys the validation has already guaranteed. Only getRequestURI and
 * getRequestURL are overridden to return the rewritten values, so all other request methods go to
 * the wrapped request.
 */
package com.torrerio.services.wmts;

import com.torrerio.services.ogc.VerifyMode;
import com.torrerio.services.resource.WMTSResource;
import com.torrerio.services.util.TypedResourceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * WMTS KVP请求封包类
 */
class WMTSKVPRequestWrapper extends HttpServletRequestWrapper {
	private static TypedResourceManager<WMTSResource> resourceManager = new TypedResourceManager<WMTSResource>(
			WMTSResource.class);
	/** request Uri */
	private String requestUri;
	/** request Url */
	private String requestUrl;
	
	public WMTSKVPRequestWrapper(HttpServletRequest request, VerifyMode verifyMode) {
		super(request);
		Map<String, String> res = parseParameters(request);
		verifyParameters(res, verifyMode);
		String subUri = buildResourcePath(res);
		// The same sub-path is joined onto both the URI and the full URL, so the two stay
		// consistent.
		requestUri = joinPath(request.getRequestURI(), subUri);
		requestUrl = joinPath(request.getRequestURL().toString(), subUri);
	}

	/**
	 * 拼接路径，必要时补充分隔符 '/'
	 *
	 * @param first 前段路径
	 * @param second 后段路径
	 * @return 新的url字符串
	 */
	private String joinPath(String first, String second) {
		// For example, /wmts with roads/default/s/3/2/5.png gives /wmts/roads/default/s/3/2/5.png,
		// and /wmts/ gets no second slash.
		return first.endsWith("/") ? first + second : first + '/' + second;
	}


	private Map<String, String> parseParameters(HttpServletRequest request) {
		Map<String, String> res = new IgnoreKeyCaseMap();
		String queryString = request.getQueryString();
		if (queryString == null) {
			return res;
		}

		String[] params = queryString.split("&");
		if (params == null) {
			return res;
		}

		for (String param : params) {
			String[] indexParam = param.split("=");
			// A pair with no '=' or an empty value splits into fewer than two parts and is
			// ignored. A token parameter, in any letter case, is left out of the map.
			if (indexParam != null && indexParam.length > 1
					&& !StringUtils.equalsIgnoreCase(indexParam[0], "token")) {
				if (null != indexParam[1]) {
					// Key and value are URL-decoded only after splitting, so an encoded '&' or '='
					// inside a value does not disturb the split.
					res.put(urlDecode(indexParam[0]), urlDecode(indexParam[1]));
				}
			}
		}

		return res;
	}

	private void verifyParameters(Map<String, String> map, VerifyMode verifyMode) {
		// STANDARD mode rejects missing optional parameters; every other mode fills in defaults
		// for them.
		boolean checkCase = verifyMode.equals(VerifyMode.STANDARD);

		// 非标准模式下未传任何参数时（如直接访问服务地址），按 GetCapabilities 请求处理
		if (map.size() == 0 && !checkCase) {
			// The resulting GetCapabilities request resolves to the path
			// 1.0.0/WMTSCapabilities.xml.
			map.put("Request", "GetCapabilities");
			map.put("service", "WMTS");
			map.put("Version", "1.0.0");
			return;
		}

		// service 必须参数，它是字符串，其值必须为"WMTS"
		checkParameter(map, checkCase, "service");
		if (!StringUtils.equalsIgnoreCase(map.get("service"), "WMTS")) {
			throw new WMTSServiceException(resourceManager.getMessage(
					WMTSResource.WMTSRESOURCE_SERVICE_NOTSUPPORTED, map.get("service")),
					WMTSExceptionCodeValue.InvalidParameterValue, "service");
		}

		// Request 必须参数
		requireParameters(map, "Request");

		// 支持GetCapabilities，GetTile，GetFeatureInfo
		if (!isGetCapabilities(map) && !isGetTile(map) && !isGetFeatureInfo(map)) {
			// Rejecting every other request type here means buildResourcePath always takes one of
			// its three branches.
			throw new WMTSServiceException(resourceManager.getMessage(
					WMTSResource.WMTSRESOURCE_REQUEST_NOTSUPPORTED, map.get("Request")),
					WMTSExceptionCodeValue.InvalidParameterValue, "Request");
		}

		// 请求为 GetTile 的必选参数：Layer，TileMatrixSet，TileMatrix，TileRow，TileCol；
		// Style 和 Format 缺省时，标准模式下抛异常，否则使用默认值
		if (isGetTile(map)) {
			checkParameter(map, checkCase, "Style");
			checkParameter(map, checkCase, "Format");
			// checkFormat runs after Format has been checked or defaulted, because
			// extractFormatSuffix dereferences the value.
			checkFormat(map);
			String[] requires = new String[] {
					"Layer",
					"TileMatrixSet",
					"TileMatrix",
					"TileRow",
					"TileCol"
			};
			requireParameters(map, requires);
		}

		// 请求为 GetFeatureInfo 时还需要 InfoFormat 及像素坐标 J、I
		if (isGetFeatureInfo(map)) {
			checkParameter(map, checkCase, "Style");
			checkParameter(map, checkCase, "Format");
			checkParameter(map, checkCase, "InfoFormat");
			checkFormat(map);
			// Only application/xml is accepted, compared ignoring case, matching the XML document
			// the feature-info handler produces.
			if (!StringUtils.equalsIgnoreCase(map.get("InfoFormat"), "application/xml")) {
				throw new WMTSServiceException(resourceManager.getMessage(
						WMTSResource.WMTSRESOURCE_PARAMETER_INVALID, "InfoFormat"),
						WMTSExceptionCodeValue.InvalidParameterValue, "InfoFormat");
			}

			String[] requires = new String[] {
					"Layer",
					"TileMatrixSet",
					"TileMatrix",
					"TileRow",
					"TileCol",
					"J",
					"I"
			};
			requireParameters(map, requires);
		}
	}

	private void checkParameter(Map<String, String> map, boolean checkCase, String parameter) {
		if (!map.containsKey(parameter)) {
			if (checkCase) {
				throw new WMTSServiceException(
						resourceManager.getMessage(WMTSResource.WMTSRESOURCE_REQUESTPARAM_NULL, parameter),
						WMTSExceptionCodeValue.MissingParameterValue, parameter);
			} else {
				// Lenient defaults are WMTS for service, image/png for Format, default for Style
				// and application/xml for InfoFormat.
				if (StringUtils.endsWithIgnoreCase(parameter, "service")) {
					map.put("service", "WMTS");
				}
				if (StringUtils.endsWithIgnoreCase(parameter, "Format")) {
					map.put("Format", "image/png");
				}
				if (StringUtils.endsWithIgnoreCase(parameter, "Style")) {
					map.put("Style", "default");
				}
				if (StringUtils.endsWithIgnoreCase(parameter, "InfoFormat")) {
					map.put("InfoFormat", "application/xml");
				}
			}
		}
	}

	private String buildResourcePath(Map<String, String> map) {
		StringBuilder builder = new StringBuilder();
		if (isGetCapabilities(map)) {
			builder.append("1.0.0/WMTSCapabilities.xml");
		} else if (isGetTile(map)) {
			// {layer}/{style}/{tilematrixset}/{tilematrix}/{rowtitle}/{coltitle}.{format}
			builder.append(map.get("Layer"));
			// Style is trimmed, so a value of " default " becomes default in the path.
			builder.append('/').append(map.get("Style").trim());
			builder.append('/').append(map.get("TileMatrixSet"));
			builder.append('/').append(map.get("TileMatrix"));
			builder.append('/').append(map.get("TileRow"));
			builder.append('/').append(map.get("TileCol"));
			// Example: Layer=roads, Style=default, TileMatrixSet=s, TileMatrix=3, TileRow=2,
			// TileCol=5 and Format=image/png give roads/default/s/3/2/5.png.
			builder.append('.').append(extractFormatSuffix(map));
		} else if (isGetFeatureInfo(map)) {
			// {layer}/{style}/{tilematrixset}/{tilematrix}/{rowtitle}/{coltitle}/{j}/{i}.xml
			builder.append(map.get("Layer"));
			builder.append('/').append(map.get("Style").trim());
			builder.append('/').append(map.get("TileMatrixSet"));
			builder.append('/').append(map.get("TileMatrix"));
			builder.append('/').append(map.get("TileRow"));
			builder.append('/').append(map.get("TileCol"));
			builder.append('/').append(map.get("J"));
			// J comes before I, and the extension is always xml, which is the only InfoFormat
			// accepted.
			builder.append('/').append(map.get("I"));
			builder.append('.').append("xml");
		}

		return builder.toString();
	}

	private void requireParameters(Map<String, String> map, String... requires) {

		for (String require : requires) {
			// The parameters are checked in the order given, and the first absent one is named in
			// a MissingParameterValue error.
			if (!map.containsKey(require)) {
				throw new WMTSServiceException(resourceManager.getMessage(
						WMTSResource.WMTSRESOURCE_REQUESTPARAM_NULL, require),
						WMTSExceptionCodeValue.MissingParameterValue, require);

			}
		}
	}

	/**
	 * 检查 Format 参数是否为支持的图片格式：png，bmp，jpg，pdf，gif，jpeg
	 *
	 * @param map Map<String,String>
	 */
	private void checkFormat(Map<String, String> map) {
		String format = extractFormatSuffix(map);
		String[] validFormats = new String[] {
				"png",
				"bmp",
				"jpg",
				"pdf",
				"gif",
				"jpeg"
		};
		// Matching is case-sensitive. image/jpeg passes with suffix jpeg, while image/PNG yields
		// PNG and is rejected, as is image/tiff.
		if (!ArrayUtils.contains(validFormats, format)) {
			throw new WMTSServiceException(
					resourceManager.getMessage(WMTSResource.TILERESOURCE_FORMAT_INVALID),
					WMTSExceptionCodeValue.InvalidParameterValue, "format");
		}
	}

	private String extractFormatSuffix(Map<String, String> map) {
		String format = map.get("Format");
		// The suffix is whatever follows the last '/': image/png gives png, and a bare png is
		// returned unchanged.
		int index = format.lastIndexOf('/');
		return (index == -1 ? format : (
				(index == format.length()) ? format : format.substring(index + 1)
		));
	}

	private boolean isGetTile(Map<String, String> map) {
		return "GetTile".equalsIgnoreCase(map.get("Request"));
	}

	private boolean isGetCapabilities(Map<String, String> map) {
		return "GetCapabilities".equalsIgnoreCase(map.get("Request"));
	}

	private boolean isGetFeatureInfo(Map<String, String> map) {
		return "GetFeatureInfo".equalsIgnoreCase(map.get("Request"));
	}

	private String urlDecode(String value) {
		try {
			// Every Java platform must support UTF-8, so the catch branch exists only to satisfy
			// the checked exception.
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	@Override
	public String getRequestURI() {
		return requestUri;
	}

	@Override
	public StringBuffer getRequestURL() {
		// A new buffer is built on each call, so a caller appending to it does not change the
		// stored URL.
		return new StringBuffer(requestUrl);
	}
}
