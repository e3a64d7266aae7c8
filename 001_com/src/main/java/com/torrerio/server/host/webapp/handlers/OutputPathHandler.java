/*
 * Forwards requests that target the output site to the decoded form of their path and marks them
 * handled. The site name is taken from the server's outputSite property and cached until update
 * clears it.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.api.Server;
import com.torrerio.server.common.ServerContainer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 判断是否进行对出流的处理。
 */
public class OutputPathHandler extends AbstractHandler {
	private String cachedOutputSite = null;
	private static final String OUTPUT_SITE_PROPERTY = "outputSite";

	public OutputPathHandler(List<AbstractHandler> innerHandlers) {
		super(innerHandlers);
	}

	public OutputPathHandler() {
		super();
	}

	@Override
	public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String pathInfo = getPathInfo(request);
		String fullPath = request.getRequestURI();
		// Falls back to the path info when the container gives no request URI.
		if (fullPath == null) {
			fullPath = pathInfo;
		}
		String newPath = resolveOutputPath(request.getContextPath(), fullPath);
		// A null path means the request is not for the output site, so it is left unmarked.
		if (newPath != null) {
			request.getRequestDispatcher(newPath).forward(request, response);
			super.setHandleFinished(request);
		}
	}

	@Override
	public void update(Map map) {
		// Clearing the cache makes the next request read outputSite again.
		this.cachedOutputSite = null;
	}

	/**
	 * 解析出流更改地址加上编码。
	 *
	 * @param contextPath
	 *            请求目录
	 * @param fullPath
	 *            整个的路径
	 * @return 处理过后的路径
	 */
	private String resolveOutputPath(String contextPath, String fullPath) {
		String newPath = null;
		String outputSiteName = getOutputSiteName();
		// A path outside the context path is never forwarded.
		if (fullPath.startsWith(contextPath)) {
			String localName = fullPath.substring(contextPath.length());
			if (localName.startsWith("/" + outputSiteName) || localName.startsWith(outputSiteName + "/")) {
				String decodedString = getDecodedString(localName);
				// 对路径进行 URL decode
				try {
					// The path goes through getDecodedString and then URL decoding. A decoding
					// failure gives null, so the request is not forwarded.
					newPath = URLDecoder.decode(decodedString, "utf-8");
				} catch (UnsupportedEncodingException e) {
					newPath = null;
				}
			}
		}
		return newPath;
	}

	/**
	 * 得到出流路径。
	 *
	 * @return 出流的路径
	 */
	private String getOutputSiteName() {
		String outputSiteName = null;
		// An unset property keeps the cache null, so the server config is read again on every
		// call.
		if (this.cachedOutputSite == null) {
			Server currentServer = ServerContainer.getCurrent();
			if (currentServer != null) {
				Map<String, String> properties = currentServer.getConfig().getProperties();
				this.cachedOutputSite = properties.get(OUTPUT_SITE_PROPERTY);
			}
		}
		if (this.cachedOutputSite != null) {
			String tmp = this.cachedOutputSite;
			if (tmp.endsWith("/")) {
				tmp = tmp.substring(0, tmp.length() - 1);
			}
			int index = tmp.lastIndexOf('/');
			if (index != -1) {
				outputSiteName = tmp.substring(index + 1);
			}
		}
		// A value with no '/' at all, or no value, falls back to "output".
		if (outputSiteName == null) {
			outputSiteName = "output";
		}
		return outputSiteName;
	}
}
