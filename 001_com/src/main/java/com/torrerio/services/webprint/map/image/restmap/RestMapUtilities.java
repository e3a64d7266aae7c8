/*
 * Builds the GET request for a REST map image. makeRestMapGetLayerRequest turns the service URI,
 * bounds, size, credential and SRS code into an image URL with query parameters. createRestRequest
 * wraps that URL in an HTTP request from the print's request factory.
 */
package com.torrerio.services.webprint.map.image.restmap;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.awt.Dimension;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.mapfish.print.URIUtils;
import org.mapfish.print.http.MfClientHttpRequestFactory;
import org.mapfish.print.wrapper.json.PJsonObject;
import org.opengis.referencing.FactoryException;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequest;

public final class RestMapUtilities {
	private RestMapUtilities() {

	}

	public static URI makeRestMapGetLayerRequest(RestMapLayerParam params, URI commonURI,
			Dimension imageSize, double dpi, double rotation, ReferencedEnvelope bounds, String mapName, String sCode)
			throws FactoryException, URISyntaxException, IOException {
		String layersId = null;
		// A URI without host information cannot be turned into an image URL.
		if (commonURI == null || commonURI.getAuthority() == null) {
			throw new RuntimeException("Invalid REST URI: " + commonURI);
		}
		// Splits "host:port"; with no colon only the host is used and the scheme's default port
		// applies.
		final String[] hostAndPort = commonURI.getAuthority().split(":");
		String rootPath;
		// A path such as "/rest/maps/World/tempLayersSet/abc" gives root "/rest/maps/World" and
		// layers id "abc"; any other path is used as the root unchanged.
		if (Pattern.compile("/maps/.*/tempLayersSet/").matcher(commonURI.getPath()).find()) {
			rootPath = StringUtils.substringBefore(commonURI.getPath(), "/tempLayersSet/");
			layersId = StringUtils.substringAfter(commonURI.getPath(), "/tempLayersSet/");
		} else {
			rootPath = commonURI.getPath();
		}
		URL url = null;
		if (hostAndPort.length == 2) {
			url = new URL(commonURI.getScheme(), hostAndPort[0], Integer.parseInt(hostAndPort[1]),
					rootPath + "/image.png");
		} else {
			url = new URL(commonURI.getScheme(), hostAndPort[0], rootPath + "/image.png");
		}
		Multimap<String, String> params1 = HashMultimap.create();

		// 设置地图显示范围
		params1.put("viewBounds", "{\"leftBottom\":{\"x\":" + bounds.getMinX() + ",\"y\":" +bounds.getMinY()  +"}" +
                ",\"rightTop\":{\"x\":" + bounds.getMaxX() + ",\"y\":" + bounds.getMaxY() + "}}");

		// 图片宽高
		params1.put("width", Integer.toString(imageSize.width));
		params1.put("height", Integer.toString(imageSize.height));
		params1.put("transparent", "true");
		// 如果要指定图层集，就把这个参数设置到请求中，否则默认
		if (StringUtils.isNotBlank(layersId)) {
			params1.put("layersID", layersId);
		}
		// 凭据
		PJsonObject credential = params.credential;
		// A "token" is preferred; "key" is only sent when no token exists.
		if (credential != null) {
			if(credential.has("token")) {
				params1.put("token", credential.getString("token"));
			} else if(credential.has("key")) {
				params1.put("key", credential.getString("key"));
			}
		}
		// A numeric code such as "3857" becomes {"epsgCode":3857}.
		if(StringUtils.isNotBlank(sCode)) {
			try {
			int code = Integer.parseInt(sCode);
				// 坐标系
				params1.put("prjCoordSys", "{\"epsgCode\":" + code + "}");
			}
			catch(NumberFormatException nfe) {
				// a non-numeric code is left out of the request
			}
		}
		// Merges the collected parameters into the query of the image URL.
		return URIUtils.addParams(url.toURI(), params1, Collections.<String> emptySet());
	}

	public static ClientHttpRequest createRestRequest(MfClientHttpRequestFactory requestFactory, URI restURI,
			HttpMethod method) throws IOException {
		ClientHttpRequest request = requestFactory.createRequest(restURI, method);
		return request;
	}

	/**
	 * Case-insensitive key test; for example "WIDTH" matches a "width" key.
	 */
	private static boolean containsKeyIgnoreCase(Multimap<String, ?> map, String keyName) {
		for (String key : map.keys()) {
			if (key.equalsIgnoreCase(keyName)) {
				return true;
			}
		}
		return false;
	}
}
