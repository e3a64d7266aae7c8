/*
 * Serves the map viewer pages and an endpoint that fetches a URL's content. index and weixin
 * render templates from a small fixed model. getUrlResource reads a url value from the raw query
 * string, fetches it through UrlTool and returns the body as JSON text. Any further path segment
 * is handed to ViewerMapResource to show a single map. The caller's session cookie goes along with
 * the fetch only when the target host and port match the server that received the request.
 */
package com.torrerio.iportal.apps.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.MapException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;

public class MapViewerResource extends IportalAppsJaxrsResourceBase {
	ViewerMapComponent viewerMapComponent = (ViewerMapComponent) beanFactory.getBean("viewerMapComponent");

	@GET
	@Template(name = "viewerIndex.ftl")
	public Map<String, Object> index() {
		Map<String, Object> res = new HashMap<String, Object>();
		// A blank ViewerMap gives the viewer template a map object to render at the bare viewer
		// path.
		res.put("spMap", new ViewerMap());
		return res;
	}

	@GET
	@Path("/weixin")
	@Template(name = "viewerWeiXin.ftl")
	public Map<String, Object> weixin() {
		return new HashMap<String, Object>();
	}

	@GET
	@Path("/getUrlResource")
	@Produces({ MediaType.APPLICATION_JSON })
	public String getUrlResource(@Context HttpServletRequest request) {
		String res = "";
		String url;
		try {
			String queryString = request.getQueryString();
			queryString = StringUtils.isEmpty(queryString) ? null : URLDecoder.decode(queryString, "UTF-8");
			// A missing query string becomes null, which substringAfter and defaultString turn
			// into "", and that is rejected below with 400; spaces produced by decoding are
			// re-encoded as %20.
			url = StringUtils.defaultString(StringUtils.substringAfter(queryString, "url=")).trim().replace(" ", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, "UnsupportedEncodingException :" + e.getMessage(), e);
		}
		if (StringUtils.isEmpty(url)) {
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, "empty url");
		}

		try {
			// 用于检查地址格式是否合法
			URL target = new URL(url);
			Cookie[] cookies = request.getCookies();
			String sessionId = null;
			// JSESSIONID is picked up only when the target is this same host and port; for any
			// other server the fetch is made without a session id.
			if (cookies != null && isSameServer(target, request)) {
				for (Cookie cookie : cookies) {
					if (StringUtils.equals("JSESSIONID", cookie.getName())) {
						sessionId = cookie.getValue();
						break;
					}
				}
			}
			// Malformed addresses and every I/O or protocol failure during the fetch are reported
			// as 400 Bad Request, with the cause's message appended.
			res = UrlTool.getResourceByUrl(url, sessionId);
		} catch (MalformedURLException mfue) {
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, "invalid url:" + mfue.getMessage(), mfue);
		} catch (ClientProtocolException cpe) {
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, "invalid url:" + cpe.getMessage(), cpe);
		} catch (IOException ioe) {
			throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, "invalid url:" + ioe.getMessage(), ioe);
		}
		return res;
	}

	private static boolean isSameServer(URL target, HttpServletRequest request) {
		int port = target.getPort() == -1 ? target.getDefaultPort() : target.getPort();
		return StringUtils.equalsIgnoreCase(target.getHost(), request.getServerName()) && port == request.getServerPort();
	}

	/**
	 * Literal paths such as /weixin and /getUrlResource take precedence over this template, so
	 * only other segments reach ViewerMapResource.
	 */
	@Path("/{mapId}")
	public ViewerMapResource getViewerMapResource() throws IOException, MapException, ServletException {
		return new ViewerMapResource();

	}

}
