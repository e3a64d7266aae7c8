/*
 * Runs early in the handler chain to record path attributes on each request and to derive a
 * "domain/service" instance name for the security helper. The servlet path is taken from the
 * servlet path or path info, or from WebSphere's undecoded URI when that attribute exists. The
 * static root URL is also stored, and the path relative to the base URI is saved for later
 * handlers.
 */
package com.torrerio.server.host.webapp.handlers;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * 解析请求路径，设置 HttpServletRequest 属性 "com.torrerio.server.host.webapp.servlet.path"，
 * 并解析出实例名。
 *
 */
public class PathHandler extends AbstractHandler {

	private ServerSecurityHelper securityHelper;

	/**
	 * 构造函数
	 * @param inner
	 */
	public PathHandler(List<AbstractHandler> inner) {
		super(inner);
	}

	public PathHandler() {

	}

	@Override
	public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String servletPath = request.getServletPath();
		// ServletPath 为空时使用 PathInfo
		if (servletPath == null) {
			servletPath = request.getPathInfo();
		}
		// WebSphere 下使用未解码的 URI 重新确定路径
		if (request.getAttribute("com.ibm.websphere.servlet.uri_non_decoded") != null) {
			String tmpPath = request.getAttribute("com.ibm.websphere.servlet.uri_non_decoded").toString();
			// Searching from index 2 skips the leading slash, so "/ctx/services/x" gives
			// "/services/x", with the context root dropped.
			int ndx = tmpPath.indexOf('/', 2);
			if (ndx != -1) {
				servletPath = tmpPath.substring(ndx);
			}
		}
		// 容错处理，防止null异常
		servletPath = (servletPath == null) ? "/" : servletPath;
		request.setAttribute("com.torrerio.server.host.webapp.servlet.path", servletPath);
		// Built from the Host header, so it follows the host name the client used.
		String base = request.getScheme() + "://" + request.getHeader("Host") + request.getContextPath() + "/static/";
		request.setAttribute("com.torrerio.server.host.webapp.staticRoot", base);
		// 确定域名和服务名
		String baseUri = (String) request.getAttribute("com.torrerio.server.host.webapp.baseuri");
		if (baseUri == null) {
			baseUri = "/";
		}
		// Kept when the path is outside the base URI or has fewer than two segments.
		String instanceName = "notinstancerequest";
		if (servletPath.startsWith(baseUri)) {
			// 取得相对于应用的路径部分
			int index = servletPath.indexOf(baseUri);
			// startsWith already ensures index is 0, so this drops the base URI prefix.
			servletPath = servletPath.substring(index + baseUri.length());
			String[] fields;
			// Paths starting with "/." produce no segments and therefore no instance name.
			if (servletPath.startsWith("/.")) {
				fields = new String[0];
			} else {
				fields = StringUtils.split(servletPath, '/');
			}
			if (fields.length >= 2) {
				fields[0] = getDecodedString(fields[0]);
				fields[1] = getDecodedString(fields[1]);
				String domain = fields[0];
				String serviceName = fields[1];
				int dotIndex = serviceName.indexOf('.');
				// For example, "/map/world.rjson" gives fields "map" and "world.rjson", so the
				// instance name is "map/world".
				String serviceShortName = dotIndex == -1 ? serviceName : serviceName.substring(0, dotIndex);
				if (!(domain == null || serviceShortName == null)) {
					if (serviceShortName.contains(".")) {
						serviceShortName = serviceShortName.substring(0, serviceShortName.indexOf('.'));
					}
					instanceName = domain + "/" + serviceShortName;
				}
			}
		}
		applyInstanceName(instanceName, request);
		// The path stored here is relative to the base URI when the base matched, and the full
		// servlet path otherwise.
		RequestAttributeUtil.setRequestPath(request, servletPath);
	}

	private void applyInstanceName(String instanceName, HttpServletRequest request) {
		// The helper is looked up lazily. The lookup is repeated on each request until it is
		// found, then kept.
		if (securityHelper == null) {
			securityHelper = this.getInnerBean(ServerSecurityHelper.class);
		}
		if (securityHelper != null) {
			securityHelper.setInstanceName(instanceName, request);
		}
	}

}
